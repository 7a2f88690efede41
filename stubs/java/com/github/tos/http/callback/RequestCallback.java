// Stand-in for the app's common library (com.github.tos): the answer to one request, on the main thread.
package com.github.tos.http.callback;

import okhttp3.ResponseBody;
import retrofit2.Response;

public interface RequestCallback<T> {
    /** @param convertedResponse the body as the converter read it, or null when it could not */
    void onSuccess(Response<ResponseBody> response, T convertedResponse);

    void onError(Throwable t);
}
