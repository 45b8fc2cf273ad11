/*
 * Shows a splash screen whose logo animation, once it ends, sends the user to the main screen or
 * to login, depending on whether a stored user is found. onCreate first starts push alias setup.
 * It then drops a duplicate launcher start when the task already has a root, and sends first-time
 * users to the guide screen before any layout is set. Only after those checks does it inflate the
 * layout, fetch the shared Volley queue and call initViews, which may show a channel-specific
 * market logo and starts the logo animation. On the normal path the only way off this screen is
 * the animation listener's onAnimationEnd, which caches the user and finishes this activity.
 */
package com.sybevik.jianshu.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.volley.RequestQueue;
import com.sybevik.jianshu.JianshuBaseActivity;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.push.PushAliasHelper;
import com.sybevik.jianshu.data.UserManager;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.net.ActivityInitializer;
import com.sybevik.jianshu.util.AppConfigHelper;
import com.sybevik.jianshu.util.ChannelUtils;
import com.sybevik.jianshu.util.ConnectivityUtils;
import com.sybevik.jianshu.util.DeviceIdUtils;
import com.sybevik.jianshu.util.LogUtils;
import com.sybevik.jianshu.util.PushSettings;
import com.sybevik.jianshu.util.UserCache;
import com.sybevik.jianshu.util.VolleyUtils;
import com.obrovan.haruki.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Splash闪屏 + 获取登陆信息
 */
public class AccountHomeActivity extends JianshuBaseActivity {

    private RequestQueue requestQueue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Push setup runs before the root-task check, so it happens even when this instance is
        // about to finish.
        initServices();
        // A launcher tap while the app's task already exists creates an instance that is not the
        // task root; finishing it returns the user to the existing task instead of stacking a
        // second splash on top.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            final String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
                    intentAction != null && intentAction.equals(Intent.ACTION_MAIN)) {
                if (LogUtils.isDebug())
                    LogUtils.d(this, "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }
        ActivityInitializer.init(this);
        // The flag is set before the guide starts, so the guide shows once; finish and return skip
        // setContentView, so initViews never runs on this path.
        if (!PushSettings.isGuideShown(this)) {
            PushSettings.setGuideShown(AccountHomeActivity.this, true);
            GuideActivity.start(this);
            finish();
            return;
        }
        setContentView(R.layout.activity_account_home);
        requestQueue = VolleyUtils.getRequestQueue(getApplicationContext());
        initViews();
    }

    private void initServices() {
        //初始化推送Service，为推送准备数据
        PushAliasHelper.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟数据统计
        MobclickAgent.updateOnlineConfig(this);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The market logo is shown only for market channels whose loaded config enables it. The
        // channel string is matched by substring in the order written, so the first branch that
        // matches wins, and with no match the logo keeps its layout visibility.
        if (ChannelUtils.isMarketChannel(getApplicationContext())) {
            AppConfigHelper.loadMarketConfig(this);
            if (AppConfigHelper.isMarketLogoEnabled(this)) {
                ImageView logo = (ImageView) findViewById(R.id.img_logo_market);
                String channel = ChannelUtils.getChannel(this, "JianShu");
                LogUtils.i(this, "channel : " + channel);
                if (channel.contains("360")) {
                    logo.setImageResource(R.drawable.logo_prompt_360_xxhdpi);
                    logo.setVisibility(View.VISIBLE);
                } else if (channel.contains("huawei")) {
                    logo.setImageResource(R.drawable.logo_prompt_huawei_xhdpi);
                    logo.setVisibility(View.VISIBLE);
                } else if (channel.contains("yingyongbao")) {
                    logo.setImageResource(R.drawable.logo_prompt_yingyongbao_hdpi);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logo.getLayoutParams();
                    // 115 dp is converted to pixels for the current screen density, so the margin
                    // keeps the same physical size on every screen.
                    params.bottomMargin = (int) ConnectivityUtils.dpToPx(this, 115);
                    logo.setLayoutParams(params);
                    logo.setVisibility(View.VISIBLE);
                } else if (channel.contains("wandoujia")) {
                }

            }
        }
        View mLogo = findViewById(R.id.img_logo);
        // Long-pressing the logo logs and shows the device id, the current time and the network
        // type; returning false leaves the long click unconsumed.
        mLogo.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                LogUtils.e("debug_point", "-------device info-------");
                String msg = "u = " + DeviceIdUtils.getDeviceId() + " t = " + System.currentTimeMillis() + " c = " + ConnectivityUtils.getNetworkType(AccountHomeActivity.this);
                LogUtils.e(AccountHomeActivity.this, " msg = " + msg);
                ConnectivityUtils.showDebugInfo(msg, AccountHomeActivity.this);
                return false;
            }
        });
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.logo_show);
        mLogo.startAnimation(anim);
        // The only way off the splash on this path is this listener's onAnimationEnd, so without
        // it the screen would stay up.
        anim.setAnimationListener(splashAnimationListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is routed to exitApp instead of the default finish of this screen.
        exitApp();
    }

    Animation.AnimationListener splashAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // A non-null stored user counts as logged in. The result, even null, is passed to
            // UserCache before MainActivity or LoginActivity is chosen, and finish removes the
            // splash from the back stack in both cases.
            UserRB user = UserManager.currentUserHolder.getUser(AccountHomeActivity.this);
            UserCache.saveUser(user);
            if (user != null) {
                MainActivity.start(AccountHomeActivity.this);
                finish();
            } else {
                LoginActivity.start(AccountHomeActivity.this);
                finish();
            }
        }
    };
}
