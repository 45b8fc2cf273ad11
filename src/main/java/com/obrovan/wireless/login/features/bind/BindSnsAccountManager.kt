/*
 * Links a third-party social account (WeChat, QQ, Weibo, or Douban through an activity result) to
 * the signed-in user. A platform SDK first returns a token, openid or authorization code, and the
 * companion builders turn it into a request model. requestBindSocialAccount then sends that model
 * to the endpoint chosen by the request type and reports the outcome to the caller's success, fail
 * and complete listeners. On error codes 210 and 211 a dialog offers to rebind; the one-click path
 * sets isFastBindRequest and routes the new result through the mFastClick listeners. The host
 * activity must forward onActivityResult to processActivityResult and call destroy when it is
 * done, which disposes the manager's own event-bus subscriptions.
 */
package com.obrovan.wireless.login.features.bind

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.rxjava.events.WechatAuthEvent
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.Accesses
import com.sybevik.jianshu.core.http.models.BindSocialAccountRequestModel
import com.sybevik.jianshu.core.http.models.CheckBindSocialAccountRequestModel
import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.jslogin.R
import com.obrovan.wireless.login.features.bind.activity.BindStatusActivity
import com.obrovan.wireless.tracker.EventTracker
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WeiboAuthListener
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.sina.weibo.sdk.exception.WeiboException
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import haruki.jianshu.com.jsshare.weibo.WeiboTokenStore
import haruki.jianshu.com.jsshare.wechat.shareinstance.WechatAuthHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import jianshu.foundation.event.EventBus
import jianshu.foundation.event.SafeConsumer
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds a nullable activity that destroy sets to null, so every later UI or tracking step guarded
 * by activity?.also does nothing after destroy.
 */
class BindSnsAccountManager(var activity: BaseJianShuActivity?) {

    companion object {

        /**
         * Request types read by requestBindSocialAccount; each one selects a different API call.
         */
        const val REQUEST_TYPE_FORCE_BIND: Int = 1001
        const val REQUEST_TYPE_CHECK_BIND: Int = 1002
        const val REQUEST_TYPE_BIND: Int = 1003

        /**
         * Builds a new manager on every call, so nothing is shared between callers; each instance
         * also adds its own WeChat event subscription in init.
         */
        fun getInstance(activity: BaseJianShuActivity?): BindSnsAccountManager {
            return BindSnsAccountManager(activity)
        }

        /**
         * Maps null to "" and returns any other string unchanged; for example null gives "", ""
         * gives "", and "abc" gives "abc".
         */
        private fun checkNull(notSureString: String?) = when (!notSureString.isNullOrEmpty()) {
            true -> notSureString
            else -> null
        } ?: ""

        /**
         * Every field goes through checkNull, so any argument left out is sent as an empty string
         * rather than null.
         */
        fun toBindAccountModel(providerParam: String?,
                               uidParam: String?,
                               accessToken: String?,
                               expressAt: String?,
                               authorizeCode: String?,
                               targetUserId: String?,
                               tokenNum: String?): BindSocialAccountRequestModel {
            return BindSocialAccountRequestModel().apply {
                provider = checkNull(providerParam)
                uid = checkNull(uidParam)
                access_token = checkNull(accessToken)
                expires_at = checkNull(expressAt)
                authorize_code = checkNull(authorizeCode)
                target_user_id = checkNull(targetUserId)
                token = checkNull(tokenNum)
            }
        }

        /**
         * Builds the subclass that the REQUEST_TYPE_CHECK_BIND branch casts to, so check requests
         * must use this builder and not toBindAccountModel.
         */
        fun toCheckBindAccountModel(providerParam: String?,
                               uidParam: String?,
                               accessToken: String?,
                               expressAt: String?,
                               authorizeCode: String?,
                               targetUserId: String?,
                               tokenNum: String?): BindSocialAccountRequestModel {
            return CheckBindSocialAccountRequestModel().apply {
                provider = checkNull(providerParam)
                uid = checkNull(uidParam)
                access_token = checkNull(accessToken)
                expires_at = checkNull(expressAt)
                authorize_code = checkNull(authorizeCode)
                target_user_id = checkNull(targetUserId)
                token = checkNull(tokenNum)
                // can_transfer_to_user is false only for "wechat"; for example "qq_connect" or
                // "weibo" gives true.
                can_transfer_to_user = !TextUtils.equals("wechat", provider)
            }
        }

    }

