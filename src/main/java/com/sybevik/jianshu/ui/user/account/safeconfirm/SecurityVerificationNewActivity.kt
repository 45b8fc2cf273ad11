/*
 * Lets the user pick the bound phone or email that will receive a security code, then relays the
 * code screen's result to whoever launched this screen. onCreate sets the layout, wires the click
 * handlers in initViews, and then fetches the available channels. The response is kept in
 * mValidChannel, and both click handlers read it later. The account text on screen decides the
 * channel: text containing "@" launches email verification, and any other text launches SMS. If
 * neither SMS nor email comes back, the user is routed to phone binding.
 */
package com.sybevik.jianshu.ui.user.account.safeconfirm

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity
import com.sybevik.jianshu.common.widget.ColorClickableSpan
import com.sybevik.jianshu.core.http.HttpClientManager
import com.sybevik.jianshu.core.http.apiservices.JianshuApiService
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver
import com.sybevik.jianshu.core.http.models.ValidChannel
import com.sybevik.jianshu.core.utils.ApiUrls
import com.obrovan.haruki.R
import com.obrovan.jshulib.urlroute.UrlRouter
import com.obrovan.jshulib.utils.SpanUtils
import com.obrovan.wireless.tracker.EventTracker
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import jianshu.foundation.bus.BusinessBus

/**
 * 账户安全校验（新版）
 */
class SecurityVerificationNewActivity : BaseJianShuActivity() {

    /**
     * Stays null until a successful, non-null response arrives, so the toggle handler does nothing
     * before that.
     */
    private var mValidChannel: ValidChannel? = null

    /**
     * False while tv_account_info shows the SMS value and true after the toggle switches it to the
     * email value.
     */
    private var isShowPhoneBottom = false

    /**
     * Shows a progress indicator before the request, and both callbacks dismiss it.
     */
    private fun getValidChannels() {
        showLargeProgress()
        HttpClientManager.getDefaultRetrofit()
            .create(JianshuApiService::class.java)
            .getValidOtpChannels()
            .compose(HttpClientManager.wrapResponse())
            .subscribe(object : BaseResponseObserver<ValidChannel>() {
                override fun onError(errorCode: Int, errorMsg: String?, error: List<com.sybevik.jianshu.core.http.error.Error>?) {
                    super.onError(errorCode, errorMsg, error)
                    dismissLargeProgress()
                    // After a failed fetch, the verify button is made unclickable, so no code can
                    // be requested without channel data.
                    findViewById<Button>(R.id.btn_verify).isClickable = false
                }

                override fun onSuccess(data: ValidChannel?) {
                    dismissLargeProgress()
                    // A null body returns without storing anything or showing the verify button.
                    if (data == null) {
                        return
                    }
                    mValidChannel = data
                    findViewById<Button>(R.id.btn_verify).visibility = View.VISIBLE
                    // With both channels, SMS is shown and the email toggle is offered. With only
                    // one, that one is shown and the toggle is hidden. For example, sms =
                    // "138****0000" with an empty email takes the second branch.
                    when {
                        (!TextUtils.isEmpty(data.sms) && !TextUtils.isEmpty(data.email)) -> {
                            findViewById<TextView>(R.id.tv_account_info).text = data.sms
                            findViewById<TextView>(R.id.tv_confirm_by_email).visibility = View.VISIBLE
                        }
                        (!TextUtils.isEmpty(data.sms) && TextUtils.isEmpty(data.email)) -> {
                            findViewById<TextView>(R.id.tv_account_info).text = data.sms
                            findViewById<TextView>(R.id.tv_confirm_by_email).visibility = View.GONE
                        }
                        (TextUtils.isEmpty(data.sms) && !TextUtils.isEmpty(data.email)) -> {
                            findViewById<TextView>(R.id.tv_account_info).text = data.email
                            findViewById<TextView>(R.id.tv_confirm_by_email).visibility = View.GONE
                        }
                        // 没绑定
                        else -> {
                            // Neither channel is bound, so the user is sent to the phone-binding
                            // flow through the business bus.
                            BusinessBus.post(this@SecurityVerificationNewActivity,
                                "login/callInputPhoneActivity", getString(com.sybevik.jianshu.R.string.bind_phone_number))
                        }
                    }
                }
            })
    }

