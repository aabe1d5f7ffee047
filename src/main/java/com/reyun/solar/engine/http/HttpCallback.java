/*
 * Receives the outcome of one request: onSuccess for a 2xx status, onFailure for everything else.
 */
package com.reyun.solar.engine.http;

/**
 * 回调接口
 */
public interface HttpCallback {
    void onSuccess(HttpRequest request, HttpResponse response);
    void onFailure(HttpRequest request, HttpResponse response);
}
