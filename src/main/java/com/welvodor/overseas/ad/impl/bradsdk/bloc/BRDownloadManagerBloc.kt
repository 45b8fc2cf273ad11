/*
 * Starts, resumes or installs the APK for an ad. startDownload first looks up a stored record for
 * the package and, when a finished file is present, hands it to the installer. Otherwise it passes
 * the ad to a LanDownLoadAd through setData and starts the download on a BRAPkDownLoadManger. Both
 * paths send lifecycle events to IFeedReport, and the manager's callbacks also go to an optional
 * AdDownloadListener. A per-package map marks downloads in progress: startDownload sets an entry
 * when it starts a download, and pause or failure removes it.
 */
package com.welvodor.overseas.ad.impl.bradsdk.bloc

import android.app.Activity
import android.content.Context
import android.os.Environment
import android.text.TextUtils

import com.welvodor.overseas.ad.Trace
import com.welvodor.overseas.ad.impl.bradsdk.ad.AdDownloadListener
import com.welvodor.overseas.ad.impl.bradsdk.download.BRAPkDownLoadManger
import com.welvodor.overseas.ad.impl.bradsdk.download.DownloadDBHelper
import com.welvodor.overseas.ad.impl.bradsdk.download.OnApkDownloadListener
import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel
import com.welvodor.overseas.ad.impl.bradsdk.model.ApkInfo
import com.welvodor.overseas.ad.impl.bradsdk.notification.LanDownLoadAd
import com.welvodor.overseas.ad.impl.bradsdk.notification.LanDownLoadAdListener
import com.welvodor.overseas.ad.impl.bradsdk.report.core.face.IFeedReport
import com.welvodor.overseas.ad.impl.bradsdk.utils.AdUtil
import com.welvodor.overseas.ad.util.AppUtils
import com.welvodor.overseas.ad.util.Tools
import com.welvodor.overseas.AdSdkInitializer

import java.io.File

/**
 * Result codes from startDownload: 0 when a download was started, 1 when the package is already
 * marked as downloading, 2 when a finished file was sent to the installer, and 4 when starting
 * threw an exception.
 */
const val DOWN_TYPE_START_DOWN = 0
const val DOWN_TYPE_DOWNING = 1
const val DOWN_TYPE_INSTALL = 2
const val DOWN_TYPE_UNKNOWN = 4

private const val TAG = "BRAdSDK"

/**
 * mFeedReport receives events from the shared manager callbacks and from every LanDownLoadAd
 * listener that setData creates.
 */
class BRDownloadManagerBloc(private val mFeedReport: IFeedReport) {

    /**
     * Built once by getDownLoadManager and then reused for every later ad.
     */
    private var mDownLoadManger: BRAPkDownLoadManger? = null

    // key -> packageName
    private val mDownloadStatusMap = mutableMapOf<String, Boolean>()

    private var downloadListener: AdDownloadListener? = null

    /**
     * mAdsModel and mContext are overwritten by each getDownLoadManager call and are read only
     * when a callback fires. Reports and auto-install therefore use the ad and context passed most
     * recently.
     */
    private var mAdsModel: AdsModel? = null

    private var mContext: Context? = null

