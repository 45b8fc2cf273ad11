/*
 * Lets the user switch offline article downloading on or off for each category (daily,
 * subscription, bookmark). Each choice is stored as a boolean in the "setting_offline" shared
 * preferences, keyed by the enum constant's name. initView reads the saved values into three
 * switches and tags each switch with its TYPE. It then attaches one shared listener, which reads
 * that tag back to know which key to write. The two static helpers read and write that file, so
 * other code can query the same setting through isOfflineEnabled.
 */
package com.sybevik.jianshu.ui.user.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.view.SwitchCompatButton;
import com.sybevik.jianshu.ui.user.bookmark.DownloadArticlesTask;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.LogUtil;

public class OfflineNoteManagerActivity extends BaseJianShuActivity {

    private SwitchCompatButton dailySwitch;
    private SwitchCompatButton subscribeSwitch;
    private SwitchCompatButton bookmarkSwitch;

    @Override
    protected void initView() {
        super.initView();
        dailySwitch = findViewById(R.id.switch_offline_daily);
        subscribeSwitch = findViewById(R.id.switch_offline_subscribe);
        bookmarkSwitch = findViewById(R.id.switch_offline_bookmark);

        // The saved states are applied before any listener is attached, so setting them here does
        // not fire checkedChangeListener and rewrite the preferences.
        dailySwitch.setChecked(isOfflineEnabled(this, DownloadArticlesTask.TYPE.daily));
        subscribeSwitch.setChecked(isOfflineEnabled(this, DownloadArticlesTask.TYPE.subscription));
        bookmarkSwitch.setChecked(isOfflineEnabled(this, DownloadArticlesTask.TYPE.bookmark));

        // The tag carries the TYPE to the shared listener; changing it changes which preference
        // key a switch writes.
        dailySwitch.setTag(DownloadArticlesTask.TYPE.daily);
        subscribeSwitch.setTag(DownloadArticlesTask.TYPE.subscription);
        bookmarkSwitch.setTag(DownloadArticlesTask.TYPE.bookmark);

        dailySwitch.setOnCheckedChangeListener(checkedChangeListener);
        subscribeSwitch.setOnCheckedChangeListener(checkedChangeListener);
        bookmarkSwitch.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * One listener serves all three switches and depends on the TYPE tag set in initView, so any
     * switch given this listener must carry such a tag.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        @SensorsDataInstrumented
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            DownloadArticlesTask.TYPE type = (DownloadArticlesTask.TYPE) buttonView.getTag();
            LogUtil.logWarnFor(this, "onCheckedChange : " + isChecked + " type = " + type);
            setOfflineEnabled(OfflineNoteManagerActivity.this, type, isChecked);
            SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_offline_notes_manager);
        // initView runs after the layout is set because findViewById needs the inflated views.
        initView();
    }

    /**
     * apply() writes to disk in the background, but the in-memory value is visible to
     * isOfflineEnabled at once.
     */
    public static void setOfflineEnabled(Context context, DownloadArticlesTask.TYPE type, boolean enabled) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting_offline", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(type.name(), enabled).apply();
    }

    public static boolean isOfflineEnabled(Context context, DownloadArticlesTask.TYPE type) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("setting_offline", Context.MODE_PRIVATE);
        // The default is true, so a category that was never toggled counts as enabled; on a fresh
        // install daily reports enabled until its switch is turned off.
        boolean offlineEnabled = sharedPreferences.getBoolean(type.name(), true);
        return offlineEnabled;
    }
}
