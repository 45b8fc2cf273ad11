/*
 * Announces a new release. create stores the release info and the apkReady flag before the dialog
 * is shown, because onCreate reads both. onCreate finds the views, sizes the header from the
 * window width and picks the title and button texts from apkReady. Cancel either saves the user's
 * choice not to be reminded for this build or, on Wi-Fi with no apk ready, starts a forced
 * download. Confirm installs the ready apk or starts a download behind network checks, then
 * records which label was pressed.
 */
package com.obrovan.wireless.upgrade;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.appupdate.R;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.BaseDialog2;
import com.sybevik.jianshu.core.http.models.AppReleaseInfo;
import com.obrovan.wireless.AppUpdateManager;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.NetworkUtil;
import jianshu.foundation.util.SettingsPrefs;

public class NewReleaseDialog extends BaseDialog2 {

  /**
   * Header height is window width / 1.8 and title top margin is width / 3.4; at width 720 that
   * gives 400 and 211 (211.76 truncated).
   */
  public static final Double IMAGE_RATIO = 1.8;
  public static final Double TITLE_MARGIN_RATIO = 3.4;

  private TextView titleText;
  private TextView contentText;
  private TextView cancelButton;
  private TextView confirmButton;
  private TextView versionText;
  private CheckBox checkBox;
  private LinearLayout topLayout;
  private Activity activity;
  private AppReleaseInfo releaseInfo;
  /**
   * True means a package is already downloaded, so confirm installs it and cancel starts no
   * download.
   */
  private boolean apkReady;

  /**
   * Private so instances come from create, which binds releaseInfo before onCreate dereferences
   * it.
   */
  private NewReleaseDialog(Activity activity) {
    super(activity);
    this.activity = activity;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_new_release_version_available);
    this.applyDefaultMargin();
    setCanceledOnTouchOutside(false);
    titleText = (TextView) findViewById(R.id.tv_title);
    contentText = (TextView) findViewById(R.id.content_text);
    cancelButton = (TextView) findViewById(R.id.tv_cancel);
    confirmButton = (TextView) findViewById(R.id.tv_confirm);
    versionText = (TextView) findViewById(R.id.tv_version);
    checkBox = (CheckBox) findViewById(R.id.chx);
    topLayout = (LinearLayout) findViewById(R.id.ll_top);
    // Must run after topLayout and titleText are found, since it changes both of their layout
    // params.
    adjustLayoutSizes();

    titleText.setText(apkReady ? getContext().getString(R.string.apk_is_ready) : getContext().getString(R.string.upgrade_to_the_latest_version));
    contentText.setText(releaseInfo.release_note);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        // A checked box stores shouldRemind = false with this build code and skips any download.
        if (checkBox.isChecked()) {
          rememberReleaseVersion(getContext(), false, releaseInfo.build);
        } else {
          // Unchecked, on Wi-Fi and with nothing downloaded yet, the package is fetched through
          // startForceUpdate even though the user chose cancel.
          if (!apkReady && NetworkUtil.isWifi()) {
            AppUpdateManager.startForceUpdate(activity, releaseInfo.link, releaseInfo.sha256);
          }
        }
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });

    confirmButton.setText(apkReady ? getContext().getString(R.string.install_immediately) : getContext().getString(R.string.download_immediately));
    confirmButton.setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        if (apkReady && activity != null) {
          //直接安装
          AppUpdateManager.installApk(activity, AppUpdateManager.getApkDownloadDir());
        } else {
          //下载并安装
          startUpdate();
        }
        // The tracked type value is the same label shown on the button, so it tells install and
        // download apart.
        EventTracker.trackContextListEvent(activity, "trace_event_app_update_dialog_ok_btn_pressed",
          EventTracker.toStringList(new String[]{"type"}),
          EventTracker.toList(new String[]{apkReady ? getContext().getString(R.string.install_immediately) : getContext().getString(R.string.download_immediately)}));
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });
    String versionNotify = getContext().getString(R.string.last_verison) + "（" + releaseInfo.version + ")";

    versionText.setText(versionNotify);

    // The whole container toggles the checkbox, not only the box itself.
    findViewById(R.id.chx_container).setOnClickListener(new View.OnClickListener() {
      @Override
      @SensorsDataInstrumented
      public void onClick(View v) {
        checkBox.setChecked(!checkBox.isChecked());
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
      }
    });


  }

  public static NewReleaseDialog create(Activity activity, AppReleaseInfo releaseInfo, boolean apkReady) {
    NewReleaseDialog dialog = new NewReleaseDialog(activity);
    dialog.bindReleaseInfo(releaseInfo, apkReady);
    return dialog;
  }

  private void adjustLayoutSizes() {
    int width = this.getWindow().getAttributes().width;
    ViewGroup.LayoutParams lp = topLayout.getLayoutParams();
    lp.height = (int) (width / IMAGE_RATIO);
    topLayout.setLayoutParams(lp);

    LinearLayout.LayoutParams contentLp = (LinearLayout.LayoutParams) titleText.getLayoutParams();
    contentLp.topMargin = (int) (width / TITLE_MARGIN_RATIO);
    titleText.setLayoutParams(contentLp);
  }

  /**
   * Returns early with a toast when there is no network. On mobile data it asks for confirmation
   * first, and on any other connection it starts the download at once.
   */
  private void startUpdate() {
    if (!NetworkUtil.isNetworkAvailable()) {
      SafeToast.showResId(activity, R.string.has_not_connect_network);
      return;
    }

    if (NetworkUtil.isMobileNetwork()) {
      // On mobile data the download starts only from the confirm button; cancel just closes the
      // confirmation dialog.
      final ConfirmDownloadDialog dialog = new ConfirmDownloadDialog(getContext());
      dialog.setActionCallback(new ActionCallback() {
        @Override
        public void onAction(View view) {
          dialog.dismiss();
        }
      });
      dialog.setContentCallback(new ContentCallback() {
        @Override
        public void onContentClick(View view) {
          AppUpdateManager.startUpdate(activity, releaseInfo.link, releaseInfo.sha256);
          dialog.dismiss();
        }
      });
      dialog.show();
    } else {
      AppUpdateManager.startUpdate(activity, releaseInfo.link, releaseInfo.sha256);
    }
  }

  private void bindReleaseInfo(AppReleaseInfo releaseInfo, boolean apkReady) {
    this.releaseInfo = releaseInfo;
    this.apkReady = apkReady;
  }

  /**
   * Writes the remind flag and the build code as two separate preference entries.
   */
  public void rememberReleaseVersion(Context context, boolean shouldRemind, long versionCode) {
    SettingsPrefs.setBoolean(context, "key_remind_user_new_release", shouldRemind);
    SettingsPrefs.setLong(context, "KEY_REMIND_NEW_RELEASE_VERSION_CODE", versionCode);
  }


}
