/*
 * Builds the loader for a request and routes a finished response to the right callback method. The
 * notify methods run on whichever thread calls them, which for UrlConnectionLoader is a
 * TaskExecutor pool thread.
 */
package com.reyun.solar.engine.http;

public class RequestDispatcher {

    private static void validateRequest(HttpRequest request){
        if(request == null){
            throw new IllegalArgumentException("The request argument is null");
        }
    }

    static HttpLoader createLoader(HttpRequest request){
        validateRequest(request);
        // Every non-null request gets a UrlConnectionLoader, and a null request is rejected above
        // with an IllegalArgumentException.
        return new UrlConnectionLoader(request);
    }

    static void dispatch(HttpRequest request,HttpResponse response,HttpCallback callback){
        if(response == null){
            // A missing response is turned into the -1 error response, so onFailure never receives
            // null from this path.
            notifyNoResponse(request,callback);
            return;
        }

        if(response.isSuccess()){
            notifySuccess(request,response,callback);
        }else{
            notifyFailure(request,response,callback);
        }
    }

    static void notifySuccess(HttpRequest request,HttpResponse response,HttpCallback callback){
        callback.onSuccess(request,response);
    }

    static void notifyNoResponse(HttpRequest request,HttpCallback callback){
        callback.onFailure(request,HttpResponse.nullResponse());
    }

    static void notifyFailure(HttpRequest request,HttpResponse response,HttpCallback callback){
        callback.onFailure(request,response);
    }

}
