/*
 * Handles clicks and shake gestures on native ad views by taking one action per click, in a fixed
 * order: open the deeplink, else launch the app by package name, else show a download confirmation
 * dialog for download-type ads, else open the landing page. Both entry points register this
 * instance in BRDownloadHelper. They also store the clicked model, and for clicks the view, in
 * fields that the dialogs and setDownLoadData read later. Deeplink reports run 1000 ms later on
 * the main thread and take their models from a first-in, first-out queue. A confirmed download
 * hands the stored context and model to BRDownloadManagerBloc.
 */
package com.welvodor.overseas.ad.impl.bradsdk.bloc

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import com.welvodor.overseas.ActivityTracker
import com.welvodor.overseas.ad.Trace
import com.welvodor.overseas.ad.impl.bradsdk.ad.AdDownloadListener
import com.welvodor.overseas.ad.impl.bradsdk.ad.AdInteractionListener
import com.welvodor.overseas.ad.impl.bradsdk.ad.BRADViewWrapper
import com.welvodor.overseas.ad.impl.bradsdk.dialog.DownLoadDialog
import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel
import com.welvodor.overseas.ad.impl.bradsdk.notification.download.BaAdxApkUtils
import com.welvodor.overseas.ad.impl.bradsdk.provider.BRDownloadHelper
import com.welvodor.overseas.ad.impl.bradsdk.report.core.face.IFeedReport
import com.welvodor.overseas.ad.impl.bradsdk.utils.AdUtil
import jianshu.foundation.bus.BusinessBus
import java.util.ArrayDeque

/**
 * 原生广告点击处理类
 */
class BRNativeAdBloc(private val mFeedReport: IFeedReport) : IBRNativeAdBloc {

    /**
     * Bound to the main looper so the delayed deeplink report runs on the UI thread.
     */
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * Models of deeplink clicks waiting for their delayed report, in click order.
     */
    private val mPendingDeepLinkModels = ArrayDeque<AdsModel>()

    /**
     * The last model passed to either entry point, stored before its null check, so a null call
     * clears it; the dialogs and setDownLoadData all read it.
     */
    private var mAdsModel: AdsModel? = null
    /**
     * Set only by onViewClick, so a shake after a click still uses the earlier click's view and
     * context.
     */
    private var mView: BRADViewWrapper? = null
    private var mBRDownloadManagerBloc: BRDownloadManagerBloc? = null

    init {
        mBRDownloadManagerBloc = BRDownloadManagerBloc(mFeedReport)
    }


    /**
     * Returns true only when the wrapper and its view are non-null and the view is VISIBLE; GONE
     * or INVISIBLE give false.
     */
    override fun onViewAvailable(bradViewWrapper: BRADViewWrapper?): Boolean {
        val view = bradViewWrapper?.view ?: run {
            Trace.d("BRAdSDK", "【BRNativeAdBlocBloc】 [onViewAvailable] view is null")
            return false
        }

        return when (view.visibility) {
            View.GONE, View.INVISIBLE -> false
            else -> true
        }
    }

    override fun onShakeClick(adsModel: AdsModel?) {

        // Registered before any check, so even a call with a null model makes this the active
        // bloc.
        BRDownloadHelper.mBRNativeAdBloc = this

        mAdsModel = adsModel

        if (adsModel == null) {
            Trace.d("BRAdSDK", "【BRNativeAdBlocBloc】 [onViewClick] adsModel is null ")
            return
        }

        // The top activity on the tracked stack is the launch context; with none, or one that is
        // finishing or destroyed, the click does nothing.
        val activityStack = ActivityTracker.getActivityStack()
        if (activityStack == null || activityStack.empty()) {
            Trace.d("BRAdSDK", "【BRNativeAdBlocBloc】 [onViewClick] 当前没有活动的Activity ")
            return
        }
        val activity = activityStack.peek()
        if (activity == null || (activity.isFinishing || activity.isDestroyed)) {
            Trace.d("BRAdSDK", "【BRNativeAdBlocBloc】 [onViewClick] 当前Activity已销毁")
            return
        }

        val originDeeplink = adsModel.deeplink
        if (AdUtil.canOpenDeeplink(originDeeplink)) {
            //有跳转APP 并且APP可以跳转，就跳转deeplink
            Trace.d("BRAdSDK", "【BRNativeAdBlocBloc】 [onViewClick] 执行了优先级最高的deeplink跳转")
            val deeplink = originDeeplink
            AdUtil.openDeeplink(activity, deeplink)
            // The report runs 1000 ms later for the model clicked here.
            mPendingDeepLinkModels.add(adsModel)
            // Posting the same Runnable again adds another message rather than replacing the
            // first, so two clicks within 1000 ms give two runs and report each model once.
            mHandler.postDelayed(mDeepLinkReportRunnable,1000)
            return
        }



        // 然后判断包名 如果可以直接跳转成功，就不需要报点了 直接上报就行了
        val packageName = adsModel.packageName

        if (!TextUtils.isEmpty(packageName)) {
            //有包名信息
            Trace.d("【BRNativeAdBlocBloc】 [onViewClick] packageName: $packageName")


            // Package launch reports at once, with both true and false results; on false the click
            // falls through to the download or landing-page branch.
            val hasSuccess =  BaAdxApkUtils.startAppByPackageName(activity, packageName)
            mFeedReport.onDeeplinkStart(adsModel,hasSuccess)

            if (hasSuccess) {
                //有包名和可以跳转的activity
                Trace.d("【BRNativeAdBlocBloc】 [onViewClick] 执行了 包名跳转")
                return
            } else {
                Trace.d("【BRNativeAdBlocBloc】 [onViewClick] interactType:${adsModel.interactType} & downloadUrl: ${adsModel.downloadUrl}")
            }
        }


        // 是否是下载应用 下载应用 就弹出下载窗口
        val isDownloadType = adsModel.isDownloadType

        // Reward-video ads get the dialog held in a field, which guards against showing it twice;
        // other download ads get a new dialog on every call.
        if (isDownloadType) {
            if (adsModel.isRewardVideo) {
                showRewardVideoDownloadDialog()
            } else {
                showDialog()
                Trace.d("【BRNativeAdBlocBloc】 [onViewClick] 直接下载，但是先给用户弹窗")
            }
        } else {
           //如果是H5广告 就跳转到H5
            if (!TextUtils.isEmpty(adsModel.landpageUrl)) {
                Trace.d("【BRNativeAdBlocBloc】 [onViewClick] 跳转到落地页处理: landpageUrl: ${adsModel.landpageUrl}")
                // Unlike onViewClick, the shake path sends every landing URL to the browser route,
                // with no scheme check.
                BusinessBus.post(activity,"mainApps/startAdxBrowser",adsModel.landpageUrl)
            } else {
                Trace.d("【BRNativeAdBlocBloc】 [onViewClick] 点击无反应，检查数据是否正确")
            }
        }
    }

