/*
 * Lists the ways to reset a password for the signed-in user, showing masked forms of the bound
 * phone number and email when they are present. onCreate finishes at once if no user is signed in,
 * before initView reads the user's fields. A tap either opens the password-change screen or starts
 * ResetPasswordActivity with the email or phone. If that contact is not bound, a toast appears
 * instead.
 */
package com.sybevik.jianshu.ui.user.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.obrovan.haruki.R;
import com.obrovan.wireless.login.features.security.ResetPasswordActivity;

public class SelectResetPSActivity extends BaseJianShuActivity {

    private UserRB currentUser;

    /**
     * Launches for result with request code 2310.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SelectResetPSActivity.class);
        activity.startActivityForResult(intent, 2310);
    }

    @Override
    protected void initView() {
        super.initView();
        // The digits at positions 3 to 6 are masked: "13812345678" becomes "138****5678".
        if (currentUser.mobile_number != null && !currentUser.mobile_number.trim().equals("")) {
            TextView textView = findViewById(R.id.text_phone_number);
            textView.setVisibility(View.VISIBLE);
            if (currentUser.mobile_number.length() > 7) {
                textView.setText(currentUser.mobile_number.substring(0, 3) + "****" + currentUser.mobile_number.substring(7));
            } else {
                // Numbers of seven characters or fewer have their first four replaced, e.g.
                // "1234567" shows "****567".
                textView.setText("****" + currentUser.mobile_number.substring(4));
            }
        }
        if (currentUser.email != null && !currentUser.email.trim().equals("")) {
            TextView textView = findViewById(R.id.text_email);
            textView.setVisibility(View.VISIBLE);
            int end = currentUser.email.indexOf("@");
            if (end > 3) {
                textView.setText(currentUser.email.replace(currentUser.email.substring(3, end), "****"));
            } else {
                textView.setText(currentUser.email.replace(currentUser.email.substring(0, 4), "****"));
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_select_reset_ps);

        currentUser = UserSessionManager.getInstance().getCurrentUser();
        // The return matters: initView dereferences currentUser, so it must not run without a
        // user.
        if (currentUser == null) {
            finish();
            return;
        }

        initView();
    }

    @Override
    public void onMyClick(View v) {
        switch (v.getId()) {
            case R.id.item_reset_ps:
                UpdatePasswordActivity.start(this);
                break;
            case R.id.item_verify_email:
                // Unlike initView, these checks do not trim, so a value of only spaces is passed
                // on.
                if (currentUser.email != null && !currentUser.email.equals("")) {
                    ResetPasswordActivity.start(this, currentUser.email);
                } else {
                    SafeToast.showShort(this, "您没有绑定过邮箱，请使用其他方式验证");
                }
                break;
            case R.id.item_verify_phone:
                if (currentUser.mobile_number != null && !currentUser.mobile_number.equals("")) {
                    ResetPasswordActivity.start(this, currentUser.mobile_number);
                } else {
                    SafeToast.showShort(this, "您没有绑定过手机，请使用其他方式验证");
                }
                break;
        }
    }


}
