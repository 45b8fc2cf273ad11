/*
 * Shows a one-tap re-login screen for the most recently used account. initView fills in the
 * avatar, the nickname and a login button labelled with the saved default login channel, and
 * onActivityCreated borrows the host activity's view and presenter. Clicks then go to the
 * presenter's WeChat, QQ or Weibo login for that saved channel, to the account-switching flow, to
 * the help dialog, or to closing the screen while opening the main page logged out.
 */
package com.obrovan.wireless.login.features.login.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.glide.ImageLoader
import com.sybevik.jianshu.common.util.AppPreferences
import com.sybevik.jianshu.core.user.UserSessionManager
import com.sybevik.jianshu.jslogin.R
import com.obrovan.wireless.login.LoginManager
import com.obrovan.wireless.login.features.login.LoginActivityV2
import com.obrovan.wireless.login.features.login.contract.LoginContractV2
import com.obrovan.wireless.login.features.login.presenter.LoginPresenterV2
import com.obrovan.wireless.tracker.EventTracker

class LastLoginFragment : BaseJianShuFragment(), View.OnClickListener {
    private var tvLogin: TextView? = null
    private var tvNickname: TextView? = null
    private var ivAvatar: ImageView? = null
    private var tvSwitchLoginMode: TextView? = null

    private var loginChannel: String? = null

    private var mPresenter: LoginPresenterV2? = null
    private var loginView: LoginContractV2.View? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_last_login
    }

    override fun initView(rootView: View?) {
        super.initView(rootView)

        // Read once here, and login() compares this same value against the three channel names, so
        // a saved channel outside them still shows on the button but starts nothing.
        loginChannel = AppPreferences.getDefaultLoginChannel(requireActivity())

        rootView?.apply {
            tvLogin = findViewById<TextView>(R.id.tv_login)
            tvLogin?.text = getString(R.string.auth_login, loginChannel)
            ivAvatar = findViewById<ImageView?>(R.id.iv_avatar)
            tvSwitchLoginMode = findViewById<TextView>(R.id.tv_switch_login_mode)
            tvSwitchLoginMode?.text = getString(R.string.change_account)

            tvLogin?.setOnClickListener(this@LastLoginFragment)
            tvSwitchLoginMode?.setOnClickListener(this@LastLoginFragment)
            findViewById<View>(R.id.iv_close).setOnClickListener(this@LastLoginFragment)
            findViewById<View>(R.id.tv_login_qa).setOnClickListener(this@LastLoginFragment)
        }

        // The nickname view comes from mViewBuilder rather than findViewById, and is then filled
        // with the last logged-in name.
        mViewBuilder.apply {
            setUnusedAttr(R.id.tv_nickname)
            setColor2fb1Text()
            tvNickname = build<TextView?>()
            tvNickname?.text = UserSessionManager.getLastLoginName()
        }

        ImageLoader.loadAvatar(requireActivity(), ivAvatar, UserSessionManager.getLastLoginAvatar())

        EventTracker.trackListEvent("display_login", EventTracker.toStringList("type"), EventTracker.toList("other"))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Both casts throw unless the host activity is a LoginActivityV2 that implements
        // LoginContractV2.View; until this runs, the presenter and view calls made from clicks are
        // skipped because the fields are still null.
        loginView = activity as LoginContractV2.View?
        mPresenter = (activity as LoginActivityV2?)?.mPresenter
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_login -> {
                login()
            }

            R.id.tv_switch_login_mode -> {
                LoginManager.instance().oneLogin(activity)
            }

            R.id.tv_login_qa -> {
                loginView?.showLoginQADialog()
            }

            R.id.iv_close -> {
                // Closing first starts the main page without a login, then asks the host view to
                // finish.
                LoginManager.startMainNotLogin(context)
                loginView?.finishActivity()
            }
        }
    }

    private fun login() {
        when(loginChannel) {
            "微信" -> mPresenter?.loginByWechat()
            "QQ" -> mPresenter?.loginByQQ()
            "微博" -> mPresenter?.loginByWeibo()
        }
    }

    val account: String
        get() = ""
}
