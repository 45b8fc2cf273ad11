/*
 * Drives sign-in for a login screen along several routes: account and password behind a Geetest
 * captcha, SMS code, an overseas SMS form that also reports app and device details, and
 * third-party authorization through QQ, WeChat and Weibo. Every sign-in request here passes its
 * user to loginSuccess, which closes the screen and hands the user to LoginManager after a short
 * delay. The third-party routes turn an SDK token into a map of provider, token and uid fields and
 * send it through getLoginUserInfo. QQ and Weibo rely on the host activity forwarding its results
 * to onQQLoginResult and onWeiboLoginResult, and WeChat's outcome arrives as an auth code in
 * onWechatLoginResult. QQ tokens reach mHandler as a Message before the profile lookup and
 * sign-in.
 */
package com.obrovan.wireless.login.features.login.presenter

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.JsonUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.FurtherVerifyErrorModel
import com.sybevik.jianshu.core.http.models.GeetestReqModel
import com.sybevik.jianshu.core.http.models.GetMobilePhoneCodeRequestModel
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.jslogin.R
import com.obrovan.wireless.login.LoginManager
import com.obrovan.wireless.login.features.bind.BindPhoneManager
import com.obrovan.wireless.login.features.login.contract.LoginContractV2
import com.obrovan.wireless.login.widget.geetest.GeetestWrapper
import com.sina.weibo.sdk.auth.AuthInfo
import com.sina.weibo.sdk.auth.Oauth2AccessToken
import com.sina.weibo.sdk.auth.WeiboAuthListener
import com.sina.weibo.sdk.auth.sso.SsoHandler
import com.sina.weibo.sdk.exception.WeiboException
import com.tencent.connect.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import haruki.jianshu.com.jsshare.weibo.WeiboTokenStore
import haruki.jianshu.com.jsshare.wechat.shareinstance.WechatShareInstance
import jianshu.foundation.AppState
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.util.ChannelUtil
import jianshu.foundation.util.DeviceInfoUtil
import jianshu.foundation.util.DeviceUuidFactory
import jianshu.foundation.util.SettingsPrefs
import jianshu.foundation.util.ThreadUtil
import org.json.JSONObject
import java.lang.ref.WeakReference

class LoginPresenterV2(view: LoginContractV2.View) : LoginContractV2.Presenter {

    var view: LoginContractV2.View = view

    /**
     * Weak holder of the view's context, read only once here to seed mContext.
     */
    private var weakReference: WeakReference<Context>? = WeakReference<Context>(view.getContext())

    /**
     * Captured once at construction and used for the toasts and bus post in the account-login
     * error path.
     */
    var mContext: Context? = weakReference?.get()

    /**
     * Construction assumes the view's context is a BaseJianShuActivity; a non-null context of any
     * other type makes this cast throw.
     */
    private var mBindPhoneManager: BindPhoneManager? = BindPhoneManager(mContext as BaseJianShuActivity?)


