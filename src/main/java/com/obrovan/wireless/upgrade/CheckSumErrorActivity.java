/*
 * Shows a half-transparent prompt telling the user that a downloaded package failed its checksum.
 * It offers to cancel or to open the app-store page for this package. start can be called from any
 * Context because it adds NEW_TASK. onCreate sets the day or night theme before inflating the
 * layout, and initView sets the texts and click listeners that onClick dispatches on.
 */
package com.obrovan.wireless.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.sybevik.jianshu.appupdate.R;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class CheckSumErrorActivity extends AppCompatActivity implements View.OnClickListener {

  public static void start(Context context) {
    Intent intent = new Intent(context, CheckSumErrorActivity.class);
    // NEW_TASK is required when the caller's context is not an Activity, such as a service or the
    // application.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  private void initView() {
    TextView tvCancel = findViewById(R.id.tv_cancel);
    tvCancel.setText(R.string.qu_xiao);
    tvCancel.setOnClickListener(this);

    TextView tvConfirm = findViewById(R.id.tv_confirm);
    tvConfirm.setText(R.string.jump_market_to_download);
    tvConfirm.setOnClickListener(this);

    TextView tvContent = findViewById(R.id.content);
    tvContent.setText(R.string.check_sum_error_tips);
  }

  private void openMarket() {
    // Builds a market: URI from this app's own package name, so any installed store that handles
    // that scheme can open the listing.
    Uri googlePlayUri = Uri.parse("market://details?id=" + getPackageName());
    Intent intent = new Intent(Intent.ACTION_VIEW, googlePlayUri);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

    // resolveActivity returns null when no app handles the URI; checking it avoids an
    // ActivityNotFoundException and shows a toast instead.
    if (intent.resolveActivity(getPackageManager()) != null) {
      startActivity(intent);
    } else {
      SafeToast.showShort(this, getString(R.string.market_not_installed));
    }
  }

  @Override
  @SensorsDataInstrumented
  public void onClick(View v) {
    // A rapid repeat click is ignored, but the tracking call is still made before returning.
    if (ViewUtils.isRapidClick()) {
      SensorsDataAutoTrackHelper.trackViewOnClick(v);
      return;
    }
    if (v.getId() == R.id.tv_cancel) {
      finish();
    } else if (v.getId() == R.id.tv_confirm) {
      openMarket();
      // The screen closes after the confirm click even if no store was found and only the toast
      // was shown.
      finish();
    }
    SensorsDataAutoTrackHelper.trackViewOnClick(v);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (ThemeManager.isDayTheme()) {
      setTheme(R.style.half_transparent_day);
    } else {
      setTheme(R.style.half_transparent_night);
    }
    setContentView(R.layout.ac_checksum_error);
    initView();
  }
}
