/*
 * Shows a launch screen, which may show a channel logo, and after 500 ms sends the user on to the
 * next screen. If the launcher starts it while the app's task is already running, it closes at
 * once instead. The delayed task sets up the cache and network helpers, then checks whether the
 * guide has been shown. On first launch it marks the guide shown and opens it. Otherwise it either
 * registers the stored user with analytics and opens the main screen, or opens a login screen. The
 * splash finishes itself after every one of these paths.
 */
package com.sybevik.jianshu.account;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.api.CacheHelper;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.network.NetworkHelper;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.sybevik.jianshu.ui.main.MainActivity;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.ChannelUtil;
import com.sybevik.jianshu.util.CommentDraftStore;
import com.sybevik.jianshu.util.EditorSettings;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.UserSession;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Launch screen: after a short delay opens the guide on first start,
 * otherwise the main screen or the login screen.
 */
public class SplashScreenActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);

        showChannelLogo();
        // When this activity is not the root, the app already has a task. A launcher MAIN intent
        // arriving here would stack a second launch on top, so finishing brings the existing task
        // forward instead.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String intentAction = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null
                    && intentAction.equals(Intent.ACTION_MAIN)) {
                if (LogUtil.isDebugEnabled()) {
                    LogUtil.debug(this,
                            "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                }
                finish();
                return;
            }
        }
        // The Handler is bound to the main thread's looper, so the runnable runs on the UI thread
        // about 500 ms after onCreate.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                CacheHelper.init(SplashScreenActivity.this);
                NetworkHelper.init(SplashScreenActivity.this);
                if (!EditorSettings.isGuideShown(SplashScreenActivity.this)) {
                    // The flag is stored before the guide opens, so the guide is shown only once
                    // even if the user leaves it early.
                    EditorSettings.setGuideShown(SplashScreenActivity.this, true);

                    GuideActivity.start(SplashScreenActivity.this);
                } else {
                    UserRB user = JSMainApplication.getInstance().getCurrentUser();
                    // The session is set even when the user is null, so it also records that no
                    // one is signed in.
                    UserSession.setCurrentUser(user);
                    if (user != null) {
                        String login = CommentDraftStore.getDefaultLogin(SplashScreenActivity.this);
                        // A blank stored login is replaced by a fixed label, so identify always
                        // gets a non-blank value.
                        if (KeyboardUtils.isBlank(login)) {
                            login = "手机";
                        }
                        Analytics.identify(SplashScreenActivity.this, login);
                        try {
                            // The numeric user id is turned into a string to serve as the
                            // SensorsData login id, and the nickname is then attached as a profile
                            // property.
                            SensorsDataAPI.sharedInstance(SplashScreenActivity.this).login(String.valueOf(user.id));
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("nickname", user.nickname);
                            SensorsDataAPI.sharedInstance(SplashScreenActivity.this).profileSet(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (InvalidDataException e) {
                            e.printStackTrace();
                        }
                        MainActivity.start(SplashScreenActivity.this);
                    } else {
                        // When there is no current user, the prompt flag is set before one of the
                        // two login entry points is chosen by whether a default login is stored.
                        CommentDraftStore.setLoginPrompted(SplashScreenActivity.this, true);
                        if (!TextUtils.isEmpty(CommentDraftStore.getDefaultLogin(SplashScreenActivity.this))) {
                            LoginActivity.start(SplashScreenActivity.this);
                        } else {
                            LoginActivity.startWithDefaultLogin(SplashScreenActivity.this);
                        }
                    }
                }
                // Finishing here keeps the splash off the back stack, whichever screen was opened.
                SplashScreenActivity.this.finish();
            }
        }, 500);
    }

    /**
     * The logo stays as the layout defines it unless channel info is available, the channel logo
     * setting is on, and the channel name contains the marker checked below.
     */
    protected void showChannelLogo() {
        if (ChannelUtil.isChannelAvailable(getApplicationContext())) {
            CommentDraftStore.prepareChannel(this);
            if (CommentDraftStore.isChannelLogoEnabled(this)) {
                ImageView view = (ImageView) findViewById(R.id.iv_channel_logo);
                String channel = ChannelUtil.getChannel(this, "sampleapp");
                LogUtil.info(this, "channel : " + channel);
                if (channel.contains("yingyongbao")) {
                    view.setImageResource(R.drawable.channel_yingyongbao_icon);
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
