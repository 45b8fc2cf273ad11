/*
 * Hosts the login flow as the View of LoginContractV2. It creates a LoginPresenterV2, shows either
 * a last-login fragment or the main login fragment in R.id.root_layout, and relays presenter
 * results back to those fragments. The first fragment shown depends on whether the stored default
 * login channel is a social-account channel. Activity results go to the presenter for QQ and Weibo
 * logins and are handled here for SMS-code login. Rx bus subscriptions pass WeChat auth results to
 * the presenter and let any sender close the screen with a FinishActivityEvent.
 */
package com.obrovan.wireless.login.features.login

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.rxjava.events.WechatAuthEvent
import com.sybevik.jianshu.common.util.ActivityUtils
import com.sybevik.jianshu.common.util.AppPreferences
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog.MenuItem2
import com.sybevik.jianshu.common.widget.dialogs.ContextMenuDialog.MenuClickListener
import com.sybevik.jianshu.common.widget.dialogs.DividerContextMenuDialog
import com.sybevik.jianshu.common.widget.dialogs.ListMenuDialog
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.jslogin.R
import com.obrovan.wireless.login.LoginManager
import com.obrovan.wireless.login.features.login.contract.LoginContractV2
import com.obrovan.wireless.login.features.login.fragment.LastLoginFragment
import com.obrovan.wireless.login.features.login.fragment.LoginFragmentV2
import com.obrovan.wireless.login.features.login.presenter.LoginPresenterV2
import com.sybevik.jianshu.ui.login.normal.FindBackPSActivity
import com.sybevik.jianshu.ui.user.account.InputPhoneActivity

import jianshu.foundation.bus.BusinessBus
import jianshu.foundation.event.SafeConsumer
import jianshu.foundation.util.SettingsPrefs

class LoginActivityV2 : BaseJianShuActivity(), LoginContractV2.View {


    companion object {

        fun start(context: Context?) {
            start(context, 0)
        }

        fun startAccount(context: Context?) {
            start(context, 1)
        }

        /**
         * A null context is ignored. The mode travels as the KEY_LOGIN_MODE extra, which onCreate
         * and onNewIntent read; start uses 0 and startAccount uses 1. A non-Activity context needs
         * FLAG_ACTIVITY_NEW_TASK, which here replaces any other flags on the intent.
         */
        fun start(context: Context?, loginMode: Int) {
            context ?: return
            val intent = Intent(context, LoginActivityV2::class.java)
            intent.putExtra("KEY_LOGIN_MODE", loginMode)
            if (context !is Activity) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }

        /**
         * Puts no KEY_LOGIN_MODE extra, so the screen opens with mode 0.
         */
        fun startForResult(activity: Activity, requestCode: Int) {
            activity.startActivityForResult(Intent(activity, LoginActivityV2::class.java), requestCode)
        }

        /**
         * Posting an instance on the Rx bus finishes this activity through the subscription in
         * registerRxBusEvents.
         */
        open class FinishActivityEvent
    }

    /**
     * Only used when LoginFragmentV2 is first created, so a new mode takes effect only after
     * loginFragment is reset, as onNewIntent does.
     */
    private var loginMode = 0

    override fun getContext(): BaseJianShuActivity = this

    var mPresenter: LoginPresenterV2? = null

    private var loginFragment: LoginFragmentV2? = null
    private var lastLoginFragment: LastLoginFragment? = null
    private var progressDialog: CancelableProgressDialog? = null
    /**
     * Fragment currently in root_layout, passed to showFragment as the previous one on each
     * switch. It is null before the first switch.
     */
    private var lastFragment: BaseJianShuFragment? = null

    override fun finishHarukiOneLoginActivity() {
    }

    override fun isSupportSwipeBack() = false

