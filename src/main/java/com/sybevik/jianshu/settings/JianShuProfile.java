/*
 * Shows a static profile screen built from the activity_jianshu_profile layout; callers open it
 * through the static start method, which builds an explicit Intent for this activity from the
 * given Context.
 */
package com.sybevik.jianshu.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sybevik.jianshu.BaseActivity2;
import com.obrovan.haruki.R;

public class JianShuProfile extends BaseActivity2 {

    public static void start(Context context) {
        Intent i = new Intent(context, JianShuProfile.class);
        context.startActivity(i);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_jianshu_profile);
    }
}
