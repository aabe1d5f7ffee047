/*
 * A lazily created singleton that checks the app's internet permission before each request, then
 * hands the request to a loader from RequestDispatcher. The loader runs it asynchronously and
 * reports through the callback.
 */
package com.reyun.solar.engine.http;

import com.reyun.solar.engine.SolarEngine;
import com.reyun.solar.engine.payload.AppUtil;

/**
 * 实现HTTP请求
 */
public class HttpClient {
    
    /**
     * Marked volatile so that the double-checked test in getInstance sees a fully built object.
     */
    private static volatile HttpClient instance;

    private HttpClient(){

    }

    /**
     * @return 返回HttpClient的对象
     */
    public static HttpClient getInstance(){
        if(HttpClient.instance == null){
            synchronized (HttpClient.class){
                if(HttpClient.instance == null){
                    HttpClient.instance = new HttpClient();
                }
            }
        }

        return HttpClient.instance;
    }

    /**
     * 通过HTTPCallback回调接口返回成功和失败代码
     * @param request HTTP请求
     * @param callback 回调接口
     * @return 判断是否有网络权限
     */
    public boolean send(HttpRequest request, HttpCallback callback) {

        // Without the permission nothing is sent and the callback never fires, so callers learn of
        // it only from the false return.
        if(!AppUtil.hasInternetPermission(SolarEngine.getInstance().getContext())){
            return false;
        }

        /*
         * 获取HTTPLoader网络请求接口实例，允许发起HTTP请求
         */
        HttpLoader loader = RequestDispatcher.createLoader(request);
        /*
         * 发起HTTP请求
         */
        loader.execute(callback);
        return true;
    }
}
