/*
 * Screen where the user enters a code to pass a security check. onCreate inflates the layout,
 * initViews reads the channel and the voice option from the intent, and a code is requested at
 * once. Resend asks again. Switching to voice sets useVoice and requests through the "voice"
 * channel. Submit sends the typed code, and a successful check returns RESULT_OK and closes the
 * screen. The SMS and voice countdowns start before each request and are reset only when sending
 * fails.
 */
package com.sybevik.jianshu.ui.user.account.safeconfirm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.obrovan.wireless.login.verify.SmsCountdown;
import com.obrovan.wireless.login.verify.VoiceVerityHelper;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class ConfirmSecurityCodeActivity extends BaseJianShuActivity implements View.OnClickListener {

    private TextView promptText;
    private EditText codeInput;
    private Button resendButton, submitButton;

    private String channel;
    /**
     * Only ever set to true, by the voice switch. Once voice is chosen, every later resend also
     * goes through "voice".
     */
    private boolean useVoice = false;
    private TextView voiceSwitchView;
    private VoiceVerityHelper voiceHelper;
    private SmsCountdown countdownHelper;

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.input_verify_number));

        promptText = findViewById(com.sybevik.jianshu.jsuser.R.id.text_prompt);
        codeInput = findViewById(R.id.editTxtVerifyCode);
        resendButton = findViewById(R.id.buttonResendVerifyCode);
        submitButton = findViewById(R.id.buttonSubmitVerifyCode);
        voiceSwitchView = findViewById(R.id.tv_use_voice_verity);

        countdownHelper = new SmsCountdown(resendButton);

        resendButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // Channel name sent with each non-voice request; it stays null if the caller left the
        // extra out.
        channel = getIntent().getStringExtra("confirm_security_channel");
        boolean hasVoiceAuth = getIntent().getBooleanExtra("confirm_security_has_voice", false);
        // The voice option is hidden unless the caller passes true; the extra defaults to false.
        voiceSwitchView.setVisibility(hasVoiceAuth ? View.VISIBLE : View.GONE);
        voiceHelper = new VoiceVerityHelper(voiceSwitchView);
        voiceHelper.setListener(new VoiceVerityHelper.VoiceVerityListener() {
            @Override
            public void onSwitchToVoiceVerity() {
                useVoice = true;
                requestVerityCode();
            }
        });
    }

    private void requestVerityCode() {
        promptText.setText(R.string.sending_phone_verify_number);
        // The countdowns start before the call is made, so they cover the wait for the response.
        // onFailure resets them so a failed send can be retried at once.
        countdownHelper.startCountdown(60);
        if (useVoice) {
            voiceHelper.startCountdown(60);
        }
        // "voice" replaces the intent channel whenever useVoice is set.
        ApiManager.getInstance().quitCollection(useVoice ? "voice" : channel, new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onCompleted() {
                // no op
            }
            @Override
            public void onFailure(int statusCode, String msg) {
                promptText.setText(com.obrovan.haruki.R.string.verify_number_send_fail);
                // The prompt always shows the send failure; a dialog is added only when the server
                // supplied a message.
                if (!TextUtils.isEmpty(msg)) {
                    DialogUtils.showMessageDialog(ConfirmSecurityCodeActivity.this, msg, false, new DialogUtils.PositiveCallback() {
                        @Override
                        public void onPositiveClicked() {

                        }
                    });
                }
                countdownHelper.resetCountdown();
                if (useVoice) {
                    voiceHelper.resetCountdown();
                }
            }

            @Override
            public void onSuccess(ResponseBean data) {
                promptText.setText(com.obrovan.haruki.R.string.verity_number_has_sent);
            }
        });
    }

    private void veritySecurityCode(String code) {
        // Blank input is ignored: no request is sent and the user gets no feedback.
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // Only success is overridden, so failures go to DefaultHttpCallback's own onFailure.
        // Because finish is not called then, the screen stays open for another try.
        ApiManager.getInstance().deleteItem(code, (HttpCallback) new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onCompleted() {
                // no op
            }

            @Override
            public void onSuccess(ResponseBean data) {
                EventTracker.trackEventAndLog(ConfirmSecurityCodeActivity.this, "verify_safe_mode_successed");
                if (data != null && !TextUtils.isEmpty(data.message)) {
                    SafeToast.showShort(ConfirmSecurityCodeActivity.this, data.message);
                }
                // The result is set before finish so the caller receives RESULT_OK for a confirmed
                // check.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void finish() {
        // Hiding the keyboard here covers every way the screen closes, including the success path
        // and a back press, which calls finish by default.
        DeviceUiUtils.hideKeyboard(this);
        super.finish();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.buttonResendVerifyCode) {
            requestVerityCode();
        } else if (id == R.id.buttonSubmitVerifyCode) {
            veritySecurityCode(codeInput.getText().toString());
        }
        // Runs after either branch, so every click delivered to this listener is reported to the
        // analytics helper.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.obrovan.haruki.R.layout.activity_confirm_security_code);
        initViews();
        // Must come after initViews, because requestVerityCode uses promptText, countdownHelper
        // and channel, which are set there.
        requestVerityCode();
    }
}
