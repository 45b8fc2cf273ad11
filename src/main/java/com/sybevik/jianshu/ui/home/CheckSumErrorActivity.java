/*
 * Shows a prompt saying the downloaded APK failed its checksum and offers to update it through an
 * app market. The caller opens the prompt with start. onCreate picks a day or night theme before
 * inflating the layout. One button closes the prompt, and the other hands off to a market app and
 * then closes.
 */
package com.sybevik.jianshu.ui.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.common.util.AppSettings;
import com.sybevik.jianshu.common.util.ClickUtils;
import com.sybevik.jianshu.common.util.NotificationSettings;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.obrovan.haruki.R;

/**
 * APK文件校验失败，提醒去市场更新
 */

public class CheckSumErrorActivity extends android.support.v7.app.e implements View.OnClickListener {

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the caller may pass a non-Activity context, such as
     * DownloadApkService, and Android requires this flag to start an activity from one.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, CheckSumErrorActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the layout inflates with it; any mode
        // other than DAY gets the night style.
        if(NotificationSettings.getThemeMode(this) == AppSettings.ThemeMode.DAY) {
            setTheme(R.style.half_transparent_day);
        } else {
            setTheme(R.style.half_transparent_night);
        }
        setContentView(R.layout.ac_checksum_error);
        initViews();
    }

    private void initViews() {
        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        tvCancel.setText(R.string.qu_xiao);
        tvCancel.setOnClickListener(this);

        TextView tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvConfirm.setText(R.string.jump_market_to_download);
        tvConfirm.setOnClickListener(this);

        TextView content = (TextView) findViewById(R.id.content);
        content.setText(R.string.check_sum_error_tips);
    }

    @Override
    public void onClick(View v) {
        // Taps that ClickUtils.isFastClick() flags are dropped, so a double tap cannot run
        // openMarket twice.
        if(ClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_confirm:
                openMarket();
                // The prompt closes whether or not a market app was found.
                finish();
                break;
        }
    }

    private void openMarket() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Checking resolveActivity first avoids an ActivityNotFoundException on devices with no
        // app for market URIs; those get a long toast instead.
        if(intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        } else {
            ToastUtils.show(this, "您的手机未安装市场应用", Toast.LENGTH_LONG);
        }
    }
}
