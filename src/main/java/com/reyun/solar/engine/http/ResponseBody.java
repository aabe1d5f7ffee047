/*
 * Wraps the response text. getText turns null or empty text into "" and stores it, so callers
 * never get null back.
 */
package com.reyun.solar.engine.http;

import android.text.TextUtils;

/**
 * 返回数据对象
 */
public class ResponseBody {

    private String text = null;

    /**
     * @param text  返回数据转换成为String类型
     * @return 返回包含返回String类型的ResponseBody（响应体）实例
     */
    public static ResponseBody of(String text){
        return new ResponseBody(text);
    }

    private ResponseBody(String text){
        this.text = text;
    }

    /**
     * 返回String类型数据
     * @return text String类型
     */
    public String getText(){
        // TextUtils.isEmpty covers both null and zero length.
        if(TextUtils.isEmpty(text)){
            text = "";
        }
        return text;
    }
}
