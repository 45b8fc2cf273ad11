/*
 * Drives a login screen with two modes, SMS code (0) and account/password (1), both sharing one
 * account field and one code-or-password field. The host activity supplies the presenter and view
 * contract in onActivityCreated; clicks and text watchers then feed login, code-request and
 * third-party-login calls to that presenter, which reports back through onObtainCodeResult and
 * onObtainCodeError. An agreement checkbox gates every login and code request: while it is
 * unticked, checkLogin shakes the form and flashes a hint image instead. The loginMode field is
 * shared state read by the phone-number formatter, the last-account prefill and the login
 * dispatch, so it must be updated before any of those run.
 */
package com.obrovan.wireless.login.features.login.fragment

import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.LinkMovementMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.animation.Animation
import android.view.animation.CycleInterpolator
import android.view.animation.TranslateAnimation
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.view.UrlClickSpan
import com.sybevik.jianshu.core.http.models.GetMobilePhoneCodeRequestModel
import com.sybevik.jianshu.jslogin.R
import com.obrovan.jshulib.utils.SpanUtils
import com.obrovan.wireless.login.LoginManager
import com.obrovan.wireless.login.features.login.LoginActivityV2
import com.obrovan.wireless.login.features.login.contract.LoginContractV2
import com.obrovan.wireless.login.features.login.presenter.LoginPresenterV2
import com.obrovan.wireless.tracker.EventTracker
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

import jianshu.foundation.event.RxSchedulers
import jianshu.foundation.util.KeyboardUtil
import jianshu.foundation.util.SettingsPrefs

/**
 * Holds the view references bound in initView; every access uses safe calls, so methods called
 * before binding do nothing to the views.
 */
class LoginFragmentV2 : BaseJianShuFragment(), View.OnClickListener {

    private var tvSwitchLoginMode: TextView? = null
    private var tvObtainCode: TextView? = null
    private var tvLoginMode: TextView? = null
    private var ivClearAccount: ImageView? = null
    private var ivClearPassword: ImageView? = null
    private var ivLoginToast: ImageView? = null
    private var tvWechatLogin: ImageView? = null
    private var tvQQLogin: ImageView? = null
    private var tvWeiboLogin: ImageView? = null
    private var tvUserAgreement: TextView? = null
    private var tvLogin: TextView? = null
    private var tvLoginQA: TextView? = null
    private var etAccount: EditText? = null
    private var etCodeOrPassword: EditText? = null
    private var layView: LinearLayout? = null
    private var cbLogin: CheckBox? = null
    /**
     * The running 60-second resend countdown; while it is live the send-code button stays
     * disabled.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Last account that logged in, loaded from prefs; it decides the starting mode and prefills
     * the account field.
     */
    private var lastLoginAccount: String? = null
    // 0: 短信验证码登录, 1: 账号密码登录
    private var loginMode = 0
    /**
     * Ensures the password-screen display event is tracked only once per fragment instance,
     * however often the user toggles modes.
     */
    private var hasTrackPasswordLogin = false
    private var mPresenter: LoginPresenterV2? = null
    private var mLoginView: LoginContractV2.View? = null
    private val mHandler = Handler()
    /**
     * Debounce flag for the agreement hint: while true, further unchecked attempts neither shake
     * nor re-show the hint.
     */
    private var showLoginToast = false
    /**
     * Posted 1500 ms after the hint appears; it hides the hint and clears the flag so the next
     * unchecked attempt gives feedback again.
     */
    private val lastReadRunnable = Runnable {
        showLoginToast = false
        ivLoginToast?.visibility = View.INVISIBLE
    }

    /**
     * 设置用户协议点击事件
     */
    private fun getUserAgreementSpan(fullText: String): SpannableStringBuilder {
        // Makes the two bracketed agreement phrases inside fullText clickable links in the user
        // color; on any exception the plain text is returned unlinked, so the label still shows.
        return try {
            val ssb = SpanUtils.setClickable(
                    fullText, "《用户协议》",
                    UrlClickSpan("https://www.site.example/k/policy/user_agreement", false, resources.getColor(R.color.user_color))
            )
            SpanUtils.setClickable(
                    ssb, fullText, "《隐私政策》",
                    UrlClickSpan("https://www.site.example/k/policy/privacy_policy", false, resources.getColor(R.color.user_color))
            )
            ssb
        } catch (e: Exception) {
            val ssb = SpannableStringBuilder()
            ssb.append(fullText)
            ssb
        }
    }

