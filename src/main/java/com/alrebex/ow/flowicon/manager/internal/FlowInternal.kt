/*
 * Pairs a unit id with its action listener and mutable animation, drag, creation and visibility
 * flags.
 */
package com.alrebex.ow.flowicon.manager.internal

internal data class FlowInternal(
    val unitId: String,
    val flowDragListener: FlowIconActionListener,
    var isAnim: Boolean = false,
    var isDrag: Boolean = false,
    var isCreated: Boolean = false,
    var isShow: Boolean = false
)
