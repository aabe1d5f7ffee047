package com.reyun.solar.engine.log;

/**
 * 日志接口
 */
public interface Logger {
    /**
     * log error info
     */
    public void logErrorWithCause(String tag, String info, Throwable error);

    /**
     * log throwable
     */
    public void logThrowable(Throwable error);

    /**
     * log error info
     */
    public void logError(String tag, String info);

    /**
     * log exception
     */
    public void logException(Exception exception);

    /**
     * log warn info
     */
    public void logWarn(String tag, String info);

    /**
     * log debug info
     */
    public void logDebug(String tag, String info);

    /**
     * log info
     */
    public void logInfo(String tag, String info);
}