    /**
     * The sign-in request is sent only after the captcha succeeds, so nothing reaches the server
     * while the captcha is open or abandoned.
     */
    override fun loginByAccount(account: String, password: String) {
        // Shows the geetest captcha and hands the result to the listener on success
        fun verifyGeetest(onGeetestSuccessListener: (GeetestReqModel) -> Unit) {
            // The view itself is cast to Context, so the view implementation must be a Context. A
            // null captcha result is dropped, and no dialog or request follows.
            GeetestWrapper.create(view as Context).apply {
                setListener(object : GeetestWrapper.WrapperCallback {
                    override fun onGeetestWrapperResult(geetestReqModel: GeetestReqModel?) {
                        if (geetestReqModel != null) {
                            onGeetestSuccessListener(geetestReqModel)
                        }
                    }

                    override fun onStartGeetest() {
                    }
                })
                startVerification()
            }
        }

        // Saved before the captcha runs, so the account is remembered even if the captcha is
        // abandoned or sign-in fails.
        SettingsPrefs.setString2("last_login_account", account)

        // The progress dialog appears only after the captcha passes, so cancelling the captcha
        // leaves no dialog to dismiss.
        verifyGeetest { geetest ->
            view.showProgressDialog()
            val model = SendAccountWithGeetestReqModel()
            model.password = password
            model.sign_in_name = account
            model.geetest = geetest

            // The request is composed with the view context's bindUntilDestroy and then
            // HttpClientManager.wrapResponse, and BaseResponseObserver splits the outcome into
            // onSuccess and onError.
            HttpClientManager.getApiService()
                    .signIn(model)
                    .compose(view.getContext().bindUntilDestroy())
                    .compose(HttpClientManager.wrapResponse())
                    .subscribe(object : BaseResponseObserver<UserRB>() {
                        override fun onSuccess(user: UserRB?) {
                            // Accounts accepted by DeviceUiUtils.isNumeric are labelled with the
                            // phone channel, all others with the email channel; the same rule
                            // picks the label passed on the bus below.
                            val channel = if (DeviceUiUtils.isNumeric(account)) "手机" else "邮箱"
                            loginSuccess(user, channel)
                        }

                        override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                            // Only code 1102 takes this path: the message is toasted, the first
                            // error's data is parsed as FurtherVerifyErrorModel and posted to
                            // "mainApps/furtherVerify" with the channel label. When errorList is
                            // non-null it must hold at least one entry. Every other code goes to
                            // the base handler.
                            if (errorCode == 1102) {
                                SafeToast.showShort(mContext, errorMsg)
                                errorList?.get(0)?.data?.let {
                                    var furtherVerifyErrorModel = JsonUtils.fromJson3(it, FurtherVerifyErrorModel::class.java)
                                    var resource = if (DeviceUiUtils.isNumeric(account)) "手机" else "邮箱"
                                    BusinessBus.post(mContext, "mainApps/furtherVerify", furtherVerifyErrorModel, resource)
                                }
                            } else {
                                super.onError(errorCode, errorMsg, errorList)
                            }
                            // Runs after both branches, so the dialog closes whatever the error
                            // code.
                            view.dismissProgressDialog()
                        }

                    })
        }
    }

    /**
     * Unlike loginByAccount, the phone number is stored as the last account only after a
     * successful sign-in.
     */
    override fun loginBySmsCode(phoneNum: String, vCode: String) {
        view.showProgressDialog()

        HttpClientManager.getApiService()
                .loginBySmsCode(phoneNum, vCode)
                .compose(view.getContext().bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<UserRB>() {
                    override fun onSuccess(user: UserRB?) {
                        SettingsPrefs.setString2("last_login_account", phoneNum)
                        loginSuccess(user, "手机")
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        view.dismissProgressDialog()
                    }
                })
    }

    override fun loginBySmsCodeForOverseas(phoneNum: String, code: String, countryCode: String?) {
        view.showProgressDialog()
        // LinkedHashMap keeps the form fields in the order they are put.
        var param = LinkedHashMap<String, String>();
        // 上报app信息
        val appName = DeviceInfoUtil.getAppName()
        param.put("app[name]", appName)
        param.put("app[version]", "${DeviceInfoUtil.getAppVersion()}")
        // 上报设备信息
        param.put("device[os]", "android")
        // SDK_INT is the numeric API level, sent as a string.
        param.put("device[os_version]", "${Build.VERSION.SDK_INT}")
        param.put("device[guid]", DeviceUuidFactory.getDeviceUID())
        param.put("device[brand]", Build.BRAND)
        param.put("device[model]", Build.MODEL)
        param.put("device[resolution_width]", "${DeviceInfoUtil.getScreenWidth()}")
        param.put("device[resolution_height]", "${DeviceInfoUtil.getScreenHeight()}")
        param.put("device[cpu_arch]", Build.CPU_ABI)

        param.put("mobile_number", phoneNum)
        param.put("code", code)
        // A null country code falls back to "CN".
        param.put("country_iso_code", countryCode ?: "CN")

        HttpClientManager.getApiService()
                .signInWithSmsCodeForm(param)
                .compose(view.getContext().bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<UserRB>() {
                    override fun onSuccess(user: UserRB?) {
                        SettingsPrefs.setString2("last_login_account", phoneNum)
                        loginSuccess(user, "手机")
                    }

                    // Errors here skip the base observer handling and always show the single
                    // load_error toast, whatever the code or message.
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        view.dismissProgressDialog()
                        SafeToast.showResId(view.getContext(), R.string.load_error)
                    }

                })
    }

    /**
     * When the QQ session is already valid nothing happens: no dialog, no request. The outcome
     * comes back to QQUiListener once the activity result is forwarded through onQQLoginResult.
     */
    override fun loginByQQ() {
        if (!mTencent.isSessionValid) {
            view.showProgressDialog()
            mTencent.login(view.getContext(), QQ_API_GET_USER_INFO, QQUiListener(view, mHandler))

        }
    }

    /**
     * Holds the view and handler only through weak references; once either is collected, the
     * callbacks skip the work that needs it.
     */
    class QQUiListener(view: LoginContractV2.View, handler: Handler) : IUiListener {

        private val contextWeakReference = WeakReference(view)

        private val handleWeakReference = WeakReference(handler)

        /**
         * A null response closes the dialog with a failure toast. A non-null response that is not
         * a JSONObject is ignored.
         */
        override fun onComplete(response: Any?) {
            if (response == null) {
                contextWeakReference.get()?.dismissProgressDialog()
                SafeToast.showResId(contextWeakReference.get()?.getContext(), R.string.login_fail_user_is_null)
                return
            }
            if (response is JSONObject) {
                response.run {
                    // org.json's getString throws JSONException when a key is absent, so all three
                    // fields must be present.
                    val accessToken = getString("access_token")
                    val openid = getString("openid")
                    val expiresIn = getString("expires_in")

                    // The QQ openid is sent as uid. mHandler later reads uid, access_token and
                    // expires_in from this map and adds profile fields to it.
                    val values = mutableMapOf(
                            "access_token" to accessToken,
                            "uid" to openid,
                            KEY_PROVIDER to PROVIDER_QQ,
                            "expires_in" to expiresIn)

                    // The map travels to mHandler, which handles it on the looper of the thread
                    // that built the presenter.
                    val msg = Message()
                    msg.obj = values
                    handleWeakReference.get()?.sendMessage(msg)
                }
            }
        }


        override fun onCancel() {
            contextWeakReference.get()?.dismissProgressDialog()
        }

        /**
         * The dialog is always dismissed; the toast shows only when the SDK supplies an error
         * message.
         */
        override fun onError(e: UiError?) {
            contextWeakReference.get()?.dismissProgressDialog()
            if (e?.errorMessage != null)
                SafeToast.showShort(contextWeakReference.get()?.getContext(), e.errorMessage)
        }
    }

    /**
     * When the network check fails the method does nothing. Otherwise the auth code arrives later
     * through onWechatLoginResult.
     */
    override fun loginByWechat() {
        if (WechatShareInstance.getInstance(view.getContext()).isNetWorkEnvironmentEnable()) {
            view.showProgressDialog()
            // The app is registered on every attempt, just before the auth request is sent.
            wechatApi.registerApp("YOUR_WECHAT_APP_ID")

            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "com.obrovan.haruki"
            wechatApi.sendReq(req)
        }
    }

    override fun loginByWeibo() {
        view.showProgressDialog()
        // The SsoHandler is built once and reused; onWeiboLoginResult forwards results only to an
        // existing handler, so results arriving before the first loginByWeibo are dropped.
        if (weiboHandler == null) {
            weiboHandler = SsoHandler(view.getContext(), AuthInfo(view.getContext(), "YOUR_WEIBO_APP_KEY", "http://api.weibo.com/oauth2/default.html",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"))
        }
        // Cancellation and every failure path close the dialog, toast, and finish the login
        // activity.
        weiboHandler?.authorize(object : WeiboAuthListener {
            override fun onCancel() {
                view.dismissProgressDialog()
                SafeToast.showResId(view.getContext(), R.string.authorize_cancel)
                view.finishHarukiOneLoginActivity()
            }

            override fun onComplete(values: Bundle?) {
                // A null bundle and an invalid session both go through onWeiboException(null).
                if (values == null) {
                    onWeiboException(null)
                } else {
                    val accessToken = Oauth2AccessToken.parseAccessToken(values)
                    if (accessToken.isSessionValid) {
                        SafeToast.showResId(view.getContext(), R.string.authorize_success)
                        // 保存微博access token
                        WeiboTokenStore.saveToken(view.getContext(), accessToken)

                        // Weibo sends expires_at from expiresTime, where QQ sends expires_in.
                        val valuesMap = mutableMapOf<String, String>(
                                "access_token" to accessToken.token,
                                "uid" to accessToken.uid,
                                KEY_PROVIDER to PROVIDER_WEIBO,
                                "expires_at" to accessToken.expiresTime.toString()
                        )
                        getLoginUserInfo(valuesMap, "微博")
                    } else {
                        onWeiboException(null)
                    }
                }
            }

            override fun onWeiboException(e: WeiboException?) {
                view.dismissProgressDialog()
                SafeToast.showResId(view.getContext(), R.string.authorize_error)
                view.finishHarukiOneLoginActivity()
            }

        })
    }

    /**
     * Of the four callbacks, the second reports its value to onObtainCodeSuccess and the third
     * passes its error message to onObtainCodeError; the first and fourth do nothing. Nothing runs
     * when mBindPhoneManager is null.
     */
    override fun obtainSmsCode(request: GetMobilePhoneCodeRequestModel) {
        mBindPhoneManager?.verifyPhoneNum(BindPhoneManager.toGeetestPhoneVerifyModel(request.mobile_number, request.country_iso_code,
                request.force_user_exist, request.force_user_nonexist, "sms"), {

        }, {
            this.view.onObtainCodeSuccess(it)
            null
        }, { _, errorMsg ->
            this.view.onObtainCodeError(errorMsg)
            null
        }, {
            null
        }, 2002)
    }

    override fun onQQLoginResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A null listener is passed, so no new listener is attached here.
        Tencent.onActivityResultData(requestCode, resultCode, data, null)
    }

    override fun onWechatLoginResult(authCode: String?) {
        // The "wechat_cancel" code only closes the dialog and sends no request.
        if ("wechat_cancel" == authCode) {
            view.dismissProgressDialog()
            return
        }
        var param = LinkedHashMap<String, String>();
        param.put(KEY_PROVIDER, PROVIDER_WECHAT)

        // A null auth code still leads to a sign-in request, just without authorize_code.
        if (authCode != null) {
            param.put("authorize_code", authCode)
        }
        val packageSource = ChannelUtil.getPckChannel()
        // package_source is sent only when a channel is known.
        if (packageSource != null) {
            param.put("package_source", packageSource)
        }
        getLoginUserInfo(param, "微信")
    }

    override fun onWeiboLoginResult(requestCode: Int, resultCode: Int, data: Intent?) {
        weiboHandler?.authorizeCallBack(requestCode, resultCode, data)
    }


    /**
     * Shared by the QQ, WeChat and Weibo routes. On error it also finishes the login activity,
     * unlike the phone and account routes.
     */
    private fun getLoginUserInfo(userParams: Map<String, String>, channel: String) {
        HttpClientManager.getApiService()
                .signInWithSns(userParams)
                .compose(view.getContext().bindUntilDestroy())
                .compose(HttpClientManager.wrapResponse())
                .subscribe(object : BaseResponseObserver<UserRB>() {
                    override fun onSuccess(user: UserRB?) {
                        loginSuccess(user, channel)
                    }

                    override fun onError(errorCode: Int, errorMsg: String?, errorList: MutableList<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        view.dismissProgressDialog()
                        view.finishHarukiOneLoginActivity()
                    }
                })
    }

    private fun loginSuccess(user: UserRB?, channel: String) {
        view.dismissProgressDialog()
        // With a null user the dialog closes and a toast shows, but the screen stays open.
        if (user == null) {
            SafeToast.showResId(view.getContext(), R.string.login_fail_user_is_null)
            return
        }
        // The activity is finished first. The LoginManager call runs 50 ms later and still uses
        // view.getContext().
        view.finishActivity()

        ThreadUtil.postDelayed(Runnable {
            LoginManager.loginSucceed(view.getContext(), user, channel)
        }, 50)
    }

    /**
     * wechat
     */
    private val wechatApi: IWXAPI by lazy {
        // Created on first use with the view's context at that moment; the third argument turns
        // off the SDK's signature check.
        WXAPIFactory.createWXAPI(view.getContext(), null, false)
    }

    /**
     * qq
     */
    private val mTencent: Tencent by lazy {
        // Created lazily with the application-wide AppState context rather than the view's
        // context.
        Tencent.createInstance("YOUR_QQ_APP_ID", AppState.getContext())
    }

    /**
     * Receives the token map from QQUiListener, loads it into mTencent, fetches the QQ profile,
     * then signs in through getLoginUserInfo.
     */
    private val mHandler = Handler(Handler.Callback { msg ->
        val params = msg.obj as MutableMap<String, String>
        mTencent.openId = params["uid"]
        mTencent.setAccessToken(params["access_token"], params["expires_in"])
        UserInfo(view.getContext(), mTencent.qqToken).getUserInfo(object : IUiListener {
            override fun onComplete(response: Any?) {
                // A response that is not JSON still leads to sign-in, with only the token fields.
                // A JSON response must carry both nickname and figureurl_2, or getString throws.
                if (response is JSONObject) {
                    val userInfo = response
                    val nickname = userInfo.getString("nickname")
                    val avatar = userInfo.getString("figureurl_2")
                    // The nickname fills both username and name.
                    params["username"] = nickname
                    params["name"] = nickname
                    params["avatar"] = avatar
                }
                getLoginUserInfo(params, "QQ")
            }

            override fun onCancel() {
                view.dismissProgressDialog()
            }

            override fun onError(e: UiError?) {
                view.dismissProgressDialog()
                SafeToast.showResId(view.getContext(), R.string.login_fail_user_is_null)
            }
        })
        // Returning true marks the message as handled.
        return@Callback true
    })

    /**
     * Built on the first loginByWeibo and kept for later result forwarding.
     */
    private var weiboHandler: SsoHandler? = null

    /**
     * KEY_PROVIDER is the map key for one of the three provider values, which tells signInWithSns
     * which platform the token belongs to.
     */
    companion object {
        const val KEY_PROVIDER = "provider"
        const val PROVIDER_QQ = "qq_connect"
        const val PROVIDER_WECHAT = "wechat"
        const val PROVIDER_WEIBO = "weibo"
        const val QQ_API_GET_USER_INFO = "get_user_info"
    }

    /**
     * A true cbState skips the login. The WeChat and Weibo overloads below follow the same rule.
     */
    fun loginByQQ(cbState: Boolean) {
        if (!cbState) loginByQQ()
    }

    fun loginByWeibo(cbState: Boolean) {
        if (!cbState) loginByWeibo()
    }

    fun loginByWechat(cbState: Boolean) {
        if (!cbState) loginByWechat()
    }
}
