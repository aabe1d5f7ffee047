package com.alrebex.download.utils

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/**
 * Hands a downloaded APK to the system installer, through the SDK's FileProvider (see the manifest).
 */
object ApkUtil {

    fun installApk(context: Context, path: String) {
        // The authority is the host app's package name plus ".rx.fileprovider" and must match the
        // provider declared in the manifest.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".rx.fileprovider", File(path))
        context.startActivity(
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }
}