    fun initViews() {
        (findViewById<View>(com.sybevik.jianshu.R.id.toolbar) as Toolbar).setTitle(R.string.security_verification)
        findViewById<Button>(R.id.btn_verify).setOnClickListener(object: View.OnClickListener{
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                EventTracker.trackEventAndLog(this@SecurityVerificationNewActivity, "send_verification_code_in_safe_mode")
                // The channel comes from the text currently displayed, so the toggle state decides
                // between SMS and email.
                val accountStr = findViewById<TextView>(R.id.tv_account_info).text.toString()
                // The voice option is passed only with SMS; email always passes false.
                val hasVoiceValidation = !TextUtils.isEmpty(mValidChannel?.voice)
                if (!TextUtils.isEmpty(accountStr) && accountStr.contains("@")) {
                    ConfirmSecurityCodeActivityNew.launchForResult(this@SecurityVerificationNewActivity, "email", false)
                } else {
                    ConfirmSecurityCodeActivityNew.launchForResult(this@SecurityVerificationNewActivity, "sms", hasVoiceValidation)
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        findViewById<TextView>(R.id.tv_confirm_by_email).setOnClickListener(object: View.OnClickListener{
            @SensorsDataInstrumented
            override fun onClick(v: View?) {
                // Acts only when both email and SMS exist; otherwise the click is only tracked.
                if (mValidChannel != null && !TextUtils.isEmpty(mValidChannel?.email) && !TextUtils.isEmpty(mValidChannel?.sms)) {
                    if (isShowPhoneBottom) {
                        findViewById<TextView>(R.id.tv_account_info).text = mValidChannel?.sms
                        findViewById<TextView>(R.id.tv_confirm_by_email).setText(R.string.confirm_by_email)
                    } else {
                        findViewById<TextView>(R.id.tv_account_info).text = mValidChannel?.email
                        findViewById<TextView>(R.id.tv_confirm_by_email).setText(R.string.confirm_by_phone)
                    }
                    // Flipped after the texts are updated, so the next click reverses this branch.
                    isShowPhoneBottom = !isShowPhoneBottom
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            }
        })
        val unbindPhoneTv = findViewById<TextView>(R.id.tv_verification_phone_guide)
        // Makes only the target substring inside the full sentence clickable; clicking it opens
        // the article page URL.
        unbindPhoneTv.text = SpanUtils.setClickable(UNBIND_PHONE_FULL_STRING, UNBIND_PHONE_TARGET_STRING, object: ColorClickableSpan() {
            @SensorsDataInstrumented
            override fun onClick(widget: View) {
                UrlRouter.openUrl(this@SecurityVerificationNewActivity, ApiUrls.articlePageTen)
                SensorsDataAutoTrackHelper.trackViewOnClick(widget)
            }

        })
        // Without LinkMovementMethod, the TextView does not deliver clicks to the span.
        unbindPhoneTv.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * RESULT_OK with request code 2350 or 2320 finishes with OK. A cancel is passed back only for
     * 2320. Any other combination leaves this screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2350) {
                setResult(Activity.RESULT_OK)
                finish()
            } else if (requestCode == 2320) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
        if (resultCode == Activity.RESULT_CANCELED && requestCode == 2320) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    /**
     * The layout must be set before initViews looks up views, and the listeners are attached
     * before the request starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security_verification_new)
        initViews()
        getValidChannels()
    }

    companion object {
        const val UNBIND_PHONE_FULL_STRING = "原有手机号不用了？点这里"
        const val UNBIND_PHONE_TARGET_STRING = "点这里"

        fun launchForResult(activity: Activity?) {
            // A null activity returns early, so nothing is started; the caller receives result
            // code 109.
            val i = Intent(activity ?: return, SecurityVerificationNewActivity::class.java)
            activity?.startActivityForResult(i, 109)
        }
    }
}
