package com.welvodor.overseas.ad.impl.bradsdk.notification

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Environment
import com.welvodor.overseas.ad.impl.bradsdk.utils.AdUtil
import com.welvodor.overseas.ad.util.Tools
import java.io.File

/**
 * 通知栏下载: downloads a download ad's APK through the system DownloadManager, with its progress in
 * the notification bar, and opens the installer when done.
 */
class LanDownLoadAd {
    private var pkName: String? = null
    private var appName: String? = null
    private var icon: String? = null
    private var deepLink: String? = null
    private var desc: String? = null
    private var price: Int = 0
    private var apkUrl: String? = null
    private var listener: LanDownLoadAdListener? = null

    fun setPkName(pkName: String?) {
        this.pkName = pkName
    }

    fun setAppName(appName: String?) {
        this.appName = appName
    }

    fun setIcon(icon: String?) {
        this.icon = icon
    }

    fun setDeepLink(deepLink: String?) {
        this.deepLink = deepLink
    }

    fun setDesc(desc: String?) {
        this.desc = desc
    }

    fun setPrice(price: Int) {
        this.price = price
    }

    fun setApkUrl(apkUrl: String?) {
        this.apkUrl = apkUrl
    }

    fun setAdListener(listener: LanDownLoadAdListener?) {
        this.listener = listener
    }

    /**
     * Starts the download; with install, the installer opens once the file is complete. A
     * missing URL is reported as an error.
     */
    fun downLoadApk(context: Context?, install: Boolean) {
        val appContext = context?.applicationContext ?: LanBaAdxHolder.getInstance().context
        val url = apkUrl
        if (appContext == null || url.isNullOrEmpty()) {
            listener?.onError(IllegalArgumentException("no download url"))
            return
        }
        try {
            val fileName = AdUtil.getFileNameFromUrl(url)
            val request = DownloadManager.Request(Uri.parse(url))
                .setTitle(appName ?: fileName)
                .setDescription(desc ?: "")
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                .setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS, fileName)
            val manager = appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val id = manager.enqueue(request)
            listener?.onStart()
            val receiver = object : BroadcastReceiver() {
                override fun onReceive(c: Context, intent: Intent) {
                    if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return
                    appContext.unregisterReceiver(this)
                    val status = manager.query(DownloadManager.Query().setFilterById(id))?.use { cursor ->
                        if (cursor.moveToFirst()) cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) else -1
                    }
                    if (status != DownloadManager.STATUS_SUCCESSFUL) {
                        listener?.onError(IllegalStateException("download failed"))
                        return
                    }
                    listener?.onComplete()
                    if (install) {
                        listener?.onStartInstall()
                        Tools.installApk(appContext, File(appContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName).path)
                    }
                }
            }
            val filter = IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED)
            } else {
                appContext.registerReceiver(receiver, filter)
            }
        } catch (e: Throwable) {
            listener?.onError(e)
        }
    }
}