    /**
     * Records the ad and context on every call but creates the manager only the first time. Its
     * DownloadDBHelper is given the application context, not the passed context.
     */
    private fun getDownLoadManager(adsModel: AdsModel?, context: Context?): BRAPkDownLoadManger? {
        mAdsModel = adsModel
        mContext = context
        if (mDownLoadManger == null) {
            var apkSavePath = BRAPkDownLoadManger.FILE_PATH
            mDownLoadManger = BRAPkDownLoadManger(
                DownloadDBHelper(AdSdkInitializer.getInstance().application),
                object : OnApkDownloadListener {
                    override fun downloadContinue() {
                        Trace.d(TAG, "【BRDownloadManagerBloc】[downloadContinue]")
                        downloadListener?.downloadContinue()
                        mFeedReport.onDownloadResume(null, mAdsModel)
                    }

                    override fun downloadFail() {
                        Trace.d(TAG, "【BRDownloadManagerBloc】[downloadFail]")
                        downloadListener?.downloadFail()
                        // Removing the package entry lets a later startDownload for this package
                        // start the download again instead of returning DOWN_TYPE_DOWNING.
                        mDownloadStatusMap.remove(mAdsModel?.packageName ?: "")
                    }

                    override fun downloadFinish(apkInfo: ApkInfo) {
                        Trace.d(TAG, "【BRDownloadManagerBloc】[downloadFinish]")
                        downloadListener?.downloadFinish()
                        // Copies the field into a local so that the null and Activity checks still
                        // hold when it is passed to installApk.
                        val context = mContext
                        mFeedReport.onDownloadComplete(null, mAdsModel)
                        // Installs automatically only when the stored context is an Activity, the
                        // record says the download finished, and the file exists in the app's
                        // external Downloads directory under apkInfo.fileName. In every other case
                        // this callback only reports completion.
                        if (context != null && context is Activity) {
                            if (apkInfo.isDownloadFinish) {
                                val file = File(
                                    AdSdkInitializer.getInstance().application.getExternalFilesDir(
                                        Environment.DIRECTORY_DOWNLOADS
                                    ), apkInfo.fileName
                                )
                                if (file.exists()) {
                                    AppUtils.installApk(context, file)
                                }
                            }
                        }
                    }

                    override fun downloadIdle() {
                        Trace.d(TAG, "【BRDownloadManagerBloc】[downloadIdle]")
                        downloadListener?.downloadIdle()
                    }

                    override fun downloadPause() {
                        Trace.d(TAG, "【BRDownloadManagerBloc】[downloadPause]")
                        downloadListener?.downloadPause()
                        // Pausing also removes the entry, so the next startDownload reaches the
                        // manager again and restarts it with the stored record.
                        mDownloadStatusMap.remove(mAdsModel?.packageName ?: "")
                        mFeedReport.onDownloadPause(null, mAdsModel)
                    }

                    override fun downloadStart() {
                        Trace.d(TAG, "【BRDownloadManagerBloc】[downloadStart]")
                        downloadListener?.downloadStart()
                        mFeedReport.onDownloadStart(null, mAdsModel)
                    }

                    override fun updateProgress(max: Int, progress: Int) {
                        Trace.d(
                            TAG,
                            "【BRDownloadManagerBloc】[updateProgress] max: $max & progress: $progress"
                        )
                        Trace.d(TAG, "")
                        downloadListener?.updateProgress(max, progress)
                    }
                })
        }

        return mDownLoadManger
    }

    /**
     * May be null. Every forward uses a safe call, so without a listener the events are simply
     * dropped.
     */
    fun setAdDownloadListener(downloadListener: AdDownloadListener?) {
        this.downloadListener = downloadListener
    }


