/*
 * A pipeline stage; later stages run only if intercept calls chain.proceed.
 */
package com.alrebex.ow.rest

interface Interceptor {

    fun intercept(chain: Chain)
}
