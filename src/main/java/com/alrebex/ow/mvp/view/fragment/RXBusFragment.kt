package com.alrebex.ow.mvp.view.fragment

import androidx.fragment.app.Fragment
import com.alrebex.ow.bus.RXBus
import com.alrebex.ow.bus.RXObserver

open class RXBusFragment: Fragment() {

    /**
     * One entry per observer this fragment registered, so onDestroy unregisters only those.
     */
    private val bus = mutableListOf<() -> Unit>()

    /**
     * 注册消息观察者(无粘性)
     */
    fun <T : RXObserver<V>, V> registerFragmentObserver(key: String, observe: T) {
        val observable = RXBus.with<T, V>(key)
        // Locked because registration may come from several threads.
        synchronized(bus) { bus += { observable.unregisterObserver(observe) } }
        observable.registerObserver(observe)
    }

    /**
     * 注册消息观察者(有粘性)
     */
    fun <T : RXObserver<V>, V> registerFragmentObserverStick(key: String, observe: T) {
        val observable = RXBus.with<T, V>(key)
        synchronized(bus) { bus += { observable.unregisterObserver(observe) } }
        observable.registerVersionedObserver(observe)
    }

    override fun onDestroy() {
        super.onDestroy()
        synchronized(bus) {
            // Other observers on the same keys, registered outside this fragment, stay.
            for (unregister in bus) {
                unregister()
            }
        }
    }
}