    override fun onViewClick(bradViewWrapper: BRADViewWrapper?, adsModel: AdsModel?, adInteractionListener: AdInteractionListener?) {

        BRDownloadHelper.mBRNativeAdBloc = this

        mView = bradViewWrapper
        // Both fields are overwritten before the null checks, so a rejected click still replaces
        // the stored view and model.
        mAdsModel = adsModel

        if (adsModel == null) {
            Trace.d("BRAdSDK", "【BRNativeAdBlocBloc】 [onViewClick] adsModel is null ")
            return
        }

        val view = bradViewWrapper?.view ?: run {
            Trace.d("BRAdSDK", "【BRNativeAdBlocBloc】 [onViewClick] view is null ")
            return
        }

        val activityStack = ActivityTracker.getActivityStack()
        if (activityStack == null || activityStack.empty()) {
            Trace.d("BRAdSDK", "【BRNativeAdBlocBloc】 [onViewClick] 当前没有活动的Activity ")
            return
        }
        val activity = activityStack.peek()
        if (activity == null || (activity.isFinishing || activity.isDestroyed)) {
            Trace.d("BRAdSDK", "【BRNativeAdBlocBloc】 [onViewClick] 当前Activity已销毁")
            return
        }

        // 1、是否可以可以直接跳转落地页 然后直接上报就可以了 优先判断deeplink 如果可以 直接跳转deeplink 然后上报点击就可以了
        val originDeeplink = adsModel.deeplink


        if (AdUtil.canOpenDeeplink(originDeeplink)) {
            //有跳转APP 并且APP可以跳转，就跳转deeplink
            Trace.d("BRAdSDK", "【BRNativeAdBlocBloc】 [onViewClick] 执行了优先级最高的deeplink跳转")
            val deeplink = originDeeplink
            AdUtil.openDeeplink(activity, deeplink)
            mPendingDeepLinkModels.add(adsModel)
            mHandler.postDelayed(mDeepLinkReportRunnable,1000)
            return
        }



        // 然后判断包名 如果可以直接跳转成功，就不需要报点了 直接上报就行了
        val packageName = adsModel.packageName
        if (!TextUtils.isEmpty(packageName)) {
            //有包名信息
            Trace.d("【BRNativeAdBlocBloc】 [onViewClick] packageName: $packageName")
            val hasSuccess =  BaAdxApkUtils.startAppByPackageName(activity, packageName)
            mFeedReport.onDeeplinkStart(adsModel,hasSuccess)

            if (hasSuccess) {
                //有包名和可以跳转的activity
                Trace.d("【BRNativeAdBlocBloc】 [onViewClick] 执行了 包名跳转")

                return
            } else {
                Trace.d("【BRNativeAdBlocBloc】 [onViewClick] interactType:${adsModel.interactType} & downloadUrl: ${adsModel.downloadUrl}")
            }
        }


        // 是否是下载应用 下载应用 就弹出下载窗口
        val isDownloadType = adsModel.isDownloadType
        if (isDownloadType) {
            if (adsModel.isRewardVideo) {
                showRewardVideoDownloadDialog()
            } else {
                showDialog()
                Trace.d("【BRNativeAdBlocBloc】 [onViewClick] 直接下载，但是先给用户弹窗")
            }
        } else {
            // 如果是H5广告 就跳转到H5
            if (!TextUtils.isEmpty(adsModel.landpageUrl)) {
                Trace.d("【BRNativeAdBlocBloc】 [onViewClick] 跳转到落地页处理: landpageUrl: ${adsModel.landpageUrl}")
                val url = adsModel.landpageUrl ?: ""
                if (url.startsWith("breader://")) {
                    adInteractionListener?.onHandleAdScheme(adsModel.landpageUrl)
                } else {
                    BusinessBus.post(activity,"mainApps/startAdxBrowser",adsModel.landpageUrl)
                }
            } else {
                Trace.d("【BRNativeAdBlocBloc】 [onViewClick] 点击无反应，检查数据是否正确")
            }


        }
    }

