package com.alrebex.ow.core.bean

/**
 * Whether an observed app was last seen in the foreground or the background.
 */
enum class UsageStatus {
    /**
     * Only the last seen state is kept, with no duration.
     */
    FOREGROUND, BACKGROUND
}
