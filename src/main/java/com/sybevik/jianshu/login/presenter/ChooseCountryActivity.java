/*
 * Shows the country-picking fragment as a standalone screen started for a result, and returns the
 * selected country's calling and ISO codes to the caller.
 */
package com.sybevik.jianshu.login.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.sybevik.jianshu.base.activity.BaseActivity;
import com.sybevik.jianshu.entity.CountrySpell;
import com.sybevik.jianshu.login.fragment.ChooseCountryFragment;
import com.sybevik.jianshu.util.ThemeHelper;
import com.sybevik.jianshu.util.Theme;

public class ChooseCountryActivity extends BaseActivity implements ChooseCountryFragment.OnCountrySelectedListener {

  @Override
  public Theme.ThemeMode getThemeMode() {
    return ThemeHelper.getThemeMode(this);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Skipped on recreation, where the system restores the fragment itself.
    if (savedInstanceState == null) {
      addFragment(android.R.id.content, new ChooseCountryFragment());
    }
  }

  public static void launch(Activity activity) {
    Intent intent = new Intent(activity, ChooseCountryActivity.class);
    activity.startActivityForResult(intent, 101);
  }

  @Override public void onCountrySelected(CountrySpell.Country country) {
    Log.e("test_", "...");
    Intent intent = new Intent();
    intent.putExtra("choose_country_code", country.calling_code);
    intent.putExtra("choose_country_iso", country.iso_code);
    // The result code is 101, matching the request code rather than RESULT_OK, so callers must
    // test for 101; the codes travel as choose_country_code and choose_country_iso.
    setResult(101, intent);
    finish();
  }
}