    /**
     * The sign sent with the latest bindWeChat request; incoming WeChat events are forwarded only
     * when the helper's current sign source equals it.
     */
    private var mWechatLoginActivityEventSign : String? = ""

    /**
     * Stays true until the first bindWeChat call registers the activity-level subscription, so
     * that subscription is added only once.
     */
    private var notRegisterWechatEven: Boolean = true

    /**
     * Replaced on every bindWeChat call, so only the most recent caller receives WeChat events.
     */
    private var mOnWechatCallBack: ((WechatAuthEvent?) -> Unit)? = null

    // 豆瓣登录成功回调
    var mDoubanCallBackListener: (String?, String?) -> Unit = { key: String?, pwd: String? -> Unit }

    /**
     * Created lazily by registerRxBusEvent; cleared and set to null by destroy.
     */
    private var mObservables: CompositeDisposable? = null

    /**
     * The Tencent instance from the last bindQQ call that created one.
     */
    private var mTencent: Tencent? = null

    // QQ登录
    private var mBindQQListener: BindQQListener? = null

    // 微博登录
    private var mWeiboHandler: SsoHandler? = null

    /**
     * Kept together with mWeiboHandler so the Weibo result delivered through processActivityResult
     * reaches this listener.
     */
    private var mWeiboAuthListener: WeiboAuthListener? = null

    // 本次请求是否需要立即绑定
    private var isFastBindRequest = false

    /**
     * Subscribes through this manager's own registerRxBusEvent, so destroy disposes this consumer,
     * unlike the activity-level one in bindWeChat.
     */
    init {
        registerRxBusEvent(WechatAuthEvent::class.java, object: SafeConsumer<WechatAuthEvent>(){
            override fun consume(event: WechatAuthEvent?) {
                // Reacts only to auth results whose sign source is bindSnsManagerPage, the sign
                // that bindSNSAccountInstantly sends; login flows that use other signs are ignored
                // here.
                if (WechatAuthHelper.bindSnsManagerPage == WechatAuthHelper.getSignSource()) {
                    // A code equal to "wechat_cancel", ignoring case, means the user cancelled, so
                    // no bind request is sent.
                    if (event != null && !event.code.equals("wechat_cancel", true)) {
                        // When the flag is set, the code came from the one-click rebind dialog:
                        // the fast-click listeners receive the result and the "弹窗" page tag turns
                        // on analytics.
                        if (isFastBindRequest) {
                            requestBindSocialAccount(
                                    toBindAccountModel("wechat", null, null, null, event.code, null, null),
                                    REQUEST_TYPE_BIND, mFastClickSuccessListener, mFastClickFailListener, mFastClickCompelteListener, "弹窗")
                            // Cleared after use, so a later WeChat result with the same sign takes
                            // the plain branch.
                            isFastBindRequest = false
                        } else {
                            // Uses no-op listeners and the overload with an empty pageFrom, so no
                            // bind analytics event is sent.
                            requestBindSocialAccount(
                                    toBindAccountModel("wechat", null, null, null, event.code, null, null),
                                    REQUEST_TYPE_BIND, {}, { _, _ -> }, {})
                        }
                    }
                }

            }
        })
    }

