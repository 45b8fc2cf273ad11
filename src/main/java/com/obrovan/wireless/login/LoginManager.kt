/*
 * Runs sign-in and sign-out. login chooses between one-tap login and the regular login screen
 * based on the saved default channel, and oneLogin falls back to the regular screen when mobile
 * data is off or the token pre-fetch fails. logout revokes Weibo and QQ authorizations for the
 * user captured at construction, then asks the server to log out with any push details. Local user
 * data is cleared on success, or after repeated failures. The companion's loginSucceed stores the
 * new user, closes the login screens, starts the main screen and posts follow-up actions over
 * BusinessBus and the tracker.
 */
package com.obrovan.wireless.login

import android.app.Activity
import android.app.Application
import android.content.Context
import android.text.TextUtils
import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.rxjava.events.LoginStatusEvent
import com.sybevik.jianshu.common.util.ActivityLifecycleAdapter
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.util.AppPreferences
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.Accesses
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.Snses
import com.sybevik.jianshu.core.http.models.UserRB
import com.sybevik.jianshu.core.user.UserManager
import com.sybevik.jianshu.core.utils.AppContextHolder
import com.sybevik.jianshu.core.utils.LoginChecker
import com.sybevik.jianshu.jslogin.R
import com.cmic.sso.sdk.activity.LoginAuthActivity
import com.geetest.onelogin.OneLoginHelper
import com.geetest.onelogin.activity.OneLoginActivity
import com.obrovan.wireless.login.features.login.LoginActivityV2
import com.obrovan.wireless.login.features.onelogin.OneLoginManager
import com.obrovan.wireless.tracker.EventTracker
import com.sina.weibo.sdk.exception.WeiboException
import com.sina.weibo.sdk.net.RequestListener
import haruki.jianshu.com.jsshare.qq.TencentFactory
import haruki.jianshu.com.jsshare.weibo.WeiboRevokeRequest
import haruki.jianshu.com.jsshare.weibo.WeiboTokenStore
import jianshu.foundation.AppState
import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.callback.SingleCallback
import jianshu.foundation.event.EventBus
import jianshu.foundation.util.DeviceIdUtil
import jianshu.foundation.util.LogUtil
import jianshu.foundation.util.NetworkUtil
import jianshu.foundation.util.SettingsPrefs
import jianshu.foundation.util.SettingsUtil
import jianshu.foundation.util.StringParseUtil

class LoginManager : ILoginManager {

    /**
     * Incremented in onCompleted and compared in onFailure; it lives on this object, so only
     * logouts made through the same instance add to it.
     */
    private var tryLogoutTimes: Int = 0
    private val MAX_TRY_LOGOUT_TIMES = 3

    /**
     * Snapshot taken in init; clearAuthData and the forced-logout report read it, so a user
     * updated after construction is not seen here.
     */
    private var mUser: UserRB? = null

    /**
     * Shared fallback for every path that cannot use one-tap login.
     */
    private fun performNormalLogin(context: Context?) {

        LoginActivityV2.start(context)
    }

    init {
        mUser = UserManager.getInstance().currentUser
    }

    /**
     * Local cleanup is delegated to the main app module through the bus route, with the activity
     * as context.
     */
    fun cleanLoginData(activity: BaseJianShuActivity?) {
        //清除登录数据
        BusinessBus.post(activity, "mainApps/cleanupUserCacheAfterLogout")
    }

    /**
     * Walks every access's sns entries and matches names case-insensitively, so "Weibo" and
     * "WEIBO" both revoke. Weibo goes through a revoke request whose listener clears the stored
     * token, and QQ through the Tencent logout. Any other name is skipped.
     */
    fun clearAuthData(context: BaseJianShuActivity?) {
        // Ends the call when no user was captured at construction.
        mUser = mUser ?: return
        val accesses: List<Accesses> = mUser?.accesses ?: return
        if (accesses.isEmpty()) {
            return
        }
        accesses.forEach {
            val snses: List<Snses> = it.snses
            snses.forEach {
                if ("weibo".equals(it.name, true)) {
                    val request = WeiboRevokeRequest(context, "YOUR_WEIBO_APP_KEY", WeiboTokenStore.loadToken(context))
                    request.revokeAuth(LogOutRequestListener())
                } else if ("qq".equals(it.name, true)) {
                    val tencent = TencentFactory().createTencent(context)
                    tencent.logout(context)
                }
            }
        }
    }

    fun isLogin(): Boolean {
        return LoginChecker.isLoggedIn()
    }

