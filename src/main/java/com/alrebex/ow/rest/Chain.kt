/*
 * One step of an interceptor pipeline; proceed hands control to the next step.
 */
package com.alrebex.ow.rest

interface Chain {

    fun proceed()
}
