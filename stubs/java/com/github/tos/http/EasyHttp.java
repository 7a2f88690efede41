// Stand-in for the app's common library (com.github.tos): HTTP calls with OkHttp, answered on the main thread.
package com.github.tos.http;

import android.os.Handler;
import android.os.Looper;

import com.github.tos.http.callback.RequestCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Response;

public class EasyHttp {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static <T> void enqueueGet(String url, Converter<ResponseBody, T> converter, RequestCallback<T> callback) {
        enqueueGet(new Configuration(), url, converter, callback);
    }

    public static <T> void enqueueGet(Configuration configuration, String url, Converter<ResponseBody, T> converter,
                                      RequestCallback<T> callback) {
        enqueue(configuration, new Request.Builder().url(url).get(), converter, callback);
    }

    public static <T> void enqueuePostForm(Configuration configuration, String url, Map<String, ?> params,
                                           Converter<ResponseBody, T> converter, RequestCallback<T> callback) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (e.getValue() != null) form.add(e.getKey(), String.valueOf(e.getValue()));
        }
        enqueue(configuration, new Request.Builder().url(url).post(form.build()), converter, callback);
    }

    public static <T> void enqueuePostJson(Configuration configuration, String url, String json,
                                           Converter<ResponseBody, T> converter, RequestCallback<T> callback) {
        RequestBody body = RequestBody.create(json, MediaType.get("application/json; charset=utf-8"));
        enqueue(configuration, new Request.Builder().url(url).post(body), converter, callback);
    }

    private static <T> void enqueue(Configuration configuration, Request.Builder request,
                                    final Converter<ResponseBody, T> converter, final RequestCallback<T> callback) {
        for (Map.Entry<String, String> h : configuration.getHeaders().entrySet()) request.header(h.getKey(), h.getValue());
        OkHttpClient client = CLIENT.newBuilder().callTimeout(configuration.getCallTimeout(), TimeUnit.SECONDS).build();
        client.newCall(request.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MAIN.post(() -> callback.onError(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    byte[] bytes = raw.body().bytes();
                    MediaType type = raw.body().contentType();
                    T converted;
                    try {
                        converted = converter.convert(ResponseBody.create(bytes, type));
                    } catch (Exception notReadable) {
                        converted = null;
                    }
                    ResponseBody body = ResponseBody.create(bytes, type);
                    Response<ResponseBody> response = raw.isSuccessful() ? Response.success(body, raw) : Response.error(body, raw);
                    final T result = converted;
                    MAIN.post(() -> callback.onSuccess(response, result));
                } catch (IOException e) {
                    MAIN.post(() -> callback.onError(e));
                } finally {
                    raw.close();
                }
            }
        });
    }
}