    /**
     * A destroyed context ends the call. A saved channel of 微信, 微博, G+ or QQ opens the regular
     * screen. Any other value, including 手机 or nothing saved (null), tries one-tap first.
     */
    fun login(context: Context?) {
        if (ActivityUtils.isActivityDestroyed(context)) {
            return
        }
        val lastLoginChannel = AppPreferences.getDefaultLoginChannel(context)
        if (!isSocialAccountChannel(lastLoginChannel)) {
            oneLogin(context)
            return
        }
        performNormalLogin(context)
    }

    fun logout(context: BaseJianShuActivity?) {
        // 上报强制登出的信息
        fun reportLogoutError(message: String) {
            ApiManager.getInstance().deleteNoteTrash(message, object : DefaultHttpCallback<ResponseBean>() {
                override fun onSuccess(model: ResponseBean) {
                }

                override fun onFailure(errorCode: Int, errorMessage: String) {}
            })
        }

        // Shows progress and sends push channel and token so the server can detect them. args
        // stays empty when push is not registered or both values are empty.
        fun logoutServer() {
            context?.showLargeProgress()
            val args: MutableMap<String, String> = hashMapOf()
            // Comparing with true treats a null or non-Boolean bus result as not registered.
            val isRegistered = BusinessBus.post(AppContextHolder.getAppContext(), "mainApps/isRegisteredPushToken")
            if (isRegistered == true) {
                val pushChannel = AppPreferences.getPushChannel()
                if (!TextUtils.isEmpty(pushChannel)) {
                    args["push_channel"] = pushChannel
                }
                val pushId = AppPreferences.getPushId()
                if (!TextUtils.isEmpty(pushId)) {
                    args["push_token"] = pushId
                }
            }
            ApiManager.getInstance().updateBatch(args, object : DefaultHttpCallback<ResponseBean>() {
                override fun onSuccess(model: ResponseBean?) {
                    if (model != null && !TextUtils.isEmpty(model.message)) {
                        SafeToast.showShort(context, model.message!!)
                    }
                    // Local data is cleared only after the server accepts the logout, or below
                    // once the failure limit is reached.
                    cleanLoginData(context)
                }

                // Runs after either outcome, so the progress is always dismissed and each finished
                // attempt is counted.
                override fun onCompleted() {
                    context?.dismissLargeProgress()
                    tryLogoutTimes++
                }

                // Below the limit the local login data is kept, so the user stays signed in
                // locally. Once the count reaches 3, it clears locally and reports the user's
                // nickname, id and device id to both the API and the tracker.
                override fun onFailure(errorCode: Int, errorMessage: String) {
                    super.onFailure(errorCode, errorMessage)
                    if (tryLogoutTimes >= MAX_TRY_LOGOUT_TIMES) {
                        cleanLoginData(context)
                        reportLogoutError("连续登出" + MAX_TRY_LOGOUT_TIMES + "次失败强制登出：${mUser?.nickname} id = ${mUser?.id} 登出失败 uid = ${DeviceIdUtil.getDeviceId()}")
                        EventTracker.reportError(context,
                                "连续登出" + MAX_TRY_LOGOUT_TIMES + "次失败强制登出：${mUser?.nickname} id = ${mUser?.id} 登出失败 uid = ${DeviceIdUtil.getDeviceId()}")
                    }
                }
            })
        }

        // Revocation and the tracker logout start without waiting for the server result.
        clearAuthData(context)
        logoutServer()
        EventTracker.logoutUser()

    }

