/*
 * Debug screen that inflates its layout, places the object returned by the debug package's factory
 * into the root frame, and sets the action bar title.
 */
package com.sybevik.jianshu.debug.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;

import com.sybevik.jianshu.common.util.c_2;
import com.sybevik.jianshu.common.util.j;
import com.sybevik.jianshu.debug.R;

public class SettingJianshuIpConfigActivity extends com.sybevik.jianshu.common.a.a.a_2 {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_debug);
        // Passes savedInstanceState through so the placed content can see restored state; on a
        // first launch it is null.
        b(R.id.frame_root, com.sybevik.jianshu.debug.a.a_2.a(savedInstanceState));
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar can return null, for example under a theme without an action bar, so
        // the title is only set when a bar exists.
        if (actionBar != null) {
            actionBar.b(true);
            actionBar.a(true);
            actionBar.a(R.string.debug_activity);
        }
    }

    @Override
    public c_2.b_2 a() {
        return j.q(this);
    }
}
