/*
 * Base bus observer; mLastVersion records the last delivered value version, letting registration
 * skip or replay values.
 */
package com.alrebex.ow.bus

abstract class RXObserver<V> {

    var mLastVersion: Int = 0

    abstract fun onChanged(value: V?)

}
