/*
 * An immutable result of one request. It is built either from a real status, message and text or
 * from a fixed error code: -1 for a missing response and -3 for an I/O failure. isSuccess accepts
 * only 200 to 299, so both error codes count as failures.
 */
package com.reyun.solar.engine.http;

/**
 * 创建Response响应类
 */
public class HttpResponse {

    private ResponseBody body;
    private int statusCode;
    private String message;

    /**
     * @param statusCode    状态码
     * @param message   响应信息
     * @param result    返回数据String类型数据
     * @return 包含响应体的HttpResponse
     */
    public static HttpResponse create(int statusCode,String message,String result){
        // The body wrapper is created even when the result string is empty or null.
        ResponseBody body = ResponseBody.of(result);
        return new HttpResponse(body,statusCode,message);
    }

    /**
     * @return 无响应时的HttpResponse，响应体为null
     */
    public static HttpResponse nullResponse(){
        return new HttpResponse(null,-1,"Error,response is null");
    }

    public static HttpResponse ioError(){
        return new HttpResponse(null,-3,"Error,IO exception");
    }

    /**
     * 获取返回报错信息
     * @param response  响应类
     * @return  错误信息
     */
    public static String messageOf(HttpResponse response){
        // Null-safe: it yields the same text as nullResponse() instead of throwing.
        return response == null ? "Error,response is null" : response.getMessage();
    }

    private HttpResponse(ResponseBody body, int statusCode,String message){
        this.body = body;
        this.statusCode = statusCode;
        this.message = message;
    }

    /**
     * 返回响应体
     * @return  响应体
     */
    public ResponseBody getBody() {
        return body;
    }

    /**
     * 判断返回是否成功
     * @return  执行结果成功或者是失败
     */
    public boolean isSuccess(){
        // Example: 204 succeeds, while 300 and -3 fail.
        return 200 <= statusCode && statusCode < 300;
    }

    /**
     * 返回报错信息
     * @return  错误信息
     */
    public String getMessage() {
        return message;
    }
}
