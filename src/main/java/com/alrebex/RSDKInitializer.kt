package com.alrebex

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri

/**
 * Declared in the manifest, so the platform creates it before the host's Application.onCreate: starts the
 * SDK's app lifecycle tracking. It holds no data.
 */
class RSDKInitializer : ContentProvider() {

    override fun onCreate(): Boolean {
        // context is non-null here in a provider the platform created. !! throws otherwise.
        AppLifecycleManager.getInstance().init(context!!.applicationContext as Application)
        // true reports the provider as loaded.
        return true
    }

    /**
     * It holds no data: queries and inserts return null, and delete and update report 0 rows.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0
}