    /**
     * A pre-fetch result of true means failure: any one-tap screen is dismissed and the regular
     * screen opens. False does nothing here.
     */
    fun oneLogin(context: Context?) {

        if (!NetworkUtil.isMobileDataEnabled()) {
            performNormalLogin(context)
            return
        }
        // The caller's context as given, captured by the callback below.
        val appContext = context

        val oneLoginManager = OneLoginManager(appContext)
        oneLoginManager.preGetToken(object : SingleCallback<Boolean> {
            override fun onCallback(preGetTokenFailed: Boolean) {
                if (preGetTokenFailed) {
                    quitOneLoginActivity()
                    performNormalLogin(appContext)
                }
            }
        })
        // The transition callback is registered once for the app, not again on every attempt.
        if (oneLoginTransitionRegistered) return
        // The flag lives in the companion, so it is shared by every instance and is set before
        // registering.
        oneLoginTransitionRegistered = true
        (AppState.getContext() as Application).registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {
            override fun onActivityStarted(activity: Activity) {
                // Only the one-tap screens get the slide transition; a failure there is just
                // printed.
                if (activity is OneLoginActivity || activity is LoginAuthActivity) {
                    try {
                        activity.overridePendingTransition(R.anim.swipeback_slide_right_in, R.anim.swipeback_slide_left_out)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        })
    }


    /**
     * On completion it clears the stored Weibo token using the app context; on error it only logs.
     */
    class LogOutRequestListener : RequestListener {
        override fun onComplete(response: String) {
            val context = AppContext.getContext()
            WeiboTokenStore.clearToken(context)
        }

        override fun onWeiboException(e: WeiboException) {
            LogUtil.logVerbose("login_error", "..." + e.message)
        }

    }

    companion object {

        private var oneLoginTransitionRegistered = false

        /**
         * Posts the finish event unconditionally; it only has an effect on a receiver listening
         * for it.
         */
        fun finishLoginActivityV2IfNeeded() {
            EventBus.getInstance().post(LoginActivityV2.Companion.FinishActivityEvent())
        }

        /**
         * Returns a new object on each call, so each one snapshots the current user and starts
         * tryLogoutTimes at zero.
         */
        fun instance(): LoginManager {
            return LoginManager()
        }

        /**
         * Uses exact string equality, so null, 邮箱, 手机 and 极验一键登陆 all return false.
         */
        fun isSocialAccountChannel(channel: String?): Boolean {
            return ILoginManager.LOGIN_CHANNEL_WX == channel || ILoginManager.LOGIN_CHANNEL_WB == channel
                    || ILoginManager.LOGIN_CHANNEL_GP == channel || ILoginManager.LOGIN_CHANNEL_QQ == channel
        }

        /**
         * A null user ends the call. The user is stored first so the later steps and bus handlers
         * see it.
         */
        fun loginSucceed(context: Context?, userData: UserRB?, channel: String?) {
            if (userData == null) {
                return
            }

            // Then the login screens are closed, main is started, the push alias is bound with the
            // id as a string, and the channel and push settings are saved.
            UserManager.getInstance().updateUser(userData)

            quitOneLoginActivity()
            finishLoginActivityV2IfNeeded()


            // 启动主activity
            startMain(context)
            // 给当前账号绑定推送别名
            BusinessBus.post(context, "mainApps/bindPushAlias", StringParseUtil.longToString(userData.id))
            BusinessBus.post(context, "mainApps/setBuglyUserId", userData.nickname)

            // 保存默认的登陆方式
            AppPreferences.setDefaultLoginChannel(context, channel)

            SettingsUtil.setMainPushingSwitch(context, userData.enable_subscription_push)
            SettingsUtil.setOpenPushingDefault(context, userData.default_subscription_push)
            // A slug nickname or a new account opens profile completion; otherwise the category
            // check runs.
            if (userData.is_nickname_slug || userData.is_newly_registered) {
                // 注册流程，未经完善用户信息，弹出“完善个人信息”界面
                BusinessBus.post(context, "mainApps/complete_user_info", true)

            } else {
                // 选择分类
                BusinessBus.post(context, "mainApps/check_category_choice")
            }

            EventBus.getInstance().post(LoginStatusEvent(true, userData.is_newly_registered))

            BusinessBus.post(context, "mainApps/tableDailyDiaryWidgetUpdate")
            BusinessBus.post(context, "mainApps/tableWriteArticleWidgetUpdate")

            val appContext = AppState.getContext()
            EventTracker.loginUserProfile(userData)

            // New accounts are tracked as a registration plus loginUser, while returning users
            // only get the channel tracked. Both get loginUserProfile.
            if (userData.is_newly_registered) {
                EventTracker.trackRegister(appContext, channel)
                EventTracker.loginUser(userData)
            } else {
                EventTracker.trackLoginChannel(appContext, channel)
            }
        }

        fun quitOneLoginActivity() {
            OneLoginHelper.with().dismissAuthActivity()
        }

        fun startMain(context: Context?) {
            // The bus result is cast to Boolean, so that route must answer with a Boolean.
            val isExist = BusinessBus.post(context, "mainApps/is_exist_main") as Boolean
            if (!isExist) {
                BusinessBus.post(context, "mainApps/launchMainActivity")
            }
        }

        fun startMainNotLogin(context: Context?) {
            // The setting defaults to true when unset, so profile completion is shown (with false)
            // unless it was turned off.
            if (SettingsPrefs.getBoolean("is_show_register", true)) {
                BusinessBus.post(context, "mainApps/complete_user_info", false)
            } else {
                startMain(context)
            }
        }
    }

}
