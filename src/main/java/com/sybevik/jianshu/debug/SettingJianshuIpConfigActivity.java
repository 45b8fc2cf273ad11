/*
 * Hosts one settings fragment, built from the saved state bundle and added under the fragment's
 * own tag, and takes its theme mode from NotificationSettings.
 */
package com.sybevik.jianshu.debug;

import android.os.Bundle;
import androidx.annotation.Nullable;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.base.util.fragment.FragmentUtils;
import com.sybevik.jianshu.common.util.AppSettings;
import com.sybevik.jianshu.common.util.NotificationSettings;
import com.sybevik.jianshu.debug.fragment.SettingJianShuIpFragment;

public class SettingJianshuIpConfigActivity extends BaseActivity {

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SettingJianShuIpFragment fragment = SettingJianShuIpFragment.newInstance(savedInstanceState);
    // The fragment is added only when a fragment manager is returned; otherwise the activity shows
    // nothing.
    if (getSupportFragmentManager() != null) {
      FragmentUtils.addFragment(getSupportFragmentManager(), fragment,
          SettingJianShuIpFragment.FRAGMENT_TAG);
    }
  }

  @Override public AppSettings.ThemeMode getThemeMode() {
    return NotificationSettings.getThemeMode(this);
  }
}
