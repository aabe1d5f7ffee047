/*
 * Builds the click handler for an ad's open type, passing the same unit id and listeners to each.
 */
package com.alrebex.click2.handler

import com.alrebex.click2.listener.AdInteractionListener2
import com.alrebex.click2.listener.ClickJumpListener

internal class ClickHandlerFactory(
    private val unitId: String,
    private val clickJumpListener: ClickJumpListener?,
    private val jsInterfaceListener: AdInteractionListener2?
) {

    // Maps the ad's open type code to its click handler
    fun createHandler(openType: Int) : ClickHandler = when (openType) {
        // Type 4 and every unlisted code, e.g. 5 or -1, give a direct-jump handler.
        4 -> DirectJumpClickHandler(unitId, clickJumpListener, jsInterfaceListener)
        0 -> createDefaultHandler()
        8 -> InteractiveAdClickHandler(unitId, clickJumpListener, jsInterfaceListener)
        2 -> MarketClickHandler(unitId, clickJumpListener, jsInterfaceListener)
        3 -> ApkDownloadClickHandler(unitId, clickJumpListener, jsInterfaceListener)
        else -> DirectJumpClickHandler(unitId, clickJumpListener, jsInterfaceListener)
    }

    /**
     * The default handler only delegates to a type-4 handler, so it also jumps directly.
     */
    fun createDefaultHandler() : ClickHandler = DefaultClickHandler(unitId, clickJumpListener, jsInterfaceListener)

}
