/*
 * Holds the display settings for a floating icon, filled through a fluent Builder whose setters
 * check their input and write straight into one private config object, which build returns. A
 * position can be given as an absolute pair or as a percentage pair. Each setter also sets a flag,
 * so a reader can tell a custom value from the zero default. Dragging is on unless it is turned
 * off.
 */
package com.alrebex.out.ow.flowicon

import com.alrebex.AppLifecycleManager
import com.alrebex.rcommonlib.utils.DensityUtils

class OWFlowConfig private constructor(
    var flowEventListener: RXOWFlowIconEventListener? = null,
    var percentLocation: Pair<Int, Int> = 0 to 0,
    var customPercentLocation: Boolean = false,
    var absoluteLocation: Pair<Int, Int> = 0 to 0,
    var customAbsoluteLocation: Boolean = false,
    var width: Int = DensityUtils.dpToPx(AppLifecycleManager.getInstance().getContext(),60F),
    var height: Int = DensityUtils.dpToPx(AppLifecycleManager.getInstance().getContext(),60F),
    var dragEnable: Boolean = true,
    var immersionStatusBar: Boolean = false,
){

    class Builder {

        /**
         * This config is created once per Builder, so the 60 dp width and height defaults are
         * converted to pixels at that moment, and every build call returns this same object.
         */
        private val config = OWFlowConfig()

        fun build(): OWFlowConfig {

            return config
        }

        fun setDragEnable(dragEnable: Boolean): Builder {
            this.config.dragEnable = dragEnable
            return this
        }

        fun setImmersionStatusBar(immersionStatusBar: Boolean): Builder {
            this.config.immersionStatusBar = immersionStatusBar
            return this
        }

        fun setLocation(x: Int, y: Int): Builder {
            if (x < 0 || y < 0) {
                throw IllegalArgumentException("Flow icon location must be > 0")
            }
            this.config.absoluteLocation = x to y
            this.config.customAbsoluteLocation = true
            return this
        }

        fun setOWFlowEventListener(eventListener: RXOWFlowIconEventListener): Builder {
            config.flowEventListener = eventListener
            return this
        }

        fun setPercentLocation(xPercent: Int, yPercent: Int): Builder {
            // Both bounds are inclusive: 0 and 100 pass, while -1 or 101 throws.
            if (xPercent < 0 || xPercent > 100 || yPercent < 0 || yPercent > 100) {
                throw IllegalArgumentException("Flow icon percent location are set incorrectly, xPercent and yPercent must be between 0 and 100")
            }
            this.config.percentLocation = xPercent to yPercent
            this.config.customPercentLocation = true
            return this
        }

        fun setSize(width: Int, height: Int): Builder {
            // Zero on either side throws, so setSize(60, 0) fails even though the width is valid.
            if (width <= 0 || height <= 0) {
                throw IllegalArgumentException("Flow icon size must > 0")
            }
            this.config.width = width
            this.config.height = height
            return this
        }
    }
}
