/*
 * Handles an ad click whose target is an APK: on a worker thread it checks whether the advertised
 * app is already installed, and otherwise downloads the file from the click URL and records the
 * outcome in the handler's fields. jumpToTargetWithFallback does this preparation and reports
 * through doComplete. jumpToTarget then reads appInstalled, packageName and apkFilePath to launch
 * the app or install the downloaded file, so it relies on the first step having finished. If the
 * download classes can't be loaded, the click goes to the default handler instead.
 */
package com.alrebex.click2.handler

import android.content.Context
import com.alrebex.AppLifecycleManager
import com.alrebex.click2.bean.ClickableBean
import com.alrebex.click2.listener.AdInteractionListener2
import com.alrebex.click2.listener.ClickJumpListener
import com.alrebex.download.RDownloadManager
import com.alrebex.download.listener.RDownloadListener
import com.alrebex.download.utils.ApkUtil
import com.alrebex.rcommonlib.tools.AsyncExecutor

internal class ApkDownloadClickHandler(
    private val unitId: String,
    private val clickJumpListener: ClickJumpListener?,
    private val jsInterfaceListener: AdInteractionListener2?
) : BaseClickHandler(unitId, clickJumpListener, jsInterfaceListener) {

    @Volatile
    private var apkFilePath: String? = null

    /**
     * Set by downloadApk and its listener and read by jumpToTarget; appInstalled only ever changes
     * from false to true.
     */
    private var packageName: String? = ""
    private var appInstalled = false

    override fun jumpToTargetWithFallback(
        clickInfo: ClickableBean,
        clickResult: ClickableBean.JumpResult,
        fallback: Boolean,
        doComplete: (Boolean) -> Unit
    ) {
        try {
            // Both lookups run on the caller's thread before the task is queued, so a missing
            // class from them is caught below.
            val context = AppLifecycleManager.getInstance().context
            val downloadManager = RDownloadManager.getInstance(context)
            AsyncExecutor.execute {
                downloadApk(clickInfo, downloadManager, context, doComplete, clickResult)
            }
        } catch (e: Throwable) {
            // Download module missing at runtime: fall back to the default handler.
            if (e !is ClassNotFoundException && e !is NoClassDefFoundError) {
                // Any other failure propagates unchanged.
                throw e
            }
            // The default handler performs the whole click itself, and doComplete is not called on
            // this path.
            ClickHandlerFactory(
                unitId,
                clickJumpListener,
                jsInterfaceListener
            ).createDefaultHandler().doClick(clickInfo)
        }
    }

    private fun downloadApk(
        clickInfo: ClickableBean,
        downloadManager: RDownloadManager,
        context: Context,
        doComplete: (Boolean) -> Unit,
        clickResult: ClickableBean.JumpResult
    ) {
        // A click without adInfo throws here, on the executor thread.
        val adInfo = clickInfo.adInfo!!
        packageName = adInfo.packageName

        // When the ad names a package that is already installed, no download starts and the later
        // jump launches it.
        if (!packageName.isNullOrEmpty() &&
            downloadManager.isAppInstalled(context, packageName!!)) {
            appInstalled = true
            doComplete(true)
            return
        }

        // unitId.toInt() throws NumberFormatException for a non-numeric id.
        downloadManager.downloadFromClickUrl(
            context,
            unitId.toInt(),
            clickResult.targetUrl,
            object : RDownloadListener {
                override fun onStart(what: Int, isResume: Boolean, downloadedSize: Long, fileSize: Long) {}
                override fun onDownloadError(what: Int, exception: Exception?) {
                    doComplete(false)
                }

                override fun onProgress(what: Int, progress: Int, downloadedSize: Long, speed: Long) {}
                override fun onFinish(what: Int, filePath: String) {
                    apkFilePath = filePath
                    // The package declared by the downloaded file replaces the ad's value, so
                    // jumpToTarget launches whatever package the file names.
                    packageName = downloadManager.getApkPackageName(context, filePath)
                    // If that package is already installed, the later jump launches it instead of
                    // installing; either way the download counts as a success.
                    if (!packageName.isNullOrEmpty() &&
                        downloadManager.isAppInstalled(context, packageName!!)
                    ) {
                        appInstalled = true
                        doComplete(true)
                        return
                    }
                    doComplete(true)
                }

                override fun onCancel(what: Int) {
                    doComplete(false)
                }
            }
        )
    }

    override fun jumpToTarget(
        clickInfo: ClickableBean,
        clickResult: ClickableBean.JumpResult,
        doComplete: (Boolean) -> Unit
    ) {
        val context = AppLifecycleManager.getInstance().context
        // Three outcomes: installed leads to a launch, a downloaded path leads to an install, and
        // neither (for example after a failed or cancelled download) reports false.
        if (appInstalled) {
            val downloadManager = RDownloadManager.getInstance(context)
            downloadManager.launchAPP(context, packageName)
            doComplete(true)
        } else {
            apkFilePath?.let {
                ApkUtil.installApk(context, it)
                doComplete(true)
            } ?: doComplete(false)
        }
    }

    /**
     * Every click through this handler goes on to jump.
     */
    override fun shouldJump(): Boolean = true
}
