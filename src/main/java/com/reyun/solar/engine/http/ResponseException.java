/*
 * An IOException that fetch throws for status codes of 300 and above. Building one also writes the
 * message, code and network flag to the SDK log when debug mode is on.
 */
package com.reyun.solar.engine.http;

import com.reyun.solar.engine.SolarEngine;

import java.io.IOException;

/**
 * 自定义IO异常类
 */
public class ResponseException extends IOException {
    /**
     * @param msg 自定义message信息
     * @param httpCode  自定义状态码
     * @param isHasNet  自定义是否的网络状态
     */
    public ResponseException(String msg, int httpCode, boolean isHasNet) {
        super(msg);
        if(!SolarEngine.getInstance().isDebug()){
            return;
        }

        SolarEngine.getInstance().getLogger().logInfo("SELog.SeResponseException", "" +
                "SeResponseException -------- " + "ErrorMessage = " + msg + "\n" +
                "ErrorHttpCode = " + httpCode + "\n" +
                "IsHasNet = " + "\n" + isHasNet);
    }
}
