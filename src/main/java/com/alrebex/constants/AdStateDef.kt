package com.alrebex.constants

import androidx.annotation.IntDef

/**
 * An ad unit's load or display state: 0 idle, 1 loaded, 2 failed, 3 loading.
 */
@IntDef(0, 1, 2, 3)
@Retention(AnnotationRetention.SOURCE)
annotation class AdStateDef