    /**
     * True when a last account exists and contains '@', treated as an email, which cannot be used
     * in SMS mode.
     */
    private val isEmailLastLogin: Boolean
        get() = !TextUtils.isEmpty(lastLoginAccount) && lastLoginAccount!!.contains("@")

    /**
     * Raw account text including any formatting spaces, or an empty string before the view is
     * bound.
     */
    val account: String
        get() = etAccount?.text?.toString() ?: ""

    override fun getLayoutId(): Int = R.layout.fragment_login_v2

    /**
     * Binds views, routes all clickable views through onClick, and installs watchers that keep the
     * clear icons, send-code button and login button in step with the two fields.
     */
    override fun initView(view: View?) {
        super.initView(view)
        if (view != null) {
            tvSwitchLoginMode = view.findViewById(R.id.tv_switch_login_mode)
            tvLoginMode = view.findViewById(R.id.tv_login_mode)
            tvObtainCode = view.findViewById(R.id.tv_obtain_verification_code)
            ivClearAccount = view.findViewById(R.id.iv_clear_account)
            ivClearPassword = view.findViewById(R.id.iv_clear_password)
            ivLoginToast = view.findViewById(R.id.login_toast)
            etAccount = view.findViewById(R.id.et_account)
            etCodeOrPassword = view.findViewById(R.id.et_verification_code_or_password)
            tvUserAgreement = view.findViewById(R.id.tv_user_agreement)
            tvLogin = view.findViewById(R.id.tv_login)
            tvLoginQA = view.findViewById(R.id.tv_login_qa)
            tvQQLogin = view.findViewById(R.id.tv_qq_login)
            tvWechatLogin = view.findViewById(R.id.tv_wechat_login)
            tvWeiboLogin = view.findViewById(R.id.tv_weibo_login)
            cbLogin = view.findViewById(R.id.tv_user_cb)
            layView = view.findViewById(R.id.lay_login)
            view.findViewById<View>(R.id.iv_close).setOnClickListener(this)
        }
        tvLogin?.setOnClickListener(this)
        tvObtainCode?.setOnClickListener(this)
        tvSwitchLoginMode?.setOnClickListener(this)
        tvLoginQA?.setOnClickListener(this)
        ivClearPassword?.setOnClickListener(this)
        ivClearAccount?.setOnClickListener(this)
        tvWechatLogin?.setOnClickListener(this)
        tvQQLogin?.setOnClickListener(this)
        tvWeiboLogin?.setOnClickListener(this)
        etAccount?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                ivClearAccount?.visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
                // The send-code button follows whether the account field is empty, and stays
                // disabled while the resend countdown is running.
                tvObtainCode?.isEnabled = !TextUtils.isEmpty(s) && (timerDisposable == null || timerDisposable!!.isDisposed)
                updateTvLoginEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // onTextChanged's count is the number of characters just inserted, which the
                // formatter uses to tell typing (1) from deleting (0).
                showPhoneNumberForSmsCode(s, count)
            }

        })
        // Only toggles the clear icon and login button; the password field gets no formatting.
        etCodeOrPassword?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                ivClearPassword?.visibility = if (TextUtils.isEmpty(s)) View.GONE else View.VISIBLE
                updateTvLoginEnable()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })


        // Tracks the SMS screen display if the mode is SMS at this point; the password display is
        // tracked separately when switching to that mode.
        if (loginMode == 0) {
            EventTracker.trackListEvent("display_login",
                    EventTracker.toStringList("type"), EventTracker.toList("telephone"))
        }
    }

    /**
     * The host is expected to be LoginActivityV2; its presenter and its view role are taken from
     * it here, so clicks before this point reach no presenter.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val theActivity = activity as LoginActivityV2?
        mPresenter = theActivity?.mPresenter
        mLoginView = theActivity
        lastLoginAccount = SettingsPrefs.getString2("last_login_account")

        // Mode comes from newInstance arguments, defaulting to SMS; an email last-login overrides
        // an SMS request to the password mode so the saved email can be prefilled.
        val mode = arguments?.getInt("KEY_LOGIN_MODE") ?: 0
        if (isEmailLastLogin && mode == 0) {
            switchLoginMode(1)
        } else {
            switchLoginMode(mode)
        }
        showLastLoginAccount()
    }

    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.tv_switch_login_mode -> {
                when (loginMode) {
                    0 -> switchLoginMode(1)
                    1 -> switchLoginMode(0)
                }
                // Runs after the switch so it reads the new loginMode and prefills or clears the
                // account accordingly.
                showLastLoginAccount()
            }
            R.id.tv_login -> login()
            R.id.tv_login_qa -> {
                mLoginView?.showLoginQADialog()
            }
            R.id.iv_clear_password -> {
                etCodeOrPassword?.setText("")
                etCodeOrPassword?.requestFocus()
            }
            R.id.iv_clear_account -> {
                etAccount?.setText("")
                etAccount?.requestFocus()
            }
            // Passes checkLogin's result; evaluating it already shakes the form and shows the hint
            // when the agreement is unticked.
            R.id.tv_wechat_login -> mPresenter?.loginByWechat(checkLogin)
            R.id.tv_qq_login -> mPresenter?.loginByQQ(checkLogin)
            R.id.tv_weibo_login -> mPresenter?.loginByWeibo(checkLogin)
            R.id.tv_obtain_verification_code -> obtainSmsCode()
            // Closing goes to the main screen in a not-logged-in state and then finishes the login
            // activity.
            R.id.iv_close -> {
                KeyboardUtil.hideKeyboard(etAccount)
                LoginManager.startMainNotLogin(context)
                mLoginView?.finishActivity()
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the pending hide callback so it does not run after the view is torn down.
        mHandler.removeCallbacks(lastReadRunnable)
    }

    /**
     * checkLogin returns true when the agreement checkbox is NOT ticked, so true aborts the login
     * with feedback.
     */
    private fun login() {
        if (checkLogin) {
            startAnimation()
            return
        }
        //去空格
        val phoneOrAccount = etAccount!!.text.toString().replace(" ", "")
        // Both modes send the same two fields; only the presenter method differs.
        when (loginMode) {
            1 -> {
                val password = etCodeOrPassword!!.text.toString()
                mPresenter?.loginByAccount(phoneOrAccount, password)
            }
            0 -> {
                val smsCode = etCodeOrPassword!!.text.toString()
                mPresenter?.loginBySmsCode(phoneOrAccount, smsCode)
            }
        }
    }

    /**
     * Same agreement gate as login; the number is sent without the formatter's spaces, with a
     * fixed country code and the sms channel.
     */
    private fun obtainSmsCode() {
        if (checkLogin) {
            startAnimation()
            return
        }
        val request = GetMobilePhoneCodeRequestModel()
        request.mobile_number = etAccount?.text?.toString()?.replace(" ", "")
        request.country_iso_code = "CN"
        request.force_user_exist = false
        request.force_user_nonexist = false
        request.channel = "sms"
        mPresenter?.obtainSmsCode(request)
    }

    /**
     * An empty msg counts as a failed send; otherwise the button is disabled and a countdown
     * starts, bound to the activity's destroy so it stops with it.
     */
    fun onObtainCodeResult(msg: String?) {
        if (mLoginView == null) {
            return
        }

        if (TextUtils.isEmpty(msg)) {
            onObtainCodeError(null)
        } else {
            SafeToast.showResId(context, R.string.verify_number_send_success)
            tvObtainCode?.isEnabled = false
            // Emits 0..59 once per second starting immediately; 59 - it shows "59s" first, and on
            // the 60th tick (it = 59, time 0) the button is re-enabled with its normal label.
            timerDisposable = Observable.intervalRange(0, 60, 0, 1, TimeUnit.SECONDS)
                    .compose(mLoginView!!.getContext().bindUntilDestroy())
                    .compose(RxSchedulers.ioToMain())
                    .subscribe {
                        val time = (59 - it).toInt().toLong()
                        if (time.toInt() == 0) {
                            tvObtainCode?.isEnabled = true
                            tvObtainCode?.text = getString(R.string.obtain_verify_number)
                        } else {
                            tvObtainCode?.text = time.toString() + "s"
                        }
                    }
        }
    }

    /**
     * Always restores the send button and stops any live countdown, so the user can retry at once;
     * a toast is shown only when no message came with the error.
     */
    fun onObtainCodeError(msg: String?) {
        if (TextUtils.isEmpty(msg)) {
            //没有错误信息时提示发送失败
            SafeToast.showResId(context, R.string.verify_number_send_fail)
        }
        tvObtainCode?.isEnabled = true
        tvObtainCode?.text = getString(R.string.obtain_verify_number)
        if (timerDisposable != null && !timerDisposable!!.isDisposed) {
            timerDisposable?.dispose()
        }
    }

    /**
     * Skipped while the hint is already showing, so repeated taps within 1500 ms do not restack
     * the shake or re-log the event.
     */
    private fun startAnimation() {
        if (!showLoginToast) {
            //抖动效果，给用户一个信息反馈处理，界面轻微震动
            layView?.startAnimation(shakeAnimation(4f))
            showLoginToast()
            EventTracker.trackEventAndLog(context, "login_tick_show")
        }
    }

    /**
     * loginMode is assigned after the UI switch; callers such as onClick and onActivityCreated
     * rely on it being current before showLastLoginAccount runs.
     */
    private fun switchLoginMode(mode: Int) {
        when (mode) {
            0 -> switchToSmsCodeLogin()
            1 -> switchToAccountPasswordLogin()
        }
        loginMode = mode
    }

    /**
     * Unticks the agreement and clears the code field on every switch, so consent must be given
     * again after changing mode.
     */
    private fun switchToSmsCodeLogin() {
        //短信登录
        cbLogin?.isChecked = false
        tvLoginMode?.text = getString(R.string.phone_code_login)
        tvSwitchLoginMode?.text = getString(R.string.account_password_login)
        tvObtainCode?.visibility = View.VISIBLE
        tvUserAgreement?.text = getUserAgreementSpan(getString(R.string.unregister_user_agreement))
        tvUserAgreement?.movementMethod = LinkMovementMethod.getInstance()
        tvUserAgreement?.highlightColor = resources.getColor(android.R.color.transparent)

        etAccount?.setHint(R.string.input_phone_number)
        etAccount?.inputType = InputType.TYPE_CLASS_PHONE
        // 13 characters fit 11 digits plus the two spaces of the 3-4-4 format.
        etAccount?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(13))
        etCodeOrPassword?.setText("")
        etCodeOrPassword?.setHint(R.string.input_verify_number)
        etCodeOrPassword?.inputType = InputType.TYPE_CLASS_PHONE
        etCodeOrPassword?.transformationMethod = HideReturnsTransformationMethod()
        // Six characters is the length limit for the SMS code.
        etCodeOrPassword?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
    }

    /**
     * Hides the send-code button, switches the account field to text/email entry, and masks the
     * password field.
     */
    private fun switchToAccountPasswordLogin() {
        //账号密码登录
        cbLogin?.isChecked = false
        tvLoginMode?.text = getString(R.string.account_password_login)
        tvSwitchLoginMode?.text = getString(R.string.phone_code_login)
        tvObtainCode?.visibility = View.GONE
        tvUserAgreement?.text = getUserAgreementSpan(getString(R.string.unregister_user_agreement_private))
        tvUserAgreement?.movementMethod = LinkMovementMethod.getInstance()
        tvUserAgreement?.highlightColor = resources.getColor(android.R.color.transparent)

        etAccount?.setHint(R.string.tel_or_mail)
        etAccount?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        etAccount?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(50))
        etCodeOrPassword?.setText("")
        etCodeOrPassword?.setHint(R.string.hint_input_password)
        etCodeOrPassword?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        etCodeOrPassword?.transformationMethod = PasswordTransformationMethod()
        etCodeOrPassword?.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(30))
        if (!hasTrackPasswordLogin) {
            hasTrackPasswordLogin = true
            EventTracker.trackListEvent("display_login",
                    EventTracker.toStringList("type"), EventTracker.toList("password"))
        }
    }

    /**
     * Inserts spaces after the 3rd and 7th digits, for example 13812345678 shown as 138 1234 5678,
     * acting only when the new length is 3 or 8.
     */
    private fun showPhoneNumberForSmsCode(s: CharSequence?, count: Int) {
        if (loginMode == 0) {
            //按照3-4-4空格隔开
            val length = s?.length ?: 0
            // The setText calls below re-enter this watcher at length 2, 4, 7 or 9, which this
            // check returns from, so there is no loop.
            if (length != 3 && length != 8) return

            when (count) {
                0 -> {
                    // Deleting the character after a space leaves length 3 or 8 ending in that
                    // space; it is dropped too, e.g. "138 " plus backspace to "138" becomes "13".
                    val str = s?.subSequence(0, length - 1).toString()
                    etAccount?.setText(str)
                    etAccount?.setSelection(length - 1)
                }
                1 -> {
                    // Typing the third digit, e.g. "138", becomes "138 " with the cursor after the
                    // space.
                    val str = ("$s ")
                    etAccount?.setText(str)
                    etAccount?.setSelection(length + 1)
                }
                else -> {
                }
            }
        }
    }

    /**
     * Login is enabled and fully opaque only when both fields are non-empty; otherwise it is
     * disabled and drawn at half opacity.
     */
    private fun updateTvLoginEnable() {
        val account = etAccount?.text?.toString()
        val codeOrPassword = etCodeOrPassword?.text?.toString()
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(codeOrPassword)) {
            tvLogin?.isEnabled = true
            tvLogin?.alpha = 1.0f
        } else {
            tvLogin?.isEnabled = false
            tvLogin?.alpha = 0.5f
        }
    }

    /**
     * With no saved account, or an email saved while in SMS mode, the field is cleared and focused
     * instead of prefilled.
     */
    private fun showLastLoginAccount() {
        if (TextUtils.isEmpty(lastLoginAccount)
                || isEmailLastLogin && loginMode == 0) {
            etAccount?.setText("")
            etAccount?.requestFocus()
            return
        }
        val formatText = when (loginMode) {
            0 -> {
                val sb = StringBuilder()
                // Adds a space after indices 2 and 6, matching the live formatter's 3-4-4 layout.
                for (i in lastLoginAccount!!.indices) {
                    sb.append(lastLoginAccount!![i])
                    if (i == 2 || i == 6) {
                        sb.append(" ")
                    }
                }
                sb.toString()
            }
            1 -> {
                lastLoginAccount ?: ""
            }
            else -> ""
        }
        // Cursor goes to the end and focus moves to the code/password field, since the account is
        // already filled.
        etAccount?.setText(formatText)
        etAccount?.setSelection(etAccount?.text?.length ?: 0)
        etCodeOrPassword?.requestFocus()
    }

    /**
     * Sets the debounce flag, shows the hint image and schedules lastReadRunnable to hide it after
     * 1500 ms.
     */
    private fun showLoginToast() {
        showLoginToast = true
        ivLoginToast?.visibility = View.VISIBLE
        mHandler.postDelayed(lastReadRunnable, 1500)
    }

    /**
     * 抖动动画
     * @param count 抖动次数
     */
    fun shakeAnimation(count: Float): Animation? {
        // Moves up to 15 px horizontally; CycleInterpolator(count) swings back and forth count
        // times over 600 ms, so 4 gives 150 ms per swing.
        val translateAnimation = TranslateAnimation(0f, 15f, 0f, 0f)
        translateAnimation.interpolator = CycleInterpolator(count)
        translateAnimation.duration = 600
        return translateAnimation
    }

    /**
     * Side-effecting getter: reading it while the agreement is unticked (or the checkbox unbound)
     * triggers the shake-and-hint feedback and returns true.
     */
    val checkLogin: Boolean
        get() {
            if (cbLogin?.isChecked != true) {
                startAnimation()
                return true
            }
            return false
        }

    companion object {

        /**
         * Stores the mode under the argument key that onActivityCreated reads back.
         */
        fun newInstance(loginMode: Int): LoginFragmentV2 {
            val fragment = LoginFragmentV2()
            val bundle = Bundle()
            bundle.putInt("KEY_LOGIN_MODE", loginMode)
            fragment.arguments = bundle
            return fragment
        }
    }
}
