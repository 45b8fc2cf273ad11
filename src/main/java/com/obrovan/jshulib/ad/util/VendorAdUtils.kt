/*
 * Supports the app's vendor ad code in several ways. It maps a placement or request type to a
 * vendor ad slot code and reports engagement and request events. It also decides whether an ad's
 * APK still needs downloading, verifies rewarded-video rewards with the server, fires tracking
 * URLs and toggles the splash logo views. The placement and request constants go into
 * getPlacementAdId and getAdId, which route to per-slot lookups that resolve a code only for the
 * "lanren" vendor, through LanRenAdsManager. Engagement events go to EventTracker and, through
 * trackByEvent, to a log endpoint as a marker-delimited text body. Reward verification encrypts
 * "userId:rewardCode" with a key derived from the current timestamp, and its outcome is posted on
 * EventBus as an OnRewardVideoAdPlayResultEvent.
 */
package com.obrovan.jshulib.ad.util

import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.TextUtils
import android.view.View
import com.sybevik.jianshu.common.rxjava.events.OnCloseSplashActivityEvent
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.util.AESEncryptUtil
import com.sybevik.jianshu.common.util.PackageUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils.NegativeCallback
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils.PositiveCallback
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.dns.HttpDnsUpdated
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.ad.ADApkInfo
import com.sybevik.jianshu.core.http.models.ad.ADExt
import com.sybevik.jianshu.core.http.models.ad.AdLogModel
import com.sybevik.jianshu.core.http.models.ad.AdLogRequestModel
import com.sybevik.jianshu.core.http.models.ad.DownloadState
import com.sybevik.jianshu.core.http.models.ad.IADEntity
import com.sybevik.jianshu.core.http.models.ad.VendorAdModel
import com.sybevik.jianshu.core.http.models.flow.TrackingData
import com.sybevik.jianshu.core.logging.LogReporter
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.core.utils.TimeUtils2
import com.obrovan.jshulib.R
import com.obrovan.jshulib.ad.http.AdRetrofitManager
import com.obrovan.jshulib.ad.macro.MacroBuilder
import com.obrovan.jshulib.ad.macro.model.ExposedJsonModel
import com.obrovan.jshulib.downloadservice.ApkInfoCache
import com.obrovan.jshulib.rxbus.events.OnRewardVideoAdPlayResultEvent
import com.obrovan.jshulib.utils.LanRenAdsManager
import com.obrovan.wireless.tracker.EventTracker
import com.obrovan.wireless.tracker.QianEventReporter
import jianshu.foundation.AppState
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.EventBus
import jianshu.foundation.util.AuthSignUtils
import jianshu.foundation.util.CollectionUtils
import jianshu.foundation.util.FileUtil
import jianshu.foundation.util.GsonUtil
import jianshu.foundation.util.LogUtil
import jianshu.foundation.util.ParseUtil
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Holds no state apart from mExec, so every caller shares that one executor.
 */
object VendorAdUtils {

    /**
     * Placement keys are the placement argument of trackEngagementEvent; they also become the
     * event name passed to EventTracker.trackMapEvent.
     */
    const val PLACEMENT_TASK_SIGNUP_POPUP_VIEW = "task_signup_popup_view"  //注册弹框
    const val PLACEMENT_TASK_REVENUE_CARD_POPUP_VIEW = "task_revenue_card_popup_view" //提现卡弹框
    const val PLACEMENT_TASK_INTERSTITIAL_VIEW = "task_interstitial_view" //插页
    const val PLACEMENT_TASK_H5_REWARD_VIEW = "task_h5_reward_view" // h5 reward view
    const val PLACEMENT_APP_DAILY_POPUP_VIEW = "app_daily_popup_view" //每日奖励弹窗
    const val PLACEMENT_LOTTERY = "lottery" // 大富翁
    const val PLACEMENT_SPLASH_SCREEN = "splash_screen" //开屏页
    const val PLACEMENT_NOTE_BOTTOM = "note_bottom" //热点物件下方
    const val PLACEMENT_MESSAGE_BANNER = "message_banner" //message bander
    const val PLACEMEN_MY_BANNER = "my_banner" //my bander
    const val PLACEMENT_FLOW = "flow_screen"
    const val PLACEMENT_NOTE_BIG_PICTURE = "note_big_picture"
    const val MAKE_MONEY = "make_money"


