package com.alrebex.ow.bus

object RXBus {

    private val observables = mutableMapOf<String, RXObservable<*, *>>()

    fun <T: RXObserver<V>, V> with(key: String): RXObservable<T, V> {
        // Creates the observable on first use; later calls with the same key return that instance,
        // so the type arguments of the first call decide what it holds.
        if (!observables.containsKey(key)) {
            observables[key] = RXObservable<T, V>()
        }
        return observables[key] as RXObservable<T, V>
    }

    /**
     * The observable of [key] for any value type, for posting or for observers of any type.
     */
    fun getObservable(key: String): RXObservable<RXObserver<Any?>, Any?> = with(key)
}