    /**
     * The dialog is created once and reused. The isShowing check also covers a null dialog and
     * keeps repeated calls from showing it twice.
     */
    override fun showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = CancelableProgressDialog(this)
        }
        if (progressDialog?.isShowing != true) {
            progressDialog?.show()
        }
    }

    override fun showLoginQADialog() {
        val contextMenuDialog = DividerContextMenuDialog(this, mMenuItemClickedListener)

        val menuItems = ArrayList<MenuItem2>()
        val item0 = MenuItem2()
        item0.code = R.id.menu_oversea_login
        item0.title = getString(R.string.login_error_by_oversea_tel)
        menuItems.add(item0)
        val item1 = MenuItem2()
        item1.code = R.id.menu_google_login
        item1.title = getString(R.string.login_error_by_google)
        menuItems.add(item1)
        val item2 = MenuItem2()
        item2.code = R.id.menu_forget_password
        item2.title = getString(R.string.forget_password)
        menuItems.add(item2)
        contextMenuDialog.addItems(menuItems)
        contextMenuDialog.show()
    }

    private val mMenuItemClickedListener = object : MenuClickListener {
        // The dialog is dismissed after every click, including codes not matched here.
        override fun onContextMenuItemClicked(item: MenuItem2, dialog: Dialog) {
            when (item.code) {
                R.id.menu_oversea_login -> {
                    BusinessBus.post(this@LoginActivityV2, "mainApps/startActionUri", "")
                }
                R.id.menu_google_login -> {
                    BusinessBus.post(this@LoginActivityV2, "mainApps/startActionUri", "")
                }
                R.id.menu_forget_password -> {
                    findPassword()
                }
            }
            dialog.dismiss()
        }
    }

    /**
     * Position 0 opens password reset. Position 1 opens phone-code login, prefilled with the
     * account from the visible fragment.
     */
    private fun findPassword() {
        val items = intArrayOf(R.string.reset_password, R.string.login_by_phone_code)
        val dialog = ListMenuDialog(this, items, object : ListMenuDialog.ItemClickListener {
            override fun onItemClick(itemView: View, position: Int) {
                when (position) {
                    0 -> {
                        FindBackPSActivity.start(this@LoginActivityV2, true)
                    }
                    1 -> {
                        InputPhoneActivity.startForLoginWithGeetest(this@LoginActivityV2, account, getString(R.string.phone_code_login), false)
                    }
                }
            }
        })
        dialog.setTitle(R.string.login_by_below)
        dialog.show()
    }

    override fun dismissProgressDialog() {
        if (!ActivityUtils.isDestroyed(this)) {
            progressDialog?.dismiss()
        }
    }

    override fun finishActivity() {
        finish()
    }

    /**
     * Takes the account from whichever fragment is visible, checking loginFragment first. If
     * neither is visible, or the visible one reports null, the result is an empty string.
     */
    private val account: String
        get() {
            return if (loginFragment?.isVisible == true) {
                loginFragment?.account ?: ""
            } else if (lastLoginFragment?.isVisible == true) {
                lastLoginFragment?.account ?: ""
            } else {
                ""
            }
        }

    /**
     * Code results go only to loginFragment; when it has not been created, the call does nothing.
     */
    override fun onObtainCodeError(errorMsg: String?) {
        loginFragment?.onObtainCodeError(errorMsg)
    }

    override fun onObtainCodeSuccess(bean: ResponseBean?) {
        loginFragment?.onObtainCodeResult(bean?.message)
    }

    /**
     * Acts only on request code 2320 with RESULT_OK and non-null data. Missing extras become empty
     * strings. The presenter is called only when both phone and code are non-empty, and isoCode is
     * passed as read.
     */
    private fun onInputPhoneResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            2320 -> {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val code = data.getStringExtra("code") ?: ""
                    val phone = data.getStringExtra("phone_number") ?: ""
                    val isoCode = data.getStringExtra("extra_country_iso") ?: ""
                    if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(code)) {
                        mPresenter?.loginBySmsCodeForOverseas(phone, code, isoCode)
                    }
                }
            }
        }
    }

    /**
     * Every result is passed to both presenter handlers and to onInputPhoneResult, whatever its
     * request code. Only onInputPhoneResult filters by code here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        mPresenter?.onQQLoginResult(requestCode, resultCode, data)
        mPresenter?.onWeiboLoginResult(requestCode, resultCode, data)
        onInputPhoneResult(requestCode, resultCode, data)
    }

    /**
     * After the default back handling, LoginManager also starts the not-logged-in main screen.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        LoginManager.startMainNotLogin(this)
    }

    /**
     * The layout is set before any fragment is shown so that root_layout exists. loginMode is read
     * before showLoginFragment because LoginFragmentV2.newInstance takes it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_v2)
        loginMode = intent.getIntExtra("KEY_LOGIN_MODE", 0)
        mPresenter = LoginPresenterV2(this)
        val channel = AppPreferences.getDefaultLoginChannel(this)
        if (LoginManager.isSocialAccountChannel(channel)) {
            showLastLoginFragment()
        } else {
            showLoginFragment()
        }
    }

    /**
     * Reads is_show_register with a default of true. The first destroy while it is unset or true
     * stores false, and later destroys leave it unchanged.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (SettingsPrefs.getBoolean3("is_show_register", true)) {
            SettingsPrefs.setBoolean("is_show_register", false)
        }
    }

    /**
     * Clearing loginFragment forces a fresh LoginFragmentV2 with the new mode. lastFragment may
     * still point at the old instance, and it is passed to showFragment as the one being replaced.
     * A null intent keeps the current screen.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent ?: return
        loginMode = intent.getIntExtra("KEY_LOGIN_MODE", 0)
        loginFragment = null
        showLoginFragment()
    }

    override fun registerRxBusEvents() {
        super.registerRxBusEvents()
        // Null events are skipped; a non-null event's message goes to the presenter as the WeChat
        // login result.
        registerRxBusEvent(WechatAuthEvent::class.java, object : SafeConsumer<WechatAuthEvent>() {
            override fun consume(d: WechatAuthEvent?) {
                if (d != null) {
                    mPresenter?.onWechatLoginResult(d.message)
                }
            }
        })
        registerRxBusEvent(Companion.FinishActivityEvent::class.java, object : SafeConsumer<Companion.FinishActivityEvent>() {
            override fun consume(event: Companion.FinishActivityEvent?) {
                finishActivity()
            }
        })
    }

    /**
     * Reuses the cached fragment. lastFragment is updated only after showFragment, so that call
     * still receives the fragment being replaced.
     */
    override fun showLastLoginFragment() {
        if (lastLoginFragment == null) {
            lastLoginFragment = LastLoginFragment()
        }
        showFragment(R.id.root_layout, lastLoginFragment, lastFragment)
        lastFragment = lastLoginFragment
    }

    override fun showLoginFragment() {
        if (loginFragment == null) {
            loginFragment = LoginFragmentV2.newInstance(loginMode)
        }
        showFragment(R.id.root_layout, loginFragment, lastFragment)
        lastFragment = loginFragment
    }
}
