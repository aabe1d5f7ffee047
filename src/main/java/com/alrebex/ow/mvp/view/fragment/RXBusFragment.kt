package com.alrebex.ow.mvp.view.fragment

import androidx.fragment.app.Fragment
import com.alrebex.ow.bus.RXBus
import com.alrebex.ow.bus.RXObservable
import com.alrebex.ow.bus.RXObserver

open class RXBusFragment: Fragment() {

    /**
     * One entry per key, so onDestroy unregisters each observable once however many observers used
     * it.
     */
    private val bus = mutableMapOf<String, Any>()

    /**
     * 注册消息观察者(无粘性)
     */
    fun <T : RXObserver<V>, V> registerFragmentObserver(key: String, observe: T) {
        val observable = RXBus.with<T, V>(key)
        // Locked because registration may come from several threads.
        synchronized(bus) { if (!bus.containsKey(key)) bus[key] = observable }
        observable.registerObserver(observe)
    }

    /**
     * 注册消息观察者(有粘性)
     */
    fun <T : RXObserver<V>, V> registerFragmentObserverStick(key: String, observe: T) {
        val observable = RXBus.with<T, V>(key)
        synchronized(bus) { if (!bus.containsKey(key)) bus[key] = observable }
        observable.registerVersionedObserver(observe)
    }

    override fun onDestroy() {
        super.onDestroy()
        synchronized(bus) {
            // Clears every observer on the key, including ones registered outside this fragment.
            for ((_, observable) in bus) {
                (observable as RXObservable<*, *>).unregisterAll()
            }
        }
    }
}
