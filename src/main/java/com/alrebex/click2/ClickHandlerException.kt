/*
 * Checked exception a click handler throws when it cannot open its target.
 */
package com.alrebex.click2

class ClickHandlerException : Exception {
    constructor(detailMessage: String, throwable: Throwable): super(detailMessage, throwable)
    constructor(detailMessage: String): super(detailMessage)
}