    /**
     * REQUEST_FOR_* values are the request_for argument of the trackRequest* methods and select
     * the slot in getAdId. The splash, message banner, note bottom and my banner values reuse the
     * placement strings, so the same text names both a placement and a request type.
     */
    const val REQUEST_FOR_SPLASH_SCREEN = PLACEMENT_SPLASH_SCREEN
    const val REQUEST_FOR_REWARDED_VIDEO = "rewarded_video"
    const val REQUEST_FOR_INTERSTITIAL = "interstitial"
    const val REQUEST_FOR_MINE_PAGE = "mine_page"

    const val REQUEST_FOR_MESSAGE_BANNER = PLACEMENT_MESSAGE_BANNER
    const val REQUEST_FOR_NOTE_BOTTOM = PLACEMENT_NOTE_BOTTOM
    const val REQUEST_FOR_MY_BANNER = PLACEMEN_MY_BANNER
    const val REQUEST_FOR_FLOWLIST = "flowlist"

    /**
     * REQUEST_NAME and the EVENT_* values become fields of the AdLogModel built by createLogModel.
     */
    const val REQUEST_NAME = "vendor_ads_request"
    const val EVENT_REQUEST = "request"
    const val EVENT_REQUEST_FAILED = "request_failed"
    const val EVENT_REQUEST_SUCCESSFUL = "request_successful"

    /**
     * This single-thread pool is the Retrofit callbackExecutor in trackByEvent, so the callbacks
     * for the log posts run one at a time on this thread.
     */
    private val mExec = Executors.newFixedThreadPool(1)



    /**
     * Returns an empty string for every vendor, so all four reward popup placements and
     * REQUEST_FOR_REWARDED_VIDEO report an empty adId.
     */
    private fun getRewardVideoAdId(vendor: String?): String {
        return ""
    }

    private fun getSplashAdId(vendor: String?): String {
        // Only "lanren" has a case. A null or other vendor, or a missing source code on
        // LanRenAdsManager, leaves the result empty. The other get*AdId lookups follow the same
        // pattern, each with its own sourceCodeAt field.
        var adId = ""
        when (vendor) {

            "lanren" -> {
                if (LanRenAdsManager.getInstance().sourceCodeAt1001 != null) {
                    adId = LanRenAdsManager.getInstance().sourceCodeAt1001.code
                }
            }
        }
        return adId
    }

    /**
     * This lookup is public and declared nullable, but it always returns a non-null String;
     * callers still add ?: "".
     */
    fun getFlowAdId(vendor: String?): String? {
        var adId = ""
        when (vendor) {

            "lanren" -> {
                if (LanRenAdsManager.getInstance().sourceCodeAt1002 != null) {
                    adId = LanRenAdsManager.getInstance().sourceCodeAt1002.code
                }
            }
        }
        return adId
    }

    private fun getNoteBottomAdId(vendor: String?): String {
        var adId = ""
        when (vendor) {

            "lanren" -> {
                if (LanRenAdsManager.getInstance().sourceCodeAt1006 != null) {
                    adId = LanRenAdsManager.getInstance().sourceCodeAt1006.code
                }
            }
        }
        return adId
    }

    private fun  getNoteBigPictureAdId(vendor: String?): String {
        var adId = ""
        when (vendor) {

            "lanren" -> {
                if (LanRenAdsManager.getInstance().sourceCodeAt1003!= null) {
                    adId = LanRenAdsManager.getInstance().sourceCodeAt1003.code
                }
            }
        }
        return adId
    }

    private fun getInterstitialAdId(vendor: String?): String {
        var adId = ""
        when (vendor) {
            "lanren" -> {
                if (LanRenAdsManager.getInstance().sourceCodeAt1004 != null) {
                    adId = LanRenAdsManager.getInstance().sourceCodeAt1004.code
                }
            }
        }
        return adId
    }