    /**
     * The context comes from the view saved by the last click, else from the top activity; the
     * dialog appears only when that context is an Activity.
     */
    private fun showDialog() {
        // Uses the view saved by the last onViewClick, else the top activity.
        val context = mView?.view?.context ?: ActivityTracker.getActivityStack()?.takeIf { !it.empty() }?.peek() ?: return
        if (context is Activity) {
            val currentActivity : Activity = context
            val downLoadDialog = DownLoadDialog(currentActivity )
            downLoadDialog
                    .setTitle("下载提示")
                    .setData(mAdsModel).setOnClickBottomListener_2(object :
                            DownLoadDialog.OnClickBottomListener {
                        override fun onCancelClick() {
                            downLoadDialog.dismiss()
                        }

                        override fun onPositiveClick() {
                            downLoadDialog.dismiss()
                            // mAdsModel is read when the button is pressed, so a click made while
                            // the dialog is open changes which model is downloaded.
                            mBRDownloadManagerBloc?.setData(mView?.context ?: currentActivity, mAdsModel)
                        }
                    }).show()
        }
    }

    /**
     * The manager is created in init, so the listener always reaches it.
     */
    fun setAdDownloadListener(downloadListener: AdDownloadListener?) {
        mBRDownloadManagerBloc?.setAdDownloadListener(downloadListener)
    }

    /**
     * 激励视频下载弹窗
     */
    private var dialog: DownLoadDialog? = null

    /**
     * Always uses the top activity, and returns early while an earlier reward dialog is still
     * showing.
     */
    private fun showRewardVideoDownloadDialog() {
        Trace.d("【BRNativeAdBlocBloc】 [onViewClick] 直接下载，但是先给用户弹窗 11111 context：${mView?.view?.context}")
        val activityStack = ActivityTracker.getActivityStack()
        if (activityStack.isNullOrEmpty()) return

        val currentActivity: Activity = activityStack.peek() ?: return

        if (currentActivity.isFinishing || currentActivity.isDestroyed) return

        dialog?.let {
            if (it.isShowing) {
                return
            }
        }
        dialog = DownLoadDialog(currentActivity)
        Trace.d("【BRNativeAdBlocBloc】 [onViewClick] 直接下载，但是先给用户弹窗 22222")

        dialog?.setTitle("下载提示")
            ?.setData(mAdsModel)
            ?.setOnClickBottomListener_2(object : DownLoadDialog.OnClickBottomListener {
                override fun onCancelClick() {
                    this@BRNativeAdBloc.dialog?.dismiss()
                }

                override fun onPositiveClick() {
                    dialog?.dismiss()
                    // Passes the saved view's context with no activity fallback, so it is null
                    // when no onViewClick has run.
                    mBRDownloadManagerBloc?.setData(mView?.context, mAdsModel)
                }
            })
            ?.show()
        Trace.d("【BRNativeAdBlocBloc】 [onViewClick] 直接下载，但是先给用户弹窗 333333")
    }

    /**
     * 更新广告的下载地址和包大小，并交给下载管理处理
     */
    fun setDownLoadData(downloadUrl: String?, mimetype: String?, contentLength: Long) {
        // Overwrites the last clicked model; if no model is stored, only the download manager call
        // below still runs.
        mAdsModel?.downloadUrl = downloadUrl
        // toInt keeps the low 32 bits, so 3,000,000,000 bytes becomes -1,294,967,296.
        mAdsModel?.packageSize = contentLength.toInt()
        Trace.d("mAdsModel " + mAdsModel?.packageName)
        mBRDownloadManagerBloc?.setData(mView?.context, mAdsModel)

    }

    /**
     * 上报deeplink 成功
     */
    private val mDeepLinkReportRunnable = object : Runnable {
        // If the queue is already empty, poll returns null and the run does nothing.
        override fun run() {
            // Each queued post reports the model of the click that posted it, in order.
            val adsModel = mPendingDeepLinkModels.poll() ?: return
            mFeedReport.onDeeplinkStart(adsModel, true)
        }
    }


}
