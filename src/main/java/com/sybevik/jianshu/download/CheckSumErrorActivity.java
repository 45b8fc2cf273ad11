/*
 * A translucent dialog-like activity shown after a downloaded APK fails its checksum. It offers to
 * cancel or to open the app's market page. onCreate picks a day or night translucent theme before
 * inflating the layout. Clicks go through a fast-click guard. The market is opened only when some
 * activity can handle the intent.
 */
package com.sybevik.jianshu.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.appupdate.R;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.util.ToastUtils;

import jianshu.foundation.util.AppPreferences;
import jianshu.foundation.util.Theme;

public class CheckSumErrorActivity extends AppCompatActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent starter = new Intent(context, CheckSumErrorActivity.class);
        // NEW_TASK is required because DownloadApkService starts this activity from a service
        // context.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置悬浮半透明的主题颜色
        if (AppPreferences.getThemeMode() == Theme.ThemeMode.DAY) {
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
        TextView tvContent = (TextView) findViewById(R.id.content);
        tvContent.setText(R.string.check_sum_error_tips);
    }

    @Override
    public void onClick(View v) {
        // Ignores repeated taps that FastClickUtils reports as too fast, so a double tap cannot
        // open the market twice.
        if (!FastClickUtils.isFastClick()) {
            if(v.getId() == R.id.tv_cancel) {
                finish();
            } else if(v.getId() == R.id.tv_confirm) {
                openMarket();
                // Finishes in both branches, so the prompt closes even when no market app exists
                // and only the toast appears.
                finish();
            }
        }
    }

    private void openMarket() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent openMarketIntent = new Intent(Intent.ACTION_VIEW, uri);
        openMarketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // resolveActivity returns null when no installed app handles the market URI; this check
        // avoids an ActivityNotFoundException and shows a long toast instead.
        if (openMarketIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(openMarketIntent);
        } else {
            ToastUtils.showWithDuration(this, "您的手机未安装市场应用", Toast.LENGTH_LONG);
        }
    }
}
