/*
 * Shows the activity_weichat_profile layout under the shared title bar, and start opens it from
 * any Activity with an explicit intent that carries no extras.
 */
package com.sybevik.jianshu.ui.user.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.obrovan.haruki.R;

public class WeichatProfileFragmentActivity extends BaseJianShuActivity {


    public static void start(Activity context) {
        Intent intent = new Intent(context, WeichatProfileFragmentActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_weichat_profile);
        initView();
    }
}