    private fun getPlacementAdId(placement: String, vendor: String?): String {
        // Routes a placement to its slot lookup. For example, "splash_screen" with vendor "lanren"
        // gives the code from sourceCodeAt1001. Placements without a case, such as message_banner,
        // my_banner or flow list requests, give "".
        return when (placement) {
            PLACEMENT_APP_DAILY_POPUP_VIEW, PLACEMENT_TASK_SIGNUP_POPUP_VIEW, PLACEMENT_TASK_REVENUE_CARD_POPUP_VIEW,
            PLACEMENT_LOTTERY -> getRewardVideoAdId(vendor)
            PLACEMENT_SPLASH_SCREEN -> getSplashAdId(vendor)
            PLACEMENT_NOTE_BOTTOM -> getNoteBottomAdId(vendor)
            PLACEMENT_FLOW -> getFlowAdId(vendor) ?: ""
            PLACEMENT_TASK_INTERSTITIAL_VIEW -> getInterstitialAdId(vendor)
            PLACEMENT_NOTE_BIG_PICTURE -> getNoteBigPictureAdId(vendor)
            else -> ""
        }
    }

    fun trackEngagementEvent(adEntity: IADEntity?, action: String, placement: String) {
        // Returns early on a null entity. Unlike the overload below, this one reports to
        // QianEventReporter and does not call trackByEvent.
        if (adEntity == null) return
        val adId = getPlacementAdId(placement, adEntity.vendor)
        QianEventReporter.reportEngagement(TrackingData.createAdEngagementEvent(adEntity, action, placement, adId))
        val params = LinkedHashMap<String, String?>()
        params["vendor"] = adEntity.vendor
        params["adId"] = adId
        params["action"] = action
        EventTracker.trackMapEvent(placement, params)
    }

    /**
     * 跟踪广告事件数据
     *
     * @param placement PLACEMENT_TASK_SIGNUP_POPUP_VIEW注册提现弹框, PLACEMENT_SPLASH_SCREEN开屏页
     */
    fun trackEngagementEvent(vendor: String?, action: String, placement: String, entity: IADEntity) {
        // Resolves the slot code from the vendor argument rather than from entity.vendor, so the
        // caller decides which vendor's slot is reported.
        var adId = getPlacementAdId(placement, vendor)

        val params = LinkedHashMap<String, String>()
        params["vendor"] = vendor ?: ""
        params["adId"] = adId ?: ""
        params["action"] = action
        // Unlike the other overload, this one also sends placement and platform in the
        // EventTracker parameters.
        params["placement"] = placement //什么入口类型广告，插页还是开屏等
        params["platform"] = entity.platform.toString() //广告渠道
        EventTracker.trackMapEvent(placement, params)

        //投递广告事件
        trackByEvent(adId, vendor, action, placement, entity)
    }

