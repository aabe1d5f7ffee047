/*
 * Stand-in for NoHttp's rest.Response (NoHttp is not served by any registry; the code imports it under
 * com.alrebex.rcommonlib.nohttp): the outcome of one request.
 */
package com.alrebex.rcommonlib.nohttp.rest;

public final class Response<T> {
    private final int responseCode;
    private final T result;
    private final Exception exception;

    public Response(int responseCode, T result, Exception exception) {
        this.responseCode = responseCode;
        this.result = result;
        this.exception = exception;
    }

    /** The HTTP status, or -1 when no answer came. */
    public int responseCode() {
        return responseCode;
    }

    /** The body, or null when no answer came. */
    public T get() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "Response{" + responseCode + ", " + (exception != null ? exception : result) + "}";
    }
}
