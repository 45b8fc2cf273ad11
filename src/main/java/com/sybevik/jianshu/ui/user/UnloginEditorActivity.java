/*
 * Guides a user who is not logged in towards signing in. Its login and register buttons open
 * LoginActivity with type 1 or 2, and its close button finishes the screen. Callers may launch it
 * plainly or for a result. Once a login succeeds while the screen is active, it finishes with
 * RESULT_OK, so a caller waiting for a result can carry on. Theme switches repaint the root
 * background from a theme attribute.
 */
package com.sybevik.jianshu.ui.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.obrovan.haruki.R;

import jianshu.foundation.theme.Theme;

/**
 * 未登录的时候引导登录界面
 */

public class UnloginEditorActivity extends BaseActivity implements View.OnClickListener {
    private View loginButton;
    private View registerButton;
    private View rootView;
    private View closeButton;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, UnloginEditorActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Does nothing when activity is null. The caller gets RESULT_OK under requestCode after a
     * login, and Android's default cancelled result when the close button ends the screen.
     */
    public static void startForResult(Activity activity, int requestCode) {
        if (activity != null) {
            Intent intent = new Intent(activity, UnloginEditorActivity.class);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidelogin_editorempty);
        initView();
    }

    @Override
    protected void initView() {
        loginButton = findViewById(R.id.unlogin_empty_forward_login);
        registerButton = findViewById(R.id.unlogin_empty_forward_rigister);
        rootView = findViewById(R.id.unlogin_empty_root);
        closeButton = findViewById(R.id.unlogin_empty_forward_close);
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Type 1 goes with the login button and type 2 with the register button. Close finishes
        // without setting any result.
        switch (v.getId()) {
            case R.id.unlogin_empty_forward_login:
                LoginActivity.startWithType(this, 1);
                break;
            case R.id.unlogin_empty_forward_rigister:
                LoginActivity.startWithType(this, 2);
                break;
            case R.id.unlogin_empty_forward_close:
                finish();
                break;
        }
    }

    @Override
    protected boolean isRegisterLoginChangedStatus() {
        return true;
    }

    @Override
    protected void onLoginStatusChange(boolean isLoggin) {
        // Only a login seen while the activity is active ends the screen. A logout, or a change
        // while inactive, leaves it open.
        if (this.isActive()) {
            if (isLoggin) {
                //登录成功了
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    @Override
    public void onSwitchTheme(Theme.ThemeMode themeEnum, TypedValue value) {
        super.onSwitchTheme(themeEnum, value);
        // The TypedValue passed in is reused and overwritten here, after super has used it, and
        // then supplies the background resource.
        getTheme().resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, value, true);
        rootView.setBackgroundResource(value.resourceId);
    }
}