    private fun trackByEvent(adId: String?, vendor: String?, event: String, placement: String, entity: IADEntity?) {
        // Builds the log body as the MacroBuilder macros followed by three marker-wrapped segments
        // in a fixed order: event, placement, then the JSON from getAdLogInfo. For example, event
        // "click" and placement "splash_screen" give macros + open+"click"+close +
        // open+"splash_screen"+close + open+json+close.
        val car = MacroBuilder()
        val buffer = StringBuffer()
        car.appendMacros(buffer)
        val stringFormat = buffer
                .append(car.getOpenMarker().toString() + event + car.getCloseMarker())
                .append(car.getOpenMarker().toString() + placement + car.getCloseMarker())
                .append(car.getOpenMarker().toString() + getAdLogInfo(adId ?: "", entity) + car.getCloseMarker())
                .toString()

        // A new Retrofit instance and OkHttpClient are built on every call, and its callbacks are
        // delivered on mExec.
        val retrofit = Retrofit.Builder()
                .baseUrl("https://logs.example/")
                .client(getClient())
                .callbackExecutor(mExec)
                .build()
        val call = retrofit
                .create(JianshuApiService::class.java)
                .postRawBody("https://logs.example/log_api/statistics/log", setRequestBodyStr(stringFormat))
        // The request is fire-and-forget. Failures are ignored; on success the body is only read
        // into a string that is discarded, and any exception while reading is printed.
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    try {
                        // 读取响应内容
                        String(response.body()?.bytes()
                                ?: throw NullPointerException(), Charsets.UTF_8)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    private fun getClient(): OkHttpClient {
        // Resolves DNS through HttpDnsUpdated and sets a 10-second read timeout; other timeouts
        // keep the OkHttp defaults.
        val b = OkHttpClient.Builder()
                .dns(HttpDnsUpdated)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .build()
        return b
    }

    private fun setRequestBodyStr(string: String?): RequestBody? {
        // A null string gives a null body; otherwise the text is sent as text/plain in UTF-8.
        var param: RequestBody? = null
        val body = string
        if (body != null) param = RequestBody.create(MediaType.parse("text/plain; charset=utf-8"), body)
        return param
    }

    private fun getAdLogInfo(adId: String, nativeAd: IADEntity?): String {
        // A null entity yields "", which leaves the third marker segment in trackByEvent empty.
        if (nativeAd == null) return ""

        // Entity fields go into ExposedJsonModel fields with different names: ADDes to target,
        // platform to position, coverWidth to duration, coverHeight to count, ADTitle to referer,
        // the current user id to placement, ADDisplayImage to extra and adId to source. Null
        // numbers become 0.
        val model = ExposedJsonModel()
        val traceId = nativeAd.traceId
        // traceId is set only when it is non-empty, so an empty trace id is left out.
        if (!TextUtils.isEmpty(traceId)) {
            model.setTraceId(traceId)
        }
        model.setTarget(nativeAd.ADDes)
        model.setPosition(nativeAd.platform ?: 0)
        model.setDuration(nativeAd.coverWidth ?: 0)
        model.setCount(nativeAd.coverHeight ?: 0)
        model.setReferer(nativeAd.ADTitle)
        model.setPlacement(UserManager.getInstance().getCurrentUserId().toString())
        val images = nativeAd.ADImages
        val listUrls = mutableListOf<String?>()
        images?.forEach {
            // A null image entry or a null imageUrl becomes "", so the list keeps one slot per
            // image.
            val imageUrl = it?.imageUrl ?: ""
            listUrls.add(imageUrl)
        }
        // listUrls is never null here, so this only checks for emptiness; with no images, urls
        // stays unset.
        if (!listUrls.isNullOrEmpty()) {
            model.setUrls(listUrls)
        }

        model.setExtra(nativeAd.ADDisplayImage)
        model.setSource(adId)

        return model.toJson4() ?: ""
    }

    /**
     * 本地已有该广告的安装包时，打开或安装应用
     * @param adApkInfo
     * @return true：需要下载，false：已打开、安装或正在下载
     */
    fun isNeedDownload(context: Context, adApkInfo: ADApkInfo?): Boolean {
        // Decides as follows. If the file exists but has no package name, it returns true. If the
        // file exists and the app is enabled, it launches the app, tracks the open and returns
        // false. If the file exists and the app is not enabled, it installs the file, tracks the
        // install start and returns false. If there is no file and the state is DOWNLOADING, it
        // shows a toast and returns false. Otherwise it returns true.
        val filePath = adApkInfo?.filePath
        val isFileExists = FileUtil.fileExists(filePath)
        if (isFileExists) {
            val packageName = adApkInfo?.packageName
            if (TextUtils.isEmpty(packageName)) {
                return true
            }
            val appEnabled = PackageUtils.isAppEnabled(packageName)
            if (appEnabled) {
                //appenabled后打开应用
                PackageUtils.launchApp(packageName)
                trackOpenApp(adApkInfo?.adExt)
                return false
            } else {
                PackageUtils.installApk(context, filePath)
                trackInstallAppStart(adApkInfo?.adExt)
                return false
            }
        } else {
            val downloadState = adApkInfo?.downloadState
            if (downloadState == DownloadState.DOWNLOADING) {
                //正在下载中
                SafeToast.showShort(context, "正在下载中...")
                return false
            }
            return true
        }
    }

    fun isAdFileDownloaded(vendorAdModel: VendorAdModel?): Boolean {
        // The cached APK info is keyed by the ad's link. The method returns true only when that
        // info points to an existing file and has a package name; it does not check whether the
        // app is installed.
        val adApkInfo = ApkInfoCache.getApkInfo(vendorAdModel?.link)
        val isFileExists = FileUtil.fileExists(adApkInfo?.filePath)
        if (isFileExists && !TextUtils.isEmpty(adApkInfo?.packageName)) {
            return true
        }
        return false
    }

    private fun trackInstallAppStart(adExt: ADExt?) {
        // Sends the URLs in adExt.`is` through trackBeiye and logs them as JSON; a null adExt does
        // nothing.
        if (adExt != null) {
            trackBeiye(adExt.`is`)
            LogUtil.logInfo("BeiyeVendor", "ADExt.is:" + GsonUtil.toJson(adExt.`is`))
        }
    }

    private fun trackOpenApp(adExt: ADExt?) {
        // Same as trackInstallAppStart, but for the adExt.open URLs.
        if (adExt != null) {
            trackBeiye(adExt.open)
            LogUtil.logInfo("BeiyeVendor", "ADExt.open:" + GsonUtil.toJson(adExt.open))
        }
    }

    fun sendCloseSplashActivityEvent() {
        // 通知开屏页关闭
        EventBus.getInstance().post(OnCloseSplashActivityEvent())
    }

    fun showDownloadReminder(context: Context, positiveCallback: PositiveCallback, negativeCallback: NegativeCallback) {
        DialogUtils.showConfirmDialog(context, "下载提示",
                "即将为您下载app，是否下载",
                positiveCallback,
                negativeCallback)
    }

    fun trackRequest(request_id: String, request_for: String, vendor: String?) {
        // A null or empty vendor skips both the log model and the EventTracker event. The three
        // trackRequest* methods differ only in the event name and, for failures, the error fields.
        if (TextUtils.isEmpty(vendor)) return

        // getAdId already returns a non-null String, so the adId is "" for request types it does
        // not map.
        val adId = getAdId(request_for, vendor) ?: ""
        LogReporter.sendAdLog(createLogModel(request_id, EVENT_REQUEST, vendor, adId,
                request_for, null, null))

        val params = LinkedHashMap<String, String>()
        params["vendor"] = vendor ?: ""
        params["adId"] = adId ?: ""
        params["action"] = EVENT_REQUEST
        EventTracker.trackMapEvent(request_for, params)
    }

    fun trackRequestFailed(request_id: String, request_for: String, vendor: String?, errorCode: Int?, errorMsg: String?) {
        if (TextUtils.isEmpty(vendor)) return

        val adId = getAdId(request_for, vendor) ?: ""
        // A null errorCode becomes a null ret_code in the log model but "" in the tracker params.
        LogReporter.sendAdLog(createLogModel(request_id, EVENT_REQUEST_FAILED, vendor, adId,
                request_for, errorCode?.toString(), errorMsg))

        val params = LinkedHashMap<String, String>()
        params["vendor"] = vendor ?: ""
        params["adId"] = adId ?: ""
        params["action"] = EVENT_REQUEST_FAILED
        params["errorMsg"] = errorMsg ?: ""
        params["errorCode"] = errorCode?.toString() ?: ""
        EventTracker.trackMapEvent(request_for, params)
    }

    fun trackRequestSuccessful(request_id: String, request_for: String, vendor: String?) {
        if (TextUtils.isEmpty(vendor)) return

        val adId = getAdId(request_for, vendor) ?: ""
        LogReporter.sendAdLog(createLogModel(request_id, EVENT_REQUEST_SUCCESSFUL, vendor, adId,
                request_for, null, null))

        val params = LinkedHashMap<String, String>()
        params["vendor"] = vendor ?: ""
        params["adId"] = adId ?: ""
        params["action"] = EVENT_REQUEST_SUCCESSFUL
        EventTracker.trackMapEvent(request_for, params)
    }

    private fun getAdId(request_for: String, vendor: String?): String {
        // Only splash, rewarded video, note bottom and flowlist resolve a slot. Interstitial,
        // mine_page, message_banner and my_banner give "".
        var adId = ""
        when (request_for) {
            REQUEST_FOR_SPLASH_SCREEN -> adId = getSplashAdId(vendor)
            REQUEST_FOR_REWARDED_VIDEO -> adId = getRewardVideoAdId(vendor)
            REQUEST_FOR_NOTE_BOTTOM -> adId = getNoteBottomAdId(vendor)
            REQUEST_FOR_FLOWLIST -> adId = getFlowAdId(vendor) ?: ""
            else -> {
            }
        }
        return adId
    }

    private fun createLogModel(request_id: String, event: String, vendor: String?, adPosId: String?,
                               request_for: String, ret_code: String?, ret_data: String?): AdLogRequestModel {
        // Wraps a single AdLogModel in the logs list. Its time is in seconds from ParseUtil, and
        // it carries Build.BRAND, Build.MODEL and the SDK level.
        val logModel = AdLogRequestModel()

        val now = ParseUtil.currentTimeSeconds()
        val data = AdLogModel(request_id, REQUEST_NAME, now, event, vendor, adPosId, request_for,
                ret_code, ret_data, Build.BRAND, Build.MODEL, Build.VERSION.SDK_INT)
        logModel.logs = listOf(data)

        return logModel
    }

    fun checkRewardValid(rewardCode: String?, adType: String) {
        // The shorter overloads pass isRetry false, and this one also passes an empty placement.
        // With an empty placement, neither play_complete_video_reward nor video_reward_success is
        // tracked.
        checkRewardValid(rewardCode, adType, "", false)
    }

    fun checkRewardValid(rewardCode: String?, adType: String, placement: String) {
        checkRewardValid(rewardCode, adType, placement, false)
    }

    fun checkRewardValid(rewardCode: String?, adType: String, placement: String?, isRetry: Boolean) {
        // An empty or null rewardCode returns before any request or tracking.
        if (TextUtils.isEmpty(rewardCode)) return

        val userId = UserManager.getInstance().currentUserId
        // For example, user id 42 and reward code "abc" give "42:abc" as the plaintext.
        val data = StringBuilder().append(userId).append(":").append(rewardCode).toString()
        val timestamp = TimeUtils2.currentTimestamp()
        // The key is generated from the same timestamp that is sent with the request, then signed,
        // and the signed value is the AES key for the body.
        val keyStr = AESEncryptUtil.generateKey(timestamp)
        val authKey = AuthSignUtils.sign(keyStr)
        val body = AESEncryptUtil.aesEncrypt(data, authKey)

        // The call is asynchronous, so the play_complete_video_reward tracking below runs right
        // after subscribe, before the result arrives.
        HttpClientManager.getApiService().verifyAdReward(timestamp, body, adType)
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<ResponseBean?>() {
                    override fun onSuccess(response: ResponseBean?) {
                        verifySuccessful(placement, isRetry, response?.message)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error?>?) {
                        var msgCode = errorCode
                        // The dialog needs the current activity, which comes from BusinessBus. If
                        // that activity is invalid, only verifyFailed is posted and no dialog is
                        // shown.
                        val activity = BusinessBus.post(null, "mainApps/currentActivity") as Activity?
                        if (ActivityUtils.isActivityInvalid(activity)) {
                            EventBus.getInstance().post(OnRewardVideoAdPlayResultEvent.verifyFailed())
                            return
                        }
                        var errorContent: String?
                        if (msgCode == 3908) {
                            errorContent = "已兑换"
                            verifySuccessful(placement, isRetry, errorContent)
                        } else {
                            errorContent = "奖品兑换失败，是否重试？"
                            DialogUtils.showConfirmDialog(
                                    activity, errorContent,
                                    object : PositiveCallback {
                                        override fun onPositiveClicked() {
                                            // The retry passes isRetry true. This keeps
                                            // play_complete_video_reward from being sent again and
                                            // makes video_reward_success report isRetry "true".
                                            checkRewardValid(rewardCode, adType, placement, true)
                                        }
                                    },
                                    object : NegativeCallback {
                                        override fun onNegativeCallback() {
                                            // Declining posts giveUpRedeem, so listeners learn the
                                            // reward was abandoned rather than failed.
                                            EventBus.getInstance().post(OnRewardVideoAdPlayResultEvent.giveUpRedeem())
                                        }
                                    })
                        }
                    }
                })

        // Tracked only on the first attempt and only when a placement is given.
        if (!TextUtils.isEmpty(placement) && !isRetry) {
            EventTracker.trackListEvent("play_complete_video_reward",
                    EventTracker.toStringList("placement"),
                    EventTracker.toList(placement))
        }
    }

    private fun verifySuccessful(placement: String?, isRetry: Boolean, toastMsg: String?) {
        // toastMsg is either the server's response message or "已兑换" from the 3908 branch.
        SafeToast.showShort(AppState.getContext(), toastMsg)
        EventBus.getInstance().post(OnRewardVideoAdPlayResultEvent.success())

        if (!TextUtils.isEmpty(placement)) {
            // isRetry is sent as the text "true" or "false", paired by position with the
            // "placement" and "isRetry" keys.
            val baiduValues = EventTracker.toList(placement, if (isRetry) "true" else "false")
            EventTracker.trackListEvent("video_reward_success",
                    EventTracker.toStringList("placement", "isRetry"),
                    baiduValues)
        }
        placement?.let {
            // Any placement containing "make_money", for example "make_money" itself, also sends
            // success_shell_time_reward, even if it is tracked above too.
            if(it.contains(MAKE_MONEY)){
                EventTracker.newAnalysisParams("success_shell_time_reward").send()
            }
        }
    }

    fun trackBeiye(impUrls: List<String>?) {
        // The emptiness check is what allows the !! below. A null or empty list sends nothing.
        if (CollectionUtils.isNullOrEmpty(impUrls)) {
            return
        }
        val finalUrls: List<String> = impUrls!!
        for (s in finalUrls) {
            // Each URL is passed to AdUrlResolver.fetchRedirectedUrl on its own; results and
            // errors are ignored.
            AdUrlResolver.fetchRedirectedUrl(s, object : BaseResponseObserver<String?>() {
                override fun onSuccess(t: String?) {
                }

                override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error?>?) {
                }
            })
        }
    }

