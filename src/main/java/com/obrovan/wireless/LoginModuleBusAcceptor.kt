/*
 * Routes login requests arriving over the business bus to login, QQ, phone-input or bind screens,
 * using the bizName string as the key and reading any extra arguments by position from the vararg
 * params. Only the synchronous business entry point acts; the async and URL entry points do
 * nothing, and doURLJob returns null. The test-login case runs GeetestWrapper verification, then
 * signs in over HTTP, and either finishes the activity or offers a dialog for error code 105.
 */
package com.obrovan.wireless

import android.app.Activity
import android.content.Context
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.rxjava.events.LoginEvent
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.GeetestReqModel
import com.sybevik.jianshu.core.http.models.SendAccountWithGeetestReqModel
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.jslogin.R
import com.obrovan.wireless.login.LoginManager
import com.obrovan.wireless.login.features.bind.activity.BindWeChatOrMobileActivity
import com.obrovan.wireless.login.features.login.LoginActivityV2
import com.sybevik.jianshu.ui.user.account.InputPhoneActivity
import com.sybevik.jianshu.ui.login.normal.QQAuthorizeActivity
import com.obrovan.wireless.login.widget.geetest.GeetestWrapper
import com.obrovan.wireless.tracker.EventTracker
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.bus.BusinessBusObject
import jianshu.foundation.event.EventBus

class LoginModuleBusAcceptor(host: String) : BusinessBusObject(host) {
    override fun doAsyncBusinessJob(
        context: Context?,
        bizName: String?,
        resultListener: AsyncCallResultListener?,
        vararg param: Any?
    ) {

    }

    override fun doAsyncURLJob(context: Context?, url: String?, resultListener: AsyncCallResultListener?) {

    }

    override fun doURLJob(context: Context?, url: String?): Any? {
        return null
    }

    /**
     * Each branch that opens a screen falls through to return null. An unknown or null bizName
     * matches no branch and also gets null.
     */
    override fun doBusinessJob(context: Context?, bizName: String?, vararg param: Any?): Any? {
        when (bizName) {
            "login/callLoginForWriteNote" -> {
                // This branch and the next do the same thing and cast context to Activity, so a
                // non-Activity or null context throws here.
                LoginActivityV2.start(context as Activity)
            }
            "login/callCommonLoginActivity" -> {
                LoginActivityV2.start(context as Activity)
            }
            "login/callCommonLoginActivityWithContext" -> {
                // Passes context uncast, unlike the two branches above.
                LoginActivityV2.start(context)
            }
            "login/callCommonLoginActivityForResult" -> {
                // The caller must put an Int request code first in param; a missing entry or
                // another type throws.
                val requestCode = param[0] as Int
                LoginActivityV2.startForResult(context as Activity, requestCode)
            }
            "login/call_for_bind_qq" -> {
                QQAuthorizeActivity.start(context as Activity)
            }

            "login/test_login_by_mail_or_tel" -> {
                // Expects the mail-or-phone string at param[0] and the password at param[1], both
                // non-null.
                val mailOrTel = param[0] as String
                val password = param[1] as String
                testLogin(context as Activity, mailOrTel, password)
            }

            "login/start_login" -> {
                LoginManager.instance().login(context)
            }

            "login/instanceOfLoginV2Activity" -> {
                // The only branch that returns a value: true when context is a LoginActivityV2,
                // and false otherwise, including for a null context.
                return context is LoginActivityV2
            }

            "login/callInputPhoneActivity" -> {
                val mPhone = param[0] as String
                InputPhoneActivity.startForRegister(context as Activity, null, mPhone)
            }

            "login/h5CallInputPhoneActivity" -> {
                val nickname = param[0] as String
                val slug = param[1] as String
                InputPhoneActivity.startFromH5(context as Activity, nickname, slug)
            }

            "login/callBindWeChatOrMobilActivity" -> {
                // Gets the foreground activity through a second bus call instead of using context;
                // if the lookup does not give an Activity, the request is dropped.
                val activity = BusinessBus.post(context, "mainApps/currentActivity") as? Activity
                if (activity != null) {
                    // Safe casts turn a non-String param into null instead of throwing, but a
                    // param array with fewer than two entries still throws.
                    val url = param[0] as? String
                    val showSkip = param[1] as? String
                    BindWeChatOrMobileActivity.callForResult(activity, url, showSkip)
                }
            }

            "login/callBindWeChatOrMobilActivityWithUserInfo" -> {
                val activity = BusinessBus.post(context, "mainApps/currentActivity") as? Activity
                if (activity != null) {
                    // The order is the reverse of the branch above: showSkip comes first here.
                    val showSkip = param[0] as? String
                    val userInfo = param[1] as? String
                    BindWeChatOrMobileActivity.callForResult2(activity, showSkip, userInfo)
                }
            }
        }
        return null
    }

    /**
     * Sign-in runs only after the verification callback delivers a non-null request model; a null
     * model ends the flow with no message.
     */
    private fun testLogin(activity: Activity, name: String, password: String) {
        val wrapper = GeetestWrapper.create(activity)
        wrapper.setListener(object : GeetestWrapper.WrapperCallback {
            override fun onStartGeetest() {
            }

            override fun onGeetestWrapperResult(reqModel: GeetestReqModel?) {
                if (reqModel != null) {
                    // A name made only of digits is tracked under the first channel label and
                    // anything else under the second; loginSucceed below repeats the same split.
                    if (DeviceUiUtils.isNumeric(name)) {
                        EventTracker.trackLoginChannel(activity, "手机")
                    } else {
                        EventTracker.trackLoginChannel(activity, "邮箱")
                    }

                    // activity must be a BaseJianShuActivity, or the cast in the first compose
                    // throws.
                    HttpClientManager.getApiService()
                        .signIn(
                            SendAccountWithGeetestReqModel().apply {
                                sign_in_name = name
                                this.password = password
                                geetest = reqModel
                            }
                        )
                        .compose((activity as BaseJianShuActivity).bindUntilDestroy())
                        .compose(HttpClientManager.wrapResponse())
                        .subscribe(object : BaseResponseObserver<UserRB>() {

                            override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                                // The default handling runs for every error; code 105 alone also
                                // shows a confirm dialog with an empty title.
                                super.onError(errorCode, errorMsg, errorList)
                                if (105 == errorCode) {
                                    DialogUtils.showConfirmDialog(
                                        activity,
                                        "",
                                        activity.getString(R.string.mobile_phone_login_to_register_tip),
                                        activity.getString(R.string.go_to_register),
                                        object : DialogUtils.PositiveCallback {
                                            override fun onPositiveClicked() {
                                                // Confirming posts a LoginEvent that carries the
                                                // same name and password; cancelling does nothing.
                                                EventBus.getInstance().post(LoginEvent(name, password))
                                            }
                                        },
                                        object : DialogUtils.NegativeCallback {
                                            override fun onNegativeCallback() {
                                            }
                                        })
                                }
                            }

                            override fun onSuccess(user: UserRB?) {
                                // A successful response with no body counts as a failed login and
                                // shows a toast.
                                if (user == null) {
                                    SafeToast.showResId(activity, R.string.login_fail)
                                    return
                                }
                                // Records the login with the matching channel label, then closes
                                // the calling activity.
                                LoginManager.loginSucceed(activity, user, if (DeviceUiUtils.isNumeric(name)) "手机" else "邮箱")
                                activity.finish()
                            }
                        })
                }
            }
        })
        // The listener is set before verification starts, so the result callback is already in
        // place when an answer arrives.
        wrapper.startVerification()
    }
}
