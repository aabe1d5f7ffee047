package com.alrebex.click2

/**
 * Raised when the click step (the request to the ad's click URL) cannot be made.
 */
class ClickJumpException : Exception {
    /**
     * Keeps the underlying failure as the cause.
     */
    constructor(detailMessage: String, throwable: Throwable): super(detailMessage, throwable)
    constructor(detailMessage: String): super(detailMessage)
}
