/*
 * Offer status codes; the default status resolves to RETURNED.
 */
package com.alrebex.ow.core

object OWStatus {

    object Status {
        const val PENDING = 1
        const val RETURNED = 2
        const val REJECT = 3
    }

    const val DEFAULT_STATUS = Status.RETURNED
}
