/*
 * Shows a modal password-entry dialog whose layout holds a digit input view bound to an on-screen
 * keyboard, and passes each completed entry to an OnInputFinishListener. Views are looked up only
 * in onCreate, so configure, setCloseIcon, setPayText and resetPassword must be called after
 * show() has created the dialog. On a wrong password, onPasswordError hides this dialog behind a
 * confirm dialog. That dialog either reopens it, sends the user on to secure verification or
 * password setup, or finishes the host Activity when cancelled.
 */
package com.sybevik.jianshu.jspay.password;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.SecureActive;
import com.sybevik.jianshu.jspay.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.bus.BusinessBus;

public class SetPasswordDialog extends Dialog implements View.OnClickListener {
    private SetPasswordView passwordView;
    private ImageView closeButton;
    private ImageView titleIcon;
    private TextView titleText;
    private TextView balanceText;
    private LinearLayout balanceLayout;
    private PasswordKeyboardView keyboardView;
    private TextView payText;

    /**
     * Applies the PasswordDialog style; no child views exist until onCreate runs.
     */
    public SetPasswordDialog(@NonNull Context context) {
        super(context, R.style.PasswordDialog);
    }

    private void initViews() {
        passwordView = (SetPasswordView) findViewById(R.id.set_password_view);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        titleIcon = (ImageView) findViewById(R.id.iv_title);
        titleText = (TextView) findViewById(R.id.tv_title);
        balanceText = (TextView) findViewById(R.id.tv_balance);
        balanceLayout = (LinearLayout) findViewById(R.id.ll_balance);
        keyboardView = (PasswordKeyboardView) findViewById(R.id.password_keybroad);
        payText = (TextView) findViewById(R.id.tv_pay_text);


        closeButton.setOnClickListener(this);

        // Focus goes to the input view before the keyboard is bound. Completion is relayed to
        // whichever listener is set when the last digit arrives, so the listener can be set or
        // replaced after the dialog is built.
        passwordView.requestFocus();
        passwordView.bindKeyboard(keyboardView);
        passwordView.setInputCallBack(new SetPasswordView.InputCallback() {
            @Override
            public void onInputFinish(String password) {
                if (inputListener != null) {
                    inputListener.onInputFinish(password);
                }
            }
        });
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only the close button registers this listener; the click is tracked after any dismissal.
        if (view.getId() == R.id.iv_close) {
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fragment_set_password);
        // initViews needs the content view set first, otherwise findViewById finds nothing and the
        // wiring of the close button and input view fails.
        initViews();
    }

    private OnInputFinishListener inputListener;

    public interface OnInputFinishListener {
        void onInputFinish(String password);
    }

    public void setInputListener(OnInputFinishListener inputListener) {
        this.inputListener = inputListener;
    }

    /**
     * Clears the entered digits so the user can type again in the same dialog instance.
     */
    public void resetPassword() {
        passwordView.clearInput();
    }

    public void configure(String title, int titleIconResourceId, String balance) {
        titleText.setText(title);
        titleIcon.setImageResource(titleIconResourceId);


        // A null or empty balance hides the whole balance row and any other string shows it;
        // SetWalletPasswordActivity passes an empty string, so its dialogs never show the row.
        if (!TextUtils.isEmpty(balance)) {
            balanceLayout.setVisibility(View.VISIBLE);
            balanceText.setText(balance);
        } else {
            balanceLayout.setVisibility(View.GONE);
        }
    }

    public void setCloseIcon(int closeIcon) {
        closeButton.setImageResource(closeIcon);
    }

    public void setPayText(String payText) {
        // Null or empty text keeps whatever the layout already shows.
        if (!TextUtils.isEmpty(payText)) {
            this.payText.setText(payText);
        }
    }

    /**
     * Fetches the secure-session state; with no data nothing happens. Inside a secure session the
     * app bus opens the verification route, otherwise SetWalletPasswordActivity starts with
     * hasSetPassword true. The context is cast to Activity in that branch, so callers must pass an
     * Activity.
     */
    public void checkSecureAndProceed(final Context context) {
        ApiManager.getInstance().getSecureActive(new DefaultHttpCallback<SecureActive>() {
            @Override
            public void onSuccess(SecureActive data) {
                if (data == null) {
                    return;
                }
                if (data.in_secure_session) {
                    BusinessBus.post(context, "mainApps/to_sercurity_verify");
                } else {
                    SetWalletPasswordActivity.startSetPassword((Activity) context, true);
                }
            }
        });
    }

    public void onPasswordError(final Context context) {
        // The input is cleared and the dialog is hidden rather than dismissed, so the same
        // instance with its listener can be shown again from the negative callback.
        resetPassword();
        hide();
        DialogUtils.showConfirmDialog(context, getContext().getString(R.string.password_error), getContext().getString(R
                .string.wallet_password_incorrectly_please_retry), getContext().getString(R.string
                .lost_wallet_password), getContext().getString(R.string.retry), new DialogUtils.PositiveCallback() {
            @Override
            public void onPositiveClicked() {
                // Dismisses this dialog only if it is still showing, before moving on to
                // verification or password setup.
                if (isShowing()) {
                    dismiss();
                }
                checkSecureAndProceed(context);
            }
        }, new DialogUtils.NegativeCallback() {
            @Override
            public void onNegativeCallback() {
                show();
            }
        }, new DialogUtils.DialogCancelCallback() {

            @Override
            public void onDialogCancelListener(DialogInterface dialog) {
                // Cancelling the confirm dialog finishes the host only when the context is an
                // Activity; otherwise the hidden password dialog just stays hidden.
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            }
        });
    }

}
