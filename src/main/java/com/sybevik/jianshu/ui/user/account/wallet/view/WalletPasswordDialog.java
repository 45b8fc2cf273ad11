package com.sybevik.jianshu.ui.user.account.wallet.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.jspay.password.PasswordKeyboardView;
import com.sybevik.jianshu.jspay.password.SetPasswordView;
import com.obrovan.haruki.R;

import java.util.Locale;

/**
 * The wallet's six-digit password sheet: a title with its icon, an optional amount, and the
 * password boxes over their number keyboard. Values set before show() are applied when it opens.
 */
public class WalletPasswordDialog extends Dialog implements View.OnClickListener {
    private SetPasswordView passwordView;
    private ImageView backButton;
    private ImageView titleIcon;
    private TextView titleText;
    private TextView amountText;
    private LinearLayout amountLayout;
    private TextView payTypeText;

    private OnPasswordInputListener inputListener;
    private String title;
    private int titleIconRes;
    private double amount = -1.0;
    private String payType;
    private int backIconRes;

    public interface OnPasswordInputListener {
        void onInputComplete(String result);
    }

    public WalletPasswordDialog(@NonNull Context context) {
        super(context, R.style.PasswordDialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_fragment_set_password);
        passwordView = (SetPasswordView) findViewById(R.id.set_password_view);
        backButton = (ImageView) findViewById(R.id.iv_close);
        titleIcon = (ImageView) findViewById(R.id.iv_title);
        titleText = (TextView) findViewById(R.id.tv_title);
        amountText = (TextView) findViewById(R.id.tv_balance);
        amountLayout = (LinearLayout) findViewById(R.id.ll_balance);
        payTypeText = (TextView) findViewById(R.id.tv_pay_text);
        backButton.setOnClickListener(this);
        passwordView.requestFocus();
        passwordView.bindKeyboard((PasswordKeyboardView) findViewById(R.id.password_keybroad));
        passwordView.setInputCallBack(new SetPasswordView.InputCallback() {
            @Override
            public void onInputFinish(String password) {
                if (inputListener != null) {
                    inputListener.onInputComplete(password);
                }
            }
        });
        applyContent();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    public void setOnPasswordInputListener(OnPasswordInputListener listener) {
        this.inputListener = listener;
    }

    /**
     * A negative amount (no payment involved) hides the amount row.
     */
    public void setContent(String title, int titleIconRes, double amount) {
        this.title = title;
        this.titleIconRes = titleIconRes;
        this.amount = amount;
        applyContent();
    }

    public void setPayTypeText(String payType) {
        this.payType = payType;
        applyContent();
    }

    public void setBackIcon(int backIconRes) {
        this.backIconRes = backIconRes;
        applyContent();
    }

    public void clearInput() {
        if (passwordView != null) {
            passwordView.clearInput();
        }
    }

    private void applyContent() {
        if (titleText == null) {
            return;
        }
        titleText.setText(title);
        if (titleIconRes != 0) {
            titleIcon.setImageResource(titleIconRes);
        }
        if (backIconRes != 0) {
            backButton.setImageResource(backIconRes);
        }
        if (!TextUtils.isEmpty(payType)) {
            payTypeText.setText(payType);
        }
        if (amount < 0) {
            amountLayout.setVisibility(View.GONE);
        } else {
            amountLayout.setVisibility(View.VISIBLE);
            amountText.setText(String.format(Locale.CHINA, "%.2f", amount));
        }
    }
}
