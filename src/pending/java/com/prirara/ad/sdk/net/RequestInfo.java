/*
 * Mutable holder for one request: URL, method, body, listener and a string map.
 * NetManager.sendRequest uses the map only to build a key=value body when the body is empty;
 * despite its name, it is not sent as headers. Set every field before handing the object to
 * sendAsync, which reads it later on the main thread.
 */
package com.prirara.ad.sdk.net;

import com.prirara.ad.sdk.core.http.HttpClient;
import com.prirara.ad.sdk.core.http.RequestListener2;

import java.util.Map;

public class RequestInfo {
    private String url;
    private String body;
    private HttpClient.HttpMethod method;
    private RequestListener2 callback;
    private Map<String, String> headers;
    public void setBody(String body) {
        this.body = body;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public RequestInfo() {
    }


    public String getBody() {
        return body;
    }

    public HttpClient.HttpMethod getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void setCallback(RequestListener2 callback) {
        this.callback = callback;
    }

    public RequestListener2 getCallback() {
        return callback;
    }

    public void setMethod(HttpClient.HttpMethod method) {
        this.method = method;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }
}
