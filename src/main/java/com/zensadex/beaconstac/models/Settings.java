/*
 * Mutable holder for an endpoint string, a token, an integer timeout and a map of header names to
 * values. Fields stay null or 0 until set. setHeaders stores the caller's map itself, so later
 * changes to that map show through getHeaders.
 */
package com.zensadex.beaconstac.models;

import java.util.HashMap;

public class Settings {

    private int timeout;
    private HashMap<String, String> headers;
    private String token;
    private String endpoint;

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getToken() {
        return token;
    }
}
