package com.alrebex.out.ow.nativeicon

/**
 * A loaded native icon: the host shows its image and reports its click.
 */
interface RXOWNativeIcon {
    fun click()
    fun getIconResource(): String
    fun release()
    /**
     * onAdShowSuccess is the only event the listener set here receives.
     */
    fun setRXOWNativeIconListener(listener: RXOWNativeIconEventListener)
}
