package com.reyun.solar.engine.http;

/**
 * 网络请求接口
 */
public interface HttpLoader {

    /**
     * 网络请求接口
     */
    void execute(HttpCallback callback);
}