    /**
     * 直接绑定第三方账号
     */
    private fun bindSNSAccountInstantly(provider: String?) {
        // Starts a new authorization for the provider whose account was reported as occupied; any
        // provider other than these three does nothing.
        when (provider) {
            "wechat" -> {
                // No dialog is passed; the code comes back asynchronously through the consumer in
                // init, which still needs isFastBindRequest to be true.
                WechatAuthHelper().sendAuthRequest(activity, null, WechatAuthHelper.bindSnsManagerPage)
            }
            "qq_connect" -> {
                bindQQ(
                        {
                            // bindQQ passes the access token first and the openid second, so this
                            // lambda's uid holds the token. The model therefore gets the openid as
                            // uid and the token as access_token.
                            uid: String?, token: String? ->
                            requestBindSocialAccount(
                                    toBindAccountModel("qq_connect", token, uid, null, null, null, null),
                                    REQUEST_TYPE_BIND, mFastClickSuccessListener, mFastClickFailListener, mFastClickCompelteListener, "弹窗")
                        }
                )
                // QQ and Weibo capture the fast-click listeners directly in their callbacks and do
                // not read the flag, so it is reset as soon as authorization starts.
                isFastBindRequest = false
            }
            "weibo" -> {
                bindWeiBo(
                        {
                            accessTokenObj: Oauth2AccessToken ->
                            requestBindSocialAccount(
                                    toBindAccountModel("weibo", accessTokenObj.uid, accessTokenObj.token, accessTokenObj.expiresTime.toString(), null, null, null),
                                    REQUEST_TYPE_BIND, mFastClickSuccessListener, mFastClickFailListener, mFastClickCompelteListener, "弹窗")
                        }
                )
                isFastBindRequest = false
            }
        }
    }

    /**
     * Display name used in dialog titles and as the origin value in tracking; any unknown
     * provider, null included, gives "SNS".
     */
    fun getProviderName(provider: String?): String {
        return when (provider) {
            "qq_connect" -> "QQ"
            "wechat" -> "微信"
            "weibo" -> "微博"
            "douban" -> "豆瓣"
            else -> "SNS"
        }
    }

    /**
     * 立即绑定点击成功
     */
    public var mFastClickSuccessListener : ((Accesses?) -> Unit) = {  }

    /**
     * 立即绑定点击失败
     */
    public var mFastClickFailListener : ((Int, String?) -> Unit) = { _,_ -> }

    /**
     * 立即绑定点击完成
     */
    public var mFastClickCompelteListener : (()->Unit) = {  }

    /**
     * 显示绑定错误弹窗帮助使用者绑定
     */
    private fun showBindHelperDialog(requestModel: BindSocialAccountRequestModel?, errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
        // Sends "bind_account_occupy" with the provider display name as origin and the given
        // result label.
        val sendBindAnalysisEvent = {origin : String?, result : String? ->
            activity?.also {
                EventTracker.trackEvent(it, "bind_account_occupy", EventTracker.keysOf("origin", "result"), EventTracker.valuesOf(origin, result))
            }
        }
        activity?.also {
            val providerName = getProviderName(requestModel?.provider)
            // 210 offers one-click rebinding, 211 offers a two-step flow through
            // BindStatusActivity, and any other code only records a tracking event.
            when (errorCode) {
                /**
                 * 三方账号已经占用了，直接帮助绑定
                 */
                210 -> {
                    DialogUtils.showConfirmDialog(it, "${providerName}账号被占用", errorMsg, "一键绑定",
                            object : DialogUtils.PositiveCallback {
                                override fun onPositiveClicked() {
                                    // Must be set before bindSNSAccountInstantly, because the
                                    // WeChat result arrives later through the init consumer and is
                                    // read there.
                                    isFastBindRequest = true
                                    bindSNSAccountInstantly(requestModel?.provider)
                                }

                            },
                            object : DialogUtils.NegativeCallback {
                                override fun onNegativeCallback() {
                                    // Declining only dismisses the progress indicator; nothing
                                    // else is sent.
                                    it.dismissLargeProgress()
                                }
                            })
                    sendBindAnalysisEvent(providerName, "触发引导一键换绑")
                }
                /**
                 * 三方账号被占用了，帮助使用者进行二步换绑
                 */
                211 -> {
                    // The dialog appears only when the first error entry carries data, but the
                    // tracking event below is sent either way.
                    errorList?.get(0)?.data?.also { data ->
                        DialogUtils.showConfirmDialog(it, "${providerName}账号被占用", errorMsg, "立即解绑",
                                object : DialogUtils.PositiveCallback {
                                    override fun onPositiveClicked() {
                                        // Hands the server-provided data and provider to
                                        // BindStatusActivity, which carries on the
                                        // unbind-then-bind steps.
                                        BindStatusActivity.launch(activity, data, requestModel?.provider)
                                        EventTracker.trackEvent(activity, "click_bind_account _occupy_next", EventTracker.keysOf("origin"),
                                                EventTracker.valuesOf(getProviderName(requestModel?.provider)))
                                    }

                                },
                                object : DialogUtils.NegativeCallback {
                                    override fun onNegativeCallback() {
                                        activity?.dismissLargeProgress()
                                    }
                                })
                    }
                    sendBindAnalysisEvent(providerName, "触发引导两步换绑")
                }
                else -> sendBindAnalysisEvent(providerName, "其他")
            }
        }
    }

