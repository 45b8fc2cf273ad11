/*
 * Shows a screen where the user gets a security code and types it back to confirm. onCreate reads
 * the channel, the voice flag and, for further verification, an error model and a login channel
 * from the intent extras. It then builds the views and requests a first code at once.
 * requestVerityCode and veritySecurityCode each compare channel with
 * CONST_CHANNEL_FURTHER_VERIFICATION to pick a server call: the token path or the channel path. On
 * successful verification the screen sets RESULT_OK and finishes, which is the result the
 * companion launchers ask for.
 */
package com.sybevik.jianshu.ui.user.account.safeconfirm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.widget.Toolbar

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.util.DeviceUiUtils
import com.sybevik.jianshu.common.util.SafeToast
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils
import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.error.Error
import com.sybevik.jianshu.core.http.models.FurtherVerifyErrorModel
import com.sybevik.jianshu.core.http.models.ResponseBean
import com.sybevik.jianshu.core.http.models.UserRB
import com.obrovan.haruki.R
import com.obrovan.wireless.login.verify.SmsCountdown
import com.obrovan.wireless.login.verify.VoiceVerityHelper
import com.obrovan.wireless.tracker.EventTracker
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

class ConfirmSecurityCodeActivityNew : BaseJianShuActivity() {

    /**
     * Lateinit and built in initViews, so onCreate must call initViews before requestVerityCode,
     * as it does.
     */
    private lateinit var timer: SmsCountdown
    private var channel: String? = null
    /**
     * Only decides whether the voice reminder text is shown; it does not switch to voice by
     * itself.
     */
    private var hasVoice: Boolean = false
    private lateinit var mVoiceVerityManager: VoiceVerityHelper
    /**
     * Starts false and becomes true only when the voice helper's listener fires. It never goes
     * back, so every later request, including send-button taps, asks for the voice channel.
     */
    private var isVoice: Boolean = false
    /**
     * Null unless launched through launchFurtherVerifyForResult; a null token becomes an empty
     * string in both two-factor calls.
     */
    private var mErrorModel: FurtherVerifyErrorModel? = null
    /**
     * Handed to LoginManager.loginSucceed after two-factor success; empty when the extra is
     * absent.
     */
    private var furtherVerifyLoginChannel: String = ""