    /**
     * 设置下载参数
     */
    fun setData(context: Context?, adsModel: AdsModel?) {
        // Builds a new LanDownLoadAd on every call from the ad's package, name, icon, deeplink and
        // URL, with an empty description and price 0. Its listener reports against the adsModel
        // passed to this call, not against mAdsModel. onError and onProgress only log.
        val mDownLoadAd = LanDownLoadAd()
        //pk name
        //比如QQ 的是：com.tencent.mobileqq 打开点击拉起用的就是这个
        mDownLoadAd.setPkName(adsModel?.packageName)
        //AppName 下载名
        mDownLoadAd.setAppName(adsModel?.appName)
        // icon图片 可外链也支持本地项目引用
        mDownLoadAd.setIcon(adsModel?.creative?.iconUrl)
        // 自定义desplink点击
        mDownLoadAd.setDeepLink(adsModel?.deeplink)
        // 下载desc
        mDownLoadAd.setDesc("")

        mDownLoadAd.setPrice(0)
        // 大包下载链接
        mDownLoadAd.setApkUrl(adsModel?.downloadUrl)

        // 增加点击事件
        mDownLoadAd.setAdListener(object : LanDownLoadAdListener {
            override fun onComplete() {
                Trace.d("下载完成")
                mFeedReport.onDownloadComplete(null, adsModel)
            }

            override fun onDownloadContinue() {
                Trace.d("下载继续")
                mFeedReport.onDownloadResume(null, adsModel)
            }

            override fun onError(throwable: Throwable?) {
                Trace.d("下载出错了$throwable")
            }

            override fun onInstalled() {
                Trace.d("安装完成")
                mFeedReport.onDownloadInstallComplete(null, adsModel)
            }

            override fun onProgress(totalLength: Long, downloadedLength: Long) {
                Trace.d("进度条数据展示：totalLength ： $totalLength" + "downloadedLength ：$downloadedLength")
            }

            // Passes the deeplink result to onDeeplinkStart, together with the ad.
            override fun onRewardVerify(deepLinkResult: Boolean) {
                Trace.d("app激活")
                mFeedReport.onDeeplinkStart(adsModel, deepLinkResult)
            }

            override fun onStart() {
                Trace.d("开始下载广告数据")
                mFeedReport.onDownloadStart(null, adsModel)
            }

            override fun onStartInstall() {
                Trace.d("开始 安转 ")
                mFeedReport.onStartInstall(null, adsModel)
            }

            override fun onStop() {
                Trace.d("下载暂停")
                mFeedReport.onDownloadPause(null, adsModel)
            }


        })
        //开始下载（默认 带安装的操作）
        mDownLoadAd.downLoadApk(context, true)
    }

    fun startInstall(context: Context?) {
    }


    /**
     * Example: the first call for package X with no stored record creates an ApkInfo, starts it,
     * marks X and returns 0. A second call while X is running returns 1. After a pause or a
     * failure the entry is gone, so the next call restarts the download from the stored record and
     * returns 0.
     */
    fun startDownload(context: Context?, adsModel: AdsModel?): Int {
        val downloadUrl = adsModel?.downloadUrl

        // Updates the shared ad and context before the stored record is looked up, so that
        // callbacks fired from here on describe this ad.
        val downLoadManager = getDownLoadManager(adsModel, context)
        var pkgName = adsModel?.packageName ?: ""
        val apkInfo = downLoadManager?.queryData(pkgName)
        // The direct-install shortcut needs an Activity context, a finished record and an existing
        // file. It returns before setData runs and before any entry is marked.
        if (context != null && context is Activity) {
            if ((apkInfo != null)) {
                if (apkInfo.isDownloadFinish) {
                    val file = File(
                        AdSdkInitializer.getInstance().application.getExternalFilesDir(
                            Environment.DIRECTORY_DOWNLOADS
                        ), apkInfo.fileName
                    )
                    if (file.exists()) {
                        AppUtils.installApk(context, file)
                        return DOWN_TYPE_INSTALL
                    }
                }
            }
        }

        // 是否正在下载中
        val isDownloading = mDownloadStatusMap.get(pkgName) == true

        // 下载apk
        setData(context, adsModel)

        if (isDownloading) {
            Tools.showToast("正在下载中,请稍后...")
            return DOWN_TYPE_DOWNING
        }

        try {
            // A stored record with an empty download URL counts as missing. The new record takes
            // the ad's URL and a file name derived from that URL.
            if (apkInfo == null || TextUtils.isEmpty(apkInfo.downloadUrl)) {
                val newInfo = ApkInfo()
                newInfo.packageName = pkgName
                newInfo.downloadUrl = downloadUrl
                newInfo.fileName = AdUtil.getFileNameFromUrl(downloadUrl)
                downLoadManager?.start(newInfo)
                mDownloadStatusMap[pkgName] = true
                return DOWN_TYPE_START_DOWN
            }
            downLoadManager?.start(apkInfo)
            mDownloadStatusMap[pkgName] = true
            return DOWN_TYPE_START_DOWN
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return DOWN_TYPE_UNKNOWN
    }


}
