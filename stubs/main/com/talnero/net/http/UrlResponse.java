// Stand-in for the maker's network library, which can't be had here: an HTTP answer.
package com.talnero.net.http;

public class UrlResponse {
    private final int statusCode;
    private final String content;

    public UrlResponse(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContent() {
        return content;
    }
}
