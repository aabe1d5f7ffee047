/*
 * One process-wide instance downloads APKs into an rx_download folder under the app's external
 * files directory, or the internal files directory if that is unavailable, and offers lookups on
 * installed apps. A download writes to a .part file named by the URL's MD5, resumes it with a
 * Range header when bytes remain, and renames it to .apk on completion, reporting start, progress,
 * finish or error to the listener with the caller's what id. Everything runs on the caller's
 * thread, and Android rejects network calls on the main thread, so downloads belong on a worker
 * thread.
 */
package com.alrebex.download

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.alrebex.download.listener.RDownloadListener
import com.alrebex.rcommonlib.nohttp.tools.Encryption
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * Downloads an ad's APK from its click URL (following redirects) into the app's files, and looks up, reads
 * and launches installed apps. A download runs on the calling thread.
 */
class RDownloadManager private constructor(context: Context) {

    companion object {
        @Volatile
        private var instance: RDownloadManager? = null

        /**
         * Double-checked locking on the volatile field creates a single instance; only the first
         * caller's context is used, and only to compute the folder, since the constructor does not
         * keep it.
         */
        fun getInstance(context: Context): RDownloadManager =
            instance ?: synchronized(this) { instance ?: RDownloadManager(context).also { instance = it } }
    }

    private val folder = File(context.applicationContext.getExternalFilesDir(null) ?: context.applicationContext.filesDir, "rx_download")

    /**
     * Any installed package resolves with flags 0; NameNotFoundException means it is absent.
     */
    fun isAppInstalled(context: Context, packageName: String): Boolean = try {
        context.packageManager.getPackageInfo(packageName, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun getApkPackageName(context: Context, path: String): String? =
        context.packageManager.getPackageArchiveInfo(path, 0)?.packageName

    fun launchAPP(context: Context, packageName: String?) {
        // Returns quietly when the package is null or has no launcher activity.
        val intent = packageName?.let { context.packageManager.getLaunchIntentForPackage(it) } ?: return
        // NEW_TASK lets a non-activity context start the app.
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** A finished file of the same URL is reused; a partial one is resumed with a Range request. */
    fun downloadFromClickUrl(context: Context, what: Int, url: String, listener: RDownloadListener) {
        // The same URL maps to the same name, so a call for a finished download reports onFinish
        // at once without touching the network.
        val file = File(folder, Encryption.getMD5ForString(url) + ".apk")
        if (file.exists()) {
            listener.onFinish(what, file.path)
            return
        }
        val part = File(folder, file.name + ".part")
        var connection: HttpURLConnection? = null
        try {
            folder.mkdirs()
            connection = URL(url).openConnection() as HttpURLConnection
            connection.instanceFollowRedirects = true
            // Length of a leftover partial file, 0 if there is none, in which case no Range header
            // is sent.
            val resumeFrom = part.length()
            if (resumeFrom > 0) connection.setRequestProperty("Range", "bytes=$resumeFrom-")
            val code = connection.responseCode
            if (code !in 200..299) throw java.io.IOException("HTTP $code for $url")
            // Only a 206 answer means the server honoured the range; a 200 restarts from zero, and
            // the part file is then overwritten instead of appended.
            val isResume = code == HttpURLConnection.HTTP_PARTIAL
            var downloaded = if (isResume) resumeFrom else 0L
            // The total is the remaining length plus bytes already held: resuming at 4000 with
            // 6000 remaining gives 10000, and an unknown length gives -1.
            val fileSize = connection.contentLengthLong.let { if (it < 0) -1 else it + downloaded }
            listener.onStart(what, isResume, downloaded, fileSize)
            val start = System.currentTimeMillis()
            connection.inputStream.use { input ->
                java.io.FileOutputStream(part, isResume).use { output ->
                    val buffer = ByteArray(16 * 1024)
                    while (true) {
                        val read = input.read(buffer)
                        if (read < 0) break
                        output.write(buffer, 0, read)
                        downloaded += read
                        // Elapsed time is at least 1 ms to avoid dividing by zero; speed is
                        // downloaded bytes times 1000 over elapsed ms, so 500000 bytes after 250
                        // ms gives 2000000 per second.
                        val elapsed = (System.currentTimeMillis() - start).coerceAtLeast(1)
                        // Progress stays 0 when the size is unknown; 5000 of 10000 gives 50.
                        val progress = if (fileSize > 0) (downloaded * 100 / fileSize).toInt() else 0
                        listener.onProgress(what, progress, downloaded, downloaded * 1000 / elapsed)
                    }
                }
            }
            part.renameTo(file)
            listener.onFinish(what, file.path)
        } catch (e: Exception) {
            // Any failure, including a non-2xx status, reaches onDownloadError, and the .part file
            // stays for a later resume.
            listener.onDownloadError(what, e)
        } finally {
            connection?.disconnect()
        }
    }
}
