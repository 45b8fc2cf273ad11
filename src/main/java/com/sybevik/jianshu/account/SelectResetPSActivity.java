/*
 * Lets the signed-in user choose how to reset the password: through UpdatePasswordActivity, or
 * with a code sent to the bound phone number or email. onCreate finishes at once when the
 * application has no user. Otherwise initView shows masked phone and email rows for non-blank
 * values, and onMyClick starts the chosen screen with the stored value as sign-in name.
 */
package com.sybevik.jianshu.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.util.ToastUtil;
import com.obrovan.haruki.R;

public class SelectResetPSActivity extends BaseActivity2 {

    private UserRB user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_select_reset_ps);
        user = JSMainApplication.getInstance().getUser();

        if (user == null) {
            finish();
        } else initView();



    }

    @Override
    protected void initView() {
        super.initView();
        if(user.mobile_number!=null && !user.mobile_number.trim().equals("")){
            TextView phoneText = (TextView) findViewById(R.id.text_phone_number);
            phoneText.setVisibility(View.VISIBLE);
            // Numbers longer than 7 characters keep the first three and everything from index 7,
            // e.g. 13812345678 → 138****5678. Shorter ones show **** followed by the tail from
            // index 4.
            if(user.mobile_number.length()>7){
                phoneText.setText(user.mobile_number.substring(0, 3) + "****" + user.mobile_number.substring(7));
            }else{
                phoneText.setText("****" + user.mobile_number.substring(4));
            }

        }
        if(user.email!=null &&!user.email.trim().equals("")){
            TextView emailText = (TextView) findViewById(R.id.text_email);
            emailText.setVisibility(View.VISIBLE);
            int index = user.email.indexOf("@");
            if(index>3){
                emailText.setText(user.email.replace(user.email.substring(3, index), "****"));
            }else{
                emailText.setText(user.email.replace(user.email.substring(0,4),"****"));
            }

        }
    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        switch (v.getId()) {
            case R.id.item_reset_ps:
                UpdatePasswordActivity.start(this);
                break;
            case R.id.item_verify_phone:
                if (user.mobile_number == null || user.mobile_number.equals(""))
                    ToastUtil.show(this, "您没有绑定过手机，请使用其他方式验证", -1);
                else{
                    // No country ISO code is passed, so ResetPasswordActivity works with an empty
                    // one.
                    ResetPasswordActivity.start(this, user.mobile_number);
                }

                break;
            case R.id.item_verify_email:
                if (user.email == null || user.email.equals(""))
                    ToastUtil.show(this, "您没有绑定过邮箱，请使用其他方式验证", -1);
                else
                    ResetPasswordActivity.start(this, user.email);

                break;
        }
    }

    /**
     * Uses request code 2310, the same value ResetPasswordActivity.start uses.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, SelectResetPSActivity.class);
        activity.startActivityForResult(intent, 2310);
    }

}