    fun track(impUrls: List<String>?) {
        if (CollectionUtils.isNullOrEmpty(impUrls)) {
            return
        }
        val finalUrls: List<String> = impUrls!!
        for (url in finalUrls) {
            // Each URL is requested through the API that AdRetrofitManager returns for 1001;
            // responses and errors are ignored.
            AdRetrofitManager.instance.obtainADApi(1001).requestTrackerUrl(url)
                    .compose(HttpClientManager.wrapResponse<ResponseBody?>())
                    .subscribe(object : BaseResponseObserver<ResponseBody?>() {
                        override fun onSuccess(responseBody: ResponseBody?) {
                        }

                        override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error?>?) {
                        }
                    })
        }
        // Logged once after all the requests are subscribed, not after they finish.
        LogUtil.logInfo("ADDataSource", "track:" + GsonUtil.toJson(impUrls))
    }

    fun handleSplashBottomLogo(activity: Activity, isRewardAd: Boolean) {
        // findViewById may return null when the layout lacks a view, so each view is changed only
        // if present.
        val view_cover_logo = activity.findViewById<View>(R.id.view_cover_logo)
        view_cover_logo?.visibility = View.VISIBLE
        val fl_bottom_logo = activity.findViewById<View>(R.id.fl_bottom_logo)
        fl_bottom_logo?.visibility = View.VISIBLE
        val iv_logo = activity.findViewById<View>(R.id.iv_logo)
        // The logo image is hidden for reward ads and shown otherwise, while the cover and the
        // bottom container are always shown.
        iv_logo?.visibility = if (isRewardAd) View.GONE else View.VISIBLE
    }
}
