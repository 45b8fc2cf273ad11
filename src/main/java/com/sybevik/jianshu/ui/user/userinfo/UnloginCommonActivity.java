/*
 * Guides a signed-out user toward signing in. The caller supplies a title and may launch for a
 * result, and the screen offers login, register and back buttons. Both launchers record an
 * analytics event before starting the activity. When a login-status event reports a login while
 * the screen is active, the activity returns RESULT_OK and closes, so a caller that used
 * startForResult learns that the user signed in.
 */
package com.sybevik.jianshu.ui.user.userinfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;

import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.rxjava.events.LoginStatusEvent;

public class UnloginCommonActivity extends BaseActivity implements View.OnClickListener {
    private View loginButton, registerButton;
    private String title;
    private TextView titleView;
    private ImageButton navButton;
    private LinearLayout rootView;

    public static void start(Activity from, String title) {
        Analytics.trackEvent(from, "view_unlogin_guide_page");
        Intent intent = new Intent(from, UnloginCommonActivity.class);
        intent.putExtra("UNLOGIN_COMMON_TITLE", title);
        from.startActivity(intent);
    }

    /**
     * Use this variant when the caller needs RESULT_OK back in onActivityResult after a login.
     */
    public static void startForResult(Activity from, String title, int requestCode) {
        Analytics.trackEvent(from, "view_unlogin_guide_page");
        Intent intent = new Intent(from, UnloginCommonActivity.class);
        intent.putExtra("UNLOGIN_COMMON_TITLE", title);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guidelogin_common);
        // The order matters: setTitleText needs both title from readTitle and titleView from
        // initView.
        readTitle();
        initView();
        setTitleText();
    }

    private void setTitleText() {
        // A null or empty title shows the placeholder text UNDEFINED_TITLE instead of a blank bar.
        if (TextUtils.isEmpty(title)) {
            titleView.setText("UNDEFINED_TITLE");
        } else {
            titleView.setText(title);
        }
    }

    private void readTitle() {
        title = getIntent().getStringExtra("UNLOGIN_COMMON_TITLE");
    }

    @Override
    protected void initView() {
        rootView = (LinearLayout) findViewById(R.id.common_rootview);
        loginButton = findViewById(R.id.common_forward_login);
        loginButton.setOnClickListener(this);
        registerButton = findViewById(R.id.common_forward_register);
        registerButton.setOnClickListener(this);
        navButton = (ImageButton) findViewById(com.sybevik.jianshu.R.id.titlebar_navigation);
        navButton.setOnClickListener(this);
        titleView = (TextView) findViewById(com.sybevik.jianshu.R.id.titlebar_navigation_title);
    }

    @Override
    public void onClick(View v) {
        // One listener serves all three buttons. Login and register both open LoginActivity,
        // passing 1 and 2 respectively, and each then logs its own analytics event.
        switch (v.getId()) {
            case R.id.common_forward_login:
                LoginActivity.startLoginFromMain(UnloginCommonActivity.this, 1);
                Analytics.trackEvent(UnloginCommonActivity.this, "unlogin_guide_page_click_login");
                break;
            case R.id.common_forward_register:
                LoginActivity.startLoginFromMain(UnloginCommonActivity.this, 2);
                Analytics.trackEvent(UnloginCommonActivity.this, "unlogin_guide_page_click_signup");
                break;
            case com.sybevik.jianshu.R.id.titlebar_navigation:
                finish();
                break;
        }
    }

    @Override
    public void onSwitchTheme(ThemeManager.THEME themeEnum, TypedValue typedValue) {
        super.onSwitchTheme(themeEnum, typedValue);
        // Only the root background follows the theme here.
        getTheme().resolveAttribute(com.sybevik.jianshu.R.attr.common_bg_white_black, typedValue, true);
        rootView.setBackgroundResource(typedValue.resourceId);
    }

    /**
     * Returns true for this screen, alongside the onLoginStatusChange override below that handles
     * login events.
     */
    protected boolean isRegisterLoginChangedStatus() {
        return true;
    }

    @Override
    protected void onLoginStatusChange(LoginStatusEvent event) {
        // Events that arrive while the screen is not active, and logout events, are ignored.
        if (isActive() && event.isLogin()) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
