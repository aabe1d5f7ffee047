/*
 * A fluent request description. create() starts a GET with no URL, a zero timeout and a JSON
 * content type, and each setter returns the same object so calls can be chained before the loader
 * reads the getters.
 */
package com.reyun.solar.engine.http;

import org.json.JSONObject;

/**
 * 实现请求链接类
 */
public class HttpRequest {
	
	private JSONObject params = null;
	private String url = null;
	private String body = null;
	private String method = "GET";
	/**
	 * Zero is passed straight to HttpURLConnection's connect and read timeouts, where it means
	 * waiting without limit.
	 */
	private int timeout = 0;
	private String contentType = "application/json; charset=UTF-8";
	/**
	 * Accept-Encoding请求头的值
	 */
	private String acceptEncoding;
	/**
	 * Sig签名
	 */
	private String signature;

	/**
	 * @return 创建HttpRequest实例
	 */
	public static HttpRequest create(){
		return new HttpRequest();
	}

	private HttpRequest(){}

	public String getSignature()
	{
		return signature;
	}

	/**
	 * 设置Sig签名
	 * @return 请求对象
	 */
	public HttpRequest setSignature(String signature)
	{
		this.signature = signature;
		return this;
	}

	public String getBody(){
		return body;
	}

	/**
	 * 请求类型
	 * @return 请求类型
	 */
	public String getMethod()
	{
		return method;
	}

	public String getContentType()
	{
		return contentType;
	}

	public int getTimeout(){
		return timeout;
	}

	/**
	 * 设置请求链接
	 * @return 请求对象
	 */
	public HttpRequest setUrl(String url) {
		this.url = url;
		return this;
	}

	/**
	 * 返回请求链接
	 * @return 请求链接
	 */
	public String getUrl() {
		return url;
	}

	public String getAcceptEncoding()
	{
		return acceptEncoding;
	}

	/**
	 * 设置请求链接body体，请求类型改为POST
	 * @return 请求对象
	 */
	public HttpRequest setBody(String body) {
		// Any body, even an empty one, switches the method to POST, but writeBody sends the body
		// only when it is non-empty.
		this.method = "POST";
		this.body = body;
		return this;
	}

	/**
	 * 设置请求链接的请求超时时间
	 * @return 请求对象
	 */
	public HttpRequest setTimeout(int timeout) {
		// Zero is accepted and only negative values are rejected.
		if(timeout < 0){
			throw new IllegalArgumentException("The http timeout must be > 0");
		}
		this.timeout = timeout;
		return this;
	}
}
