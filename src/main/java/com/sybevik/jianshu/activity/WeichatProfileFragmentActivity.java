/*
 * Shows a fixed profile layout inside BaseActivity2's content area and offers a static starter.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.BaseActivity2;
import com.obrovan.haruki.R;

public class WeichatProfileFragmentActivity extends BaseActivity2  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_weichat_profile);
        initViews();
    }

    
    /**
     * Uses plain startActivity, so the caller receives no result from this screen.
     */
    public static void start(Activity act) {
        Intent intent = new Intent(act, WeichatProfileFragmentActivity.class);
        act.startActivity(intent);
    }

}
