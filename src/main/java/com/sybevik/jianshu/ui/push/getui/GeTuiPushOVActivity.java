package com.sybevik.jianshu.ui.push.getui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.ui.push.NotificationEmptyActivity;

/**
 * The screen Getui opens for a notification that came through the OPPO/vivo channel (HarukiPushManager
 * registers it with the SDK). It hands the intent on to NotificationEmptyActivity, which routes the
 * push, and closes.
 */
public class GeTuiPushOVActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(getIntent());
        intent.setClass(this, NotificationEmptyActivity.class);
        startActivity(intent);
        finish();
    }
}
