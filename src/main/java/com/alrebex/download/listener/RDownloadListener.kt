package com.alrebex.download.listener

/**
 * One download's progress; [what] is the id the download was started with.
 */
interface RDownloadListener {
    /**
     * fileSize is -1 when the server gives no length; downloadedSize counts resumed bytes.
     */
    fun onStart(what: Int, isResume: Boolean, downloadedSize: Long, fileSize: Long)
    fun onDownloadError(what: Int, exception: Exception?)
    fun onProgress(what: Int, progress: Int, downloadedSize: Long, speed: Long)
    fun onFinish(what: Int, filePath: String)
    fun onCancel(what: Int)
}