    /**
     * Hides the keyboard before the activity closes so it is not left over the previous screen.
     */
    override fun finish() {
        DeviceUiUtils.hideKeyboard(this)
        super.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_security_code)
        intent
        channel = intent.getStringExtra(CONFIRM_SECURITY_CHANNEL)
        hasVoice = intent.getBooleanExtra(CONFIRM_SECURITY_HAS_VOICE, false)
        // The safe cast yields null rather than throwing when the extra is missing or of another
        // type.
        mErrorModel = intent.getSerializableExtra(CONFIRM_SECURITY_FURTHER_VERIFICATION_ERRORDATA) as? FurtherVerifyErrorModel
        furtherVerifyLoginChannel = intent.getStringExtra(CONFIRM_SECURITY_FURTHER_VERIFICATION_CHANNEL) ?: ""
        initViews()
        // A code is sent as soon as the screen opens, so the first code needs no tap.
        requestVerityCode()
    }

    private fun initViews() {
        findViewById<Toolbar>(com.sybevik.jianshu.R.id.toolbar).title = getString(com.sybevik.jianshu.R.string.input_verify_number)
        // This button both requests a new code and is the view the countdown drives.
        findViewById<Button>(R.id.btn_send_number).setOnClickListener {
            requestVerityCode()
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
        timer = SmsCountdown(findViewById<Button>(R.id.btn_send_number))
        findViewById<TextView>(R.id.tv_voice_verity_reminder).visibility = if (hasVoice) View.VISIBLE else View.GONE
        // The helper owns the reminder text; its listener switches to voice mode and re-sends at
        // once.
        mVoiceVerityManager = com.obrovan.wireless.login.verify.VoiceVerityHelper(findViewById<TextView>(R.id.tv_voice_verity_reminder))
        mVoiceVerityManager.setListener(object: com.obrovan.wireless.login.verify.VoiceVerityHelper.VoiceVerityListener {
            override fun onSwitchToVoiceVerity() {
                isVoice = true
                requestVerityCode()
            }
        })
        findViewById<Button>(R.id.btn_verify).setOnClickListener {
            veritySecurityCode(findViewById<EditText>(R.id.edit_verify_number).text.toString())
            SensorsDataAutoTrackHelper.trackViewOnClick(it)
        }
    }

    /**
     * Both countdowns start at 60 before the call goes out, so the button is held even while the
     * request is pending. The error path resets them so the user can retry at once.
     */
    fun requestVerityCode() {
        switchViewStatus(CONST_STATUS_SENDING)
        timer.startCountdown(60)
        if (isVoice) {
            mVoiceVerityManager.startCountdown(60)
        }
        // Example: with channel "sms" and isVoice true, "voice" is sent. With channel
        // "further_verification", isVoice is ignored and only the token is sent.
        val observable = if (channel != CONST_CHANNEL_FURTHER_VERIFICATION) {
            HttpClientManager.getDefaultRetrofit()
                    .create(JianshuApiService::class.java)
                    .sendSecureSessionCode(if (isVoice) CONST_CHANNEL_VOICE else this.channel)
        } else {
            HttpClientManager.getDefaultRetrofit()
                    .create(JianshuApiService::class.java)
                    .sendTwoFactorCode(mErrorModel?.token ?: "")
        }
        observable
                .compose(HttpClientManager.wrapResponse())
                .compose(bindUntilDestroy())
                .subscribe(object : BaseResponseObserver<ResponseBean>() {
                    // The base handling runs first, then the countdowns are reset and the prompt
                    // shows the failure text.
                    override fun onError(errorCode: Int, errorMsg: String?, errorList: List<Error>?) {
                        super.onError(errorCode, errorMsg, errorList)
                        timer.resetCountdown()
                        if (isVoice) {
                            mVoiceVerityManager.resetCountdown()
                        }
                        switchViewStatus(CONST_STATUS_SENDING_FAIL)
                        // A dialog appears only for a non-null, non-empty message. Its positive
                        // callback does nothing, so closing it is its only effect.
                        errorMsg?.takeIf { !TextUtils.isEmpty(it) }?.let {
                            DialogUtils.showMessageDialog(this@ConfirmSecurityCodeActivityNew, it, false, object : DialogUtils.PositiveCallback {
                                override fun onPositiveClicked() {}
                            })
                        }
                    }
                    override fun onSuccess(response: ResponseBean?) {
                        switchViewStatus(CONST_STATUS_SEND)
                    }
                })
    }

    /**
     * Maps a status code to the prompt text; an unknown code falls back to the sending text.
     */
    private fun switchViewStatus(status: Int) {
        var text = when (status) {
            CONST_STATUS_SENDING -> getString(com.sybevik.jianshu.R.string.sending_phone_verify_number)
            // On the further-verification path the sent text includes sign_in_name, with a fixed
            // literal when the model or name is null.
            CONST_STATUS_SEND -> if (CONST_CHANNEL_FURTHER_VERIFICATION == channel) getString(R.string.further_verity_number_has_sent, mErrorModel?.sign_in_name
                    ?: "指定账号") else getString(R.string.verity_number_has_sent)
            CONST_STATUS_SENDING_FAIL -> getString(R.string.verify_number_send_fail)
            else -> getString(com.sybevik.jianshu.R.string.sending_phone_verify_number)
        }
        findViewById<TextView>(R.id.text_prompt).text = text
    }

    /**
     * An empty code does nothing: no request and no message. On the normal path the code goes to
     * ApiManager.deleteItem. Success logs an event, toasts the server message or a fixed literal,
     * and returns RESULT_OK.
     */
    fun veritySecurityCode(code: String) {
        if (code.isNotEmpty()) {
            if (channel != CONST_CHANNEL_FURTHER_VERIFICATION) {
                ApiManager.getInstance().deleteItem(code, object : DefaultHttpCallback<ResponseBean>() {
                    override fun onSuccess(model: ResponseBean?) {
                        EventTracker.trackEventAndLog(this@ConfirmSecurityCodeActivityNew, "verify_safe_mode_successed")
                        SafeToast.showShort(this@ConfirmSecurityCodeActivityNew, model?.message ?: "验证成功")
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                })
            } else {
                // Two-factor path: sends token and code. On success the UserRB and
                // furtherVerifyLoginChannel go to LoginManager.loginSucceed before the result is
                // set. No onError is overridden, so failures get only BaseResponseObserver's own
                // handling.
                com.sybevik.jianshu.core.http.HttpClientManager.getDefaultRetrofit()
                        .create(JianshuApiService::class.java)
                        .verifyTwoFactorAuth(mErrorModel?.token ?: "", code)
                        .compose(com.sybevik.jianshu.core.http.HttpClientManager.wrapResponse<UserRB>())
                        .compose(bindUntilDestroy())
                        .subscribe(object : BaseResponseObserver<UserRB>() {
                            override fun onSuccess(model: UserRB?) {
                                com.obrovan.wireless.login.LoginManager.loginSucceed(this@ConfirmSecurityCodeActivityNew, model, furtherVerifyLoginChannel)
                                setResult(Activity.RESULT_OK)
                                finish()
                            }
                        })
            }
        }
    }

    /**
     * The extra keys are private, so callers can only start this screen through the two launchers
     * below.
     */
    companion object {
        private const val CONFIRM_SECURITY_CHANNEL = "confirm_security_channel"
        private const val CONFIRM_SECURITY_HAS_VOICE = "confirm_security_has_voice"
        private const val CONFIRM_SECURITY_FURTHER_VERIFICATION_ERRORDATA = "confirm_security_further_verification_errorData"
        private const val CONFIRM_SECURITY_FURTHER_VERIFICATION_CHANNEL = "confirm_security_further_verification_channel"
        /**
         * Used only inside switchViewStatus to choose the prompt text.
         */
        private const val CONST_STATUS_SENDING = 1001
        private const val CONST_STATUS_SEND = 1002
        private const val CONST_STATUS_SENDING_FAIL = 1003
        const val CONST_CHANNEL_EMAIL = "email"
        const val CONST_CHANNEL_SMS = "sms"
        const val CONST_CHANNEL_VOICE = "voice"
        const val CONST_CHANNEL_FURTHER_VERIFICATION = "further_verification"

        /**
         * Both launchers use request code 2350, so a caller cannot tell them apart by request code
         * alone.
         */
        fun launchForResult(activity: Activity, channel: String, hasVoice: Boolean) {
            val intent = Intent(activity, ConfirmSecurityCodeActivityNew::class.java)
            intent.putExtra(CONFIRM_SECURITY_CHANNEL, channel)
            intent.putExtra(CONFIRM_SECURITY_HAS_VOICE, hasVoice)
            activity.startActivityForResult(intent, 2350)
        }

        /**
         * The channel argument is stored as the login channel, while the screen's own channel is
         * forced to further verification, so the token path always runs.
         */
        fun launchFurtherVerifyForResult(activity: Activity, channel: String, errorData: FurtherVerifyErrorModel) {
            val intent = Intent(activity, ConfirmSecurityCodeActivityNew::class.java)
            intent.putExtra(CONFIRM_SECURITY_CHANNEL, CONST_CHANNEL_FURTHER_VERIFICATION)
            intent.putExtra(CONFIRM_SECURITY_FURTHER_VERIFICATION_ERRORDATA, errorData)
            intent.putExtra(CONFIRM_SECURITY_FURTHER_VERIFICATION_CHANNEL, channel)
            activity.startActivityForResult(intent, 2350)
        }
    }
}
