package com.alrebex.ow.core.manager

/**
 * Back on the wall, tasks clicked meanwhile (an app installed from the wall) are checked.
 */
class OfferWallManager {

    companion object {
        /**
         * The same check as OfferManager.onUserIdSet, run again on each resume of the wall.
         */
        fun onWallResumed() {
            UnActionTaskManager.checkUnActionTasks()
        }
    }
}
