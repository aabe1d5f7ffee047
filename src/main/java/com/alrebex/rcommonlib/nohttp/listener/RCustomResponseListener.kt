package com.alrebex.rcommonlib.nohttp.listener

import com.alrebex.rcommonlib.nohttp.rest.Response

/**
 * The answer to one request, on the main thread: a 2xx status reaches onRequestSucceed, any other status
 * onCodeError, no answer at all (network or I/O failure) onRequestFailed.
 */
abstract class RCustomResponseListener<T> {

    /**
     * response is nullable in all three callbacks and must be checked before use.
     */
    abstract fun onRequestSucceed(what: Int, response: Response<T>?)

    abstract fun onRequestFailed(what: Int, response: Response<T>?)

    abstract fun onCodeError(what: Int, response: Response<T>?)
}
