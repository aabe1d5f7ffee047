/*
 * Holds checkViewable, which takes a view and a minimum viewable fraction that defaults to 0.66.
 */
package com.alrebex.core

import android.view.View

class ViewabilityChecker {

    fun checkViewable(view: View, minViewablePercent: Float = 0.66f) {
    }
}
