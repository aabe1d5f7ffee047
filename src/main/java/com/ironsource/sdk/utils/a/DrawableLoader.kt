package com.ironsource.sdk.utils.a

import android.graphics.drawable.Drawable

/** Loads a Drawable from a URL or a file path; every outcome comes back as a Result. */
interface DrawableLoader {
    /**
     * Callers check the Result and never need to catch exceptions from this call.
     */
    fun load(url: String): Result<Drawable>
}
