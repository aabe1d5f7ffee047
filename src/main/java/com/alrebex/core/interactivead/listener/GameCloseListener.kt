/*
 * Declares one callback that receives a game id and an integer on close.
 */
package com.alrebex.core.interactivead.listener

interface GameCloseListener {

    fun onGameClosed(gameId: String, goBackOrClose: Int)
}