    /**
     * CompositeDisposable.clear disposes every subscription it holds; setting the field to null
     * makes the next registerRxBusEvent create a new container.
     */
    private fun unRegisterRxBusEvent() {
        mObservables?.clear()
        mObservables = null
    }

    /**
     * Shows progress, creates a Tencent client and returns it, or returns null when creation
     * fails. The listener is stored so processActivityResult can deliver the login result to it.
     */
    fun bindQQ(extraActionWhenComplete: (String? , String?) -> Unit): Tencent? {
        activity?.showLargeProgress()
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                activity?.applicationContext)
        if (mTencent != null) {
            mBindQQListener = BindQQListener(activity, extraActionWhenComplete)
            // Login starts only when there is no valid session; with a valid session the stored
            // token and openid are passed to extraActionWhenComplete.
            if (!mTencent.isSessionValid) {
                mTencent.login(activity, "get_user_info", mBindQQListener)
            } else {
                extraActionWhenComplete(mTencent.accessToken, mTencent.openId)
            }
            // Stored only when creation succeeded; a failed creation leaves the previous instance
            // in place.
            this.mTencent = mTencent
        }
        return mTencent
    }

    /**
     * The progress dialog is passed to the helper along with the sign. The request itself is sent
     * with the application context, not the activity.
     */
    fun bindWeChat(onWechatCallBack : (WechatAuthEvent?) -> Unit, wechatLoginSign : String?) {
        activity?.also {
            val dialog = it.showLargeProgress()
            // The activity-level subscription is added once per manager; later calls only replace
            // the sign and callback. It is registered on the activity, not in mObservables, so
            // destroy() does not dispose it.
            mOnWechatCallBack = onWechatCallBack
            if (notRegisterWechatEven) {
                it.registerRxBusEvent(WechatAuthEvent::class.java, object : SafeConsumer<WechatAuthEvent>() {
                    override fun consume(event: WechatAuthEvent?) {
                        // Filters by the sign set at the latest call, so events for other WeChat
                        // requests are not passed to mOnWechatCallBack.
                        if (mWechatLoginActivityEventSign == WechatAuthHelper.getSignSource()) {
                            mOnWechatCallBack?.invoke(event)
                        }
                    }
                })
                notRegisterWechatEven = false
            }
            // The sign is updated before the auth request is sent, so the reply is compared
            // against this request's sign.
            mWechatLoginActivityEventSign = wechatLoginSign
            WechatAuthHelper().sendAuthRequest(AppContext.getContext(), dialog, wechatLoginSign)
        }
    }

    /**
     * Shows progress and starts Weibo SSO authorization with the listed scopes. The handler is
     * kept so processActivityResult can pass the SSO result back to it.
     */
    fun bindWeiBo(extraActionWhenComplete: (Oauth2AccessToken) -> Unit) {
        activity?.showLargeProgress()
        val mWeiboAuthInfo = AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write")
        val mWeiboHandler = SsoHandler(activity, mWeiboAuthInfo)

        mWeiboAuthListener = BindWeiBoAuthorListener(
                activity, extraActionWhenComplete)
        // The token reaches extraActionWhenComplete only through
        // BindWeiBoAuthorListener.onComplete, and only when it is valid.
        mWeiboHandler.authorizeClientSso(mWeiboAuthListener)
        this.mWeiboHandler = mWeiboHandler
    }

    /**
     * Disposes the manager-level subscriptions and drops the activity. The QQ and Weibo listeners
     * keep their own activity references.
     */
    fun destroy() {
        unRegisterRxBusEvent()
        activity = null
    }

    /**
     * Must be called from the host's onActivityResult. Codes 2004 and 2002 are handled only on
     * RESULT_OK; the Weibo and QQ SDK forwarding below runs for every result.
     */
    fun processActivityResult(requestCode: Int,
                              resultCode: Int,
                              data: Intent?,
                              successListener: (Accesses?) -> Unit,
                              failListener: (Int, String?) -> Unit,
                              completeListener: () -> Unit) {

        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                // Douban returns its two values as the KEY_ID and KEY_DATA extras, which go
                // straight to mDoubanCallBackListener.
                2004 -> {
                    if (data != null) {
                        val key = data.getStringExtra("KEY_ID")
                        val pwd = data.getStringExtra("KEY_DATA")
                        mDoubanCallBackListener(key, pwd)
                    }
                }
                2002 -> {
                    if (data != null) {
                        val options: String? = data.getStringExtra("KEY_ID")
                        val accessToken: String? = data.getStringExtra("KEY_DATA")
                        // QQ results under 2002 use the force-bind endpoint and the caller's
                        // listeners, with KEY_ID as uid and KEY_DATA as access token.
                        requestBindSocialAccount(toBindAccountModel("qq_connect", options, accessToken, null, null, null, null),
                                REQUEST_TYPE_FORCE_BIND, successListener, failListener, completeListener)
                    }
                }
            }
        }

        // Each SDK decides whether the request code is its own; either call is skipped when that
        // flow was never started.
        mWeiboHandler?.authorizeCallBack(requestCode, resultCode, data)
        mBindQQListener?.also {
            Tencent.onActivityResultData(requestCode, resultCode, data, it)
        }

    }

    /**
     * Creates the container on demand, so subscriptions registered after destroy are still
     * tracked.
     */
    fun <T : Any> registerRxBusEvent(clazz: Class<T>, consumer : SafeConsumer<in T>) {
        val disposable : Disposable = EventBus.getInstance().subscribeByType(clazz, consumer)
        mObservables = mObservables ?: CompositeDisposable()
        mObservables?.add(disposable)
    }

    /**
     * Passes an empty pageFrom, so the result is not tracked.
     */
    fun requestBindSocialAccount(requestModel: BindSocialAccountRequestModel?,
                                 requestType: Int,
                                 successListener: (Accesses?) -> Unit,
                                 failListener: (Int, String?) -> Unit,
                                 completeListener: () -> Unit) {
        requestBindSocialAccount(requestModel, requestType, successListener, failListener, completeListener, "")
    }

    /**
     * A separate WeChat endpoint. Unlike requestBindSocialAccount, it shows no progress, no helper
     * dialog and sends no tracking event; the request ends with the activity through
     * bindUntilDestroy.
     */
    fun requestChangeWechatBindAccount(requestModel: BindSocialAccountRequestModel?,
                                       successListener: (Accesses?) -> Unit,
                                       failListener: (Int, String?) -> Unit,
                                       completeListener: () -> Unit) {
        HttpClientManager.getApiService().changeWechatBindAccount(requestModel)
                .compose(HttpClientManager.wrapResponse())
                .compose(activity?.bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<Accesses>() {
                    override fun onSuccess(t: Accesses?) {
                        successListener(t)
                        completeListener()
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        failListener(errorCode, errorMsg)
                        completeListener()
                    }
                })
    }

    /**
     * Shows progress, then sends the model to the endpoint chosen by requestType. Success calls
     * successListener, then completeListener; failure calls failListener, then completeListener.
     * Either way the result is tracked when pageFrom is not empty.
     */
    fun requestBindSocialAccount(requestModel: BindSocialAccountRequestModel?,
                                 requestType: Int,
                                 successListener: (Accesses?) -> Unit,
                                 failListener: (Int, String?) -> Unit,
                                 completeListener: () -> Unit,
                                 pageFrom : String?) {

        val sendBindAnalysisEvent = {
            isSuccess : Boolean ->
            activity?.also {
                // An empty or null pageFrom turns off the "click_unbind_then_bind" event.
                if (!TextUtils.isEmpty(pageFrom)) {
                    EventTracker.trackEvent(it, "click_unbind_then_bind", EventTracker.keysOf("origin", "result", "page_from"),
                            EventTracker.valuesOf(getProviderName(requestModel?.provider), if(isSuccess) "成功" else "失败", pageFrom))
                }
            }
        }

        /**
         * http请求回调
         */
        val httpResponseCallBack = object : BaseResponseObserver<Accesses>() {
            override fun onSuccess(accesses: Accesses?) {
                successListener(accesses)
                completeListener()
                sendBindAnalysisEvent(true)
            }

            override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                // The base observer handles the error first; then the 210 or 211 helper dialog is
                // shown before the caller's fail and complete listeners run.
                super.onError(errorCode, errorMsg, errorList)
                showBindHelperDialog(requestModel, errorCode, errorMsg, errorList)
                failListener(errorCode, errorMsg)
                completeListener()
                sendBindAnalysisEvent(false)
            }
        }

        // Progress is shown before the type is checked; any requestType other than the three
        // constants sends no request and calls no listener.
        activity?.showLargeProgress()
        when (requestType) {
            REQUEST_TYPE_FORCE_BIND -> {
                HttpClientManager.getApiService().forceBindSocialAccount(requestModel)
                        .compose(HttpClientManager.wrapResponse())
                        .compose(activity?.bindUntilDestroy())
                        .subscribe(httpResponseCallBack)
            }
            REQUEST_TYPE_CHECK_BIND -> {
                // The cast requires a CheckBindSocialAccountRequestModel, which
                // toCheckBindAccountModel returns.
                HttpClientManager.getApiService().checkBindSocialAccount(requestModel as CheckBindSocialAccountRequestModel)
                        .compose(HttpClientManager.wrapResponse())
                        .compose(activity?.bindUntilDestroy())
                        .subscribe(httpResponseCallBack)
            }
            REQUEST_TYPE_BIND -> {
                HttpClientManager.getApiService().bindSocialAccount(requestModel)
                        .compose(HttpClientManager.wrapResponse())
                        .compose(activity?.bindUntilDestroy())
                        .subscribe(httpResponseCallBack)
            }
        }

    }

    //----------------------------QQ----------------------------------
    class BindQQListener(var context: Context?, var extraActionWhenComplete: (String? , String?) -> Unit) : IUiListener {
        /**
         * Forwards the QQ access token and openid to extraActionWhenComplete; nothing happens when
         * the context has been dropped or the response is null.
         */
        override fun onComplete(response: Any?) {
            context?.also {
                if (response != null) {
                    // The cast assumes the Tencent SDK returns a JSONObject for a login result.
                    val jsonResponse: JSONObject = response as JSONObject
                    try {
                        // org.json getString throws when a key is missing, which goes to the catch
                        // below, and then the callback is not called.
                        val accessToken = jsonResponse.getString("access_token")
                        val openID = jsonResponse.getString("openid")
                        if (accessToken == null || openID == null) {
                            SafeToast.showResId(it, R.string.load_error)
                        }
                        extraActionWhenComplete(accessToken, openID)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }
        }

        override fun onError(e: UiError?) {
        }

        /**
         * Dismisses progress only when the context is a BaseJianShuActivity.
         */
        override fun onCancel() {
            (context as? BaseJianShuActivity)?.dismissLargeProgress()
        }

    }


    //----------------------------微博----------------------------------
    class BindWeiBoAuthorListener(var activity : BaseJianShuActivity?, var extraActionWhenComplete : (Oauth2AccessToken) -> Unit) : WeiboAuthListener {

        /**
         * Dismisses progress and shows the auth-cancelled message.
         */
        override fun onCancel() {
            activity?.also {
                it.dismissLargeProgress()
                SafeToast.showResId(it, R.string.auth_cancle)
            }
        }

        /**
         * Progress is dismissed first. Only a parsed and still valid token is stored in
         * WeiboTokenStore and passed on; an invalid or missing token ends the flow silently.
         */
        override fun onComplete(values: Bundle?) {
            activity?.also {
                it.dismissLargeProgress()
                if (values != null) {
                    val accesstoken = Oauth2AccessToken.parseAccessToken(values)
                    if (accesstoken != null && accesstoken.isSessionValid) {
                        WeiboTokenStore.saveToken(it.applicationContext, accesstoken)
                        extraActionWhenComplete(accesstoken)
                    }
                }
            }
        }

        /**
         * Dismisses progress and shows the auth-error message; no callback is called.
         */
        override fun onWeiboException(e: WeiboException?) {
            activity?.also {
                it.dismissLargeProgress()
                SafeToast.showResId(it, R.string.auth_error)
            }
        }

    }


}
