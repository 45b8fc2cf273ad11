/*
 * Hosts overseas registration in a single fragment placed in the window content. On request it
 * stacks a country chooser over that fragment. The chosen calling and ISO codes, and any activity
 * results, are fed back to the fragment.
 */
package com.sybevik.jianshu.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.sybevik.jianshu.base.activity.BaseActivity;
import com.sybevik.jianshu.entity.CountrySpell;
import com.sybevik.jianshu.login.fragment.ChooseCountryFragment;
import com.sybevik.jianshu.login.fragment.OverseasRegisterFragment;
import com.sybevik.jianshu.util.ThemeHelper;
import com.sybevik.jianshu.util.Theme;

public class OverseasRegisterActivity extends BaseActivity implements ChooseCountryFragment.OnCountrySelectedListener {
  private OverseasRegisterFragment registerFragment;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (savedInstanceState == null) {
      // Added only on first creation; after recreation the fragment manager restores it, and
      // adding it again would stack a duplicate.
      registerFragment = new OverseasRegisterFragment();
      addFragment(android.R.id.content, registerFragment);
    } else {
      // Rebinds the field to the restored instance so onActivityResult and onCountrySelected still
      // reach it; if several match, the last one wins.
      for (Fragment f : getSupportFragmentManager().getFragments()) {
        if (f instanceof OverseasRegisterFragment) {
          registerFragment = (OverseasRegisterFragment) f;
        }
      }
    }
  }

  @Override public Theme.ThemeMode getThemeMode() {
    return ThemeHelper.getThemeMode(this);
  }

  public void showChooseCountry() {
    addFragment(android.R.id.content, new ChooseCountryFragment(), "choose_fragment_tag");
  }

  public static void launch(Context context) {
    Intent intent = new Intent(context, OverseasRegisterActivity.class);
    context.startActivity(intent);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwards results to the register fragment.
    if (registerFragment != null) {
      registerFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override public void onCountrySelected(CountrySpell.Country country) {
    // The back press pops the chooser added by showChooseCountry before the register fragment
    // receives the codes.
    onBackPressed();
    if (registerFragment != null) {
      registerFragment.setCountry(country.calling_code, country.iso_code);
    }
  }
}
