/*
 * Runs a transparent login screen for one third-party channel. start() passes the channel name as
 * an extra, and onCreate builds a LoginPresenterV2 on this activity and immediately starts the
 * matching login. QQ and Weibo results come back through onActivityResult and WeChat through a
 * WechatAuthEvent on the Rx bus; each goes to the presenter unless it signals cancellation, which
 * closes the activity. As the View, it implements only the progress dialog and finishing, leaving
 * the other callbacks empty.
 */
package com.obrovan.wireless.login.features.onelogin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.theme.ThemeManager
import com.sybevik.jianshu.common.rxjava.events.WechatAuthEvent
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.jspay.R
import com.obrovan.wireless.login.features.login.contract.LoginContractV2
import com.obrovan.wireless.login.features.login.presenter.LoginPresenterV2
import jianshu.foundation.event.SafeConsumer

class HarukiOneLoginActivity : BaseJianShuActivity(), LoginContractV2.View {

    private var mPresenter: LoginPresenterV2? = null
    private var progressDialog: CancelableProgressDialog? = null

    private var loginMode: String = "微信"

    override fun finishHarukiOneLoginActivity() {
        finishActivity()
    }

    override fun showLoginFragment() {}

    override fun showLastLoginFragment() {}

    override fun showLoginQADialog() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the field default; a missing extra or a name other than the three below starts
        // no login.
        loginMode = intent?.getStringExtra("KEY_LOGIN_MODE") ?: ""
        mPresenter = LoginPresenterV2(this)
        when (loginMode) {
            "微信" -> mPresenter?.loginByWechat()
            "QQ" -> mPresenter?.loginByQQ()
            "微博" -> mPresenter?.loginByWeibo()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any cancelled result closes the screen; any other result is passed to both the QQ and
        // the Weibo handlers of the presenter.
        if (resultCode == Activity.RESULT_CANCELED) {
            finishActivity()
        } else {
            mPresenter?.onQQLoginResult(requestCode, resultCode, data)
            mPresenter?.onWeiboLoginResult(requestCode, resultCode, data)
        }
    }

    override fun registerRxBusEvents() {
        super.registerRxBusEvents()
        registerRxBusEvent(WechatAuthEvent::class.java, object : SafeConsumer<WechatAuthEvent>() {
            override fun consume(wechatAuthEvent: WechatAuthEvent?) {
                wechatAuthEvent?.apply {
                    // A null event is ignored; the cancel marker closes the screen, and any other
                    // message is passed on as the WeChat auth code.
                    if ("wechat_cancel" == wechatAuthEvent.message) {
                        finishActivity()
                    } else {
                        mPresenter?.onWechatLoginResult(wechatAuthEvent.message)
                    }
                }
            }
        })
    }

    override fun setTheme(theme: ThemeManager.THEME) {
        // Ignores the requested theme and always applies the transparent day style.
        setTheme(R.style.theme_transparent_day)
    }

    /**
     * Every close path in this class comes through here, so the progress dialog is always
     * dismissed before finish.
     */
    override fun finishActivity() {
        dismissProgressDialog()
        finish()
    }

    override fun showProgressDialog() {
        // The dialog is created lazily once and reused, and show is called only when it is not
        // already showing.
        if (progressDialog == null) {
            progressDialog = CancelableProgressDialog(this)
        }
        if (progressDialog?.isShowing == false) {
            progressDialog?.show()
        }
    }

    override fun dismissProgressDialog() {
        progressDialog?.dismiss()
    }

    override fun getContext(): BaseJianShuActivity {
        return this
    }

    override fun onObtainCodeError(errorMsg: String?) {}

    override fun onObtainCodeSuccess(response: ResponseBean?) {}

    companion object {
        fun start(context: Context?, loginMode: String) {
            if (context == null) return
            val intent = Intent(context, HarukiOneLoginActivity::class.java)
            intent.putExtra("KEY_LOGIN_MODE", loginMode)
            // A non-Activity context has no task to join, so Android requires
            // FLAG_ACTIVITY_NEW_TASK to start the activity from it.
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }
    }
}
