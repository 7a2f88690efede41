// Stand-in for the app's common library (com.github.tos): reads a JSON body with fastjson.
package com.github.tos.http.converter;

import com.alibaba.fastjson.JSON;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

public class JsonResponseConverter<T> implements Converter<ResponseBody, T> {
    private final Class<T> type;

    public JsonResponseConverter(Class<T> type) {
        this.type = type;
    }

    @Override
    public T convert(ResponseBody body) throws IOException {
        return JSON.parseObject(body.string(), type);
    }
}
