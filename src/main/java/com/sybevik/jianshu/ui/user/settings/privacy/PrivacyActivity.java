/*
 * Shows two privacy switches with different backing stores. The find-by-phone switch reflects
 * server settings: its row is shown, loaded and sent only while the user is logged in. Each server
 * reply replaces the cached settings and resets the switch from it. The personalized-recommend
 * switch lives only in local SettingsPrefs and works whether or not the user is logged in.
 */
package com.sybevik.jianshu.ui.user.settings.privacy;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import com.sybevik.jianshu.R;
import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.view.SwitchCompatButton;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.MySettingsResponse;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.SettingsPrefs;

/**
 * 隐私设置页面
 */
public class PrivacyActivity extends BaseJianShuActivity {

    private SwitchCompatButton enableSearchSwitch;

    private SwitchCompatButton recommendSwitch;

    /**
     * Holds the most recent non-null server reply, from either the initial load or an update.
     */
    private MySettingsResponse settings;

    private LinearLayout searchLayout;

    private View searchDivider;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.obrovan.haruki.R.layout.activity_privacy);
        initView();
        // Logged-out users get no settings request; initView has already hidden the search row for
        // them.
        if (LoginChecker.isLoggedIn()) {
            loadSettings();
        }
    }

    @Override
    protected void initView() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(com.obrovan.haruki.R.string.privacy_setting);

        searchLayout = findViewById(com.obrovan.haruki.R.id.ll_enable_search_by);
        searchDivider = findViewById(com.obrovan.haruki.R.id.view_enable_search_by);
        // The row and its divider are shown or hidden together, matching the login check used in
        // onCreate and in the switch listener.
        if (LoginChecker.isLoggedIn()) {
            searchLayout.setVisibility(View.VISIBLE);
            searchDivider.setVisibility(View.VISIBLE);
        } else {
            searchLayout.setVisibility(View.GONE);
            searchDivider.setVisibility(View.GONE);
        }
        enableSearchSwitch = findViewById(com.obrovan.haruki.R.id.switch_enable_search_by);
        recommendSwitch = findViewById(com.obrovan.haruki.R.id.switch_enable_recommend_by);

        enableSearchSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Logged-out toggles send nothing to the server, but the click is still tracked.
                if (LoginChecker.isLoggedIn()) {
                    updateSearchByPhone(isChecked);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });

        // Defaults to on when the key has never been written.
        boolean openRecommend = SettingsPrefs.getBoolean("open_personalized_recommend", true);
        // The saved state is applied before the listener is attached at 520, so restoring it is
        // not written back to prefs or tracked as a click.
        recommendSwitch.setIsChecked(openRecommend);

        recommendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SettingsPrefs.setBoolean("open_personalized_recommend", isChecked);
                // Turning it off also stores 2 under the count key; turning it on leaves that key
                // unchanged.
                if (!isChecked)
                    SettingsPrefs.setInt("KEY_OPEN_PERSONALIZED_RECOMMEND_COUNT", 2);
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
    }

    private void updateSearchByPhone(boolean isChecked) {
        // The switch is reset from the server's reply rather than trusting the local toggle. A
        // null reply leaves the switch where the user put it.
        ApiManager.getInstance().updateMySettings(isChecked, new DefaultHttpCallback<MySettingsResponse>() {
            @Override
            public void onSuccess(MySettingsResponse result) {
                if (result != null) {
                    settings = result;
                    enableSearchSwitch.setIsChecked(settings.isEnableFindByPhone());
                }
            }
        });
    }


    private void loadSettings() {
        ApiManager.getInstance().getMySettings(new DefaultHttpCallback<MySettingsResponse>() {
            @Override
            public void onSuccess(MySettingsResponse result) {
                // A null reply leaves the switch at its layout default and skips the tracking
                // event.
                if (result == null) return;
                settings = result;
                // The tracked value comes from the loaded setting, not from any user toggle.
                enableSearchSwitch.setIsChecked(settings.isEnableFindByPhone());
                //上报 隐私设置页面 埋点
                EventTracker.trackContactsPrivacy(PrivacyActivity.this, settings.isEnableFindByPhone() ? "开" : "关");

            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        context.startActivity(intent);
    }
}
