// Stand-in for the app's common library (com.github.tos): settings of one request.
package com.github.tos.http;

import java.util.HashMap;
import java.util.Map;

public class Configuration {
    /** Whole-call timeout in seconds. */
    private int callTimeout = 30;
    private Map<String, String> headers = new HashMap<>();

    public int getCallTimeout() { return callTimeout; }
    public void setCallTimeout(int callTimeout) { this.callTimeout = callTimeout; }
    public Map<String, String> getHeaders() { return headers; }
    public void setHeaders(Map<String, String> headers) { this.headers = headers; }
}
