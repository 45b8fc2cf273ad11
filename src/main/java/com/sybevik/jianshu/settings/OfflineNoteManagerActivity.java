/*
 * Lets the user turn offline storage on or off for three kinds of content (daily, subscription and
 * bookmark), each with its own switch. On creation each switch is set from EditorSettings, tagged
 * with its OfflineContent.OfflineType and given one shared listener. That listener reads the tag
 * back to learn which type changed and writes the new state straight to EditorSettings, so there
 * is no separate save step.
 */
package com.sybevik.jianshu.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.network.OfflineContent;
import com.sybevik.jianshu.util.EditorSettings;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.widget.SmartSwitchButton;
import com.obrovan.haruki.R;

public class OfflineNoteManagerActivity extends BaseActivity2 {

    private SmartSwitchButton dailySwitch;
    private SmartSwitchButton subscribeSwitch;
    private SmartSwitchButton bookmarkSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_offline_notes_manager);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        dailySwitch = (SmartSwitchButton) findViewById(R.id.switch_offline_daily);
        subscribeSwitch = (SmartSwitchButton) findViewById(R.id.switch_offline_subscribe);
        bookmarkSwitch = (SmartSwitchButton) findViewById(R.id.switch_offline_bookmark);
        // The stored states are applied before any listener is attached below, so setting them
        // here cannot trigger a write back into EditorSettings.
        dailySwitch.setChecked(EditorSettings.isOfflineEnabled(this, OfflineContent.OfflineType.daily));
        subscribeSwitch.setChecked(EditorSettings.isOfflineEnabled(this, OfflineContent.OfflineType.subscription));
        bookmarkSwitch.setChecked(EditorSettings.isOfflineEnabled(this, OfflineContent.OfflineType.bookmark));

        // The tag is the only link from a switch to its type and the shared listener depends on
        // it, so any new switch needs a tag as well as the listener.
        dailySwitch.setTag(OfflineContent.OfflineType.daily);
        subscribeSwitch.setTag(OfflineContent.OfflineType.subscription);
        bookmarkSwitch.setTag(OfflineContent.OfflineType.bookmark);

        dailySwitch.setOnCheckedChangedListener(checkedListener);
        subscribeSwitch.setOnCheckedChangedListener(checkedListener);
        bookmarkSwitch.setOnCheckedChangedListener(checkedListener);
    }

    /**
     * One listener serves all three switches and persists each toggle at once.
     */
    private SmartSwitchButton.OnCheckedChangedListener checkedListener = new SmartSwitchButton.OnCheckedChangedListener() {
        @Override
        public void onCheckedChange(boolean isOn, SmartSwitchButton view) {
            OfflineContent.OfflineType type = (OfflineContent.OfflineType) view.getTag();
            LogUtil.info(this, "onCheckedChange : " + isOn + " type = " + type);
            EditorSettings.setOfflineEnabled(OfflineNoteManagerActivity.this, type, isOn);
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, OfflineNoteManagerActivity.class);
        context.startActivity(intent);
    }
}
