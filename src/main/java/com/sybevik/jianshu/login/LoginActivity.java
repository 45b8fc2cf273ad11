/*
 * Hosts the login and registration screens as fragments in one container, plus an overseas login
 * screen and a country chooser stacked on top. The launch helpers set a login_type extra (1 login,
 * 2 register) and an extra_from_main flag; onCreate reads them, shows the matching fragment and
 * registers a back-stack listener. Switching between login and register handles a fragment already
 * present under its tag with a back press instead of adding another. When the fragment back stack
 * drops to zero the activity finishes, first starting MainActivity unless it was opened from
 * there.
 */
package com.sybevik.jianshu.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.base.activity.BaseActivity;
import com.sybevik.jianshu.entity.CountrySpell;
import com.sybevik.jianshu.login.fragment.ChooseCountryFragment;
import com.sybevik.jianshu.login.fragment.LoginFragment;
import com.sybevik.jianshu.login.fragment.OverseasLoginFragment;
import com.sybevik.jianshu.login.fragment.RegisterFragment;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.ThemeHelper;
import com.sybevik.jianshu.util.Theme;
import com.sybevik.jianshu.util.LogUtil;
import com.obrovan.haruki.R;

public class LoginActivity extends BaseActivity implements ChooseCountryFragment.OnCountrySelectedListener {


  // 1 = login, 2 = register
  private int loginType = 1;
  private OverseasLoginFragment overseasFragment;
  /**
   * Holds the type read back in onRestoreInstanceState from the login_instance key that
   * onSaveInstanceState writes from loginType.
   */
  private int savedLoginType;

  /**
   * True when the caller is MainActivity or launchWithType was used; onBackStackEmpty uses it to
   * decide whether MainActivity must be started before finishing.
   */
  private boolean fromMain = false;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must run before the fragment choice below, since it overwrites the default loginType of 1
    // with the intent's login_type.
    readLaunchIntent();

    setContentView(R.layout.container);

    if (loginType == 2) {
      showRegisterFragment();
    } else {
      showLoginFragment();
    }

    // Every back-stack change, including the pop from a back press, rechecks the entry count; at
    // zero the whole activity closes.
    getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
      @Override public void onBackStackChanged() {
        LogUtil.d(TAG, "onBackStackChanged");
        onBackStackEmpty();
      }
    });
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("login_instance", loginType);
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);

    // getInt returns 0 when the key is absent, and 0 falls to the login branch just like 1. If the
    // system restored the tagged fragment, the show method takes its back-press branch instead of
    // adding a copy.
    savedLoginType = savedInstanceState.getInt("login_instance");
    if (savedLoginType == 2) {
      showRegisterFragment();
    } else {
      showLoginFragment();
    }
  }

  public void showRegisterWithCredentials(String phone, String password) {
    replaceFragment(R.id.frame_root, RegisterFragment.newInstance(phone, password));
  }

  @Override protected boolean isLoginRequired() {
    return false;
  }

  @Override public Theme.ThemeMode getThemeMode() {
    return ThemeHelper.getThemeMode(this);
  }

  public void showLoginFragment() {
    loginType = 1;
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag_login_fragment");
    // A fragment already registered under this tag means a login screen exists; a back press pops
    // the top entry instead of stacking a second copy.
    if (fragment != null) {
      //use system back
      onBackPressed();
    } else {
      addFragment(R.id.frame_root, new LoginFragment(), "tag_login_fragment");
    }
  }

  public void showRegisterFragment() {
    loginType = 2;
    Fragment fragment = getSupportFragmentManager().findFragmentByTag("tag_register_fragment");
    if (fragment != null) {
      // The existing register fragment is cleared through reset before the back press pops the top
      // entry.
      if (fragment instanceof RegisterFragment) {
        ((RegisterFragment) fragment).reset();
      }
      //use system back
      onBackPressed();
    } else {
      addFragment(R.id.frame_root, new RegisterFragment(), "tag_register_fragment");
    }
  }

  public void showOverseasLoginFragment() {
    // Kept in a field so onCountrySelected can pass the chosen country to it; it stays null until
    // this method runs in the current instance.
    overseasFragment = new OverseasLoginFragment();
    addFragment(R.id.frame_root, overseasFragment, "tag_overseas_login_fragment");
  }

  public void showOverseasChooser() {
    addFragment(R.id.frame_root, new ChooseCountryFragment(), "tag_overseas_fragment");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Results go only to whichever fragment currently occupies frame_root.
    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame_root);
    if (fragment != null) {
      fragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  private void readLaunchIntent() {
    Intent intent = getIntent();
    if (intent != null) {
      loginType = intent.getIntExtra("login_type", 1);
      fromMain = intent.getBooleanExtra("extra_from_main", false);
    }
  }

  public static void launchForResult(Activity activity) {
    Intent intent = new Intent(activity, LoginActivity.class);
    intent.putExtra("login_type", 1);

    // Only a MainActivity caller is marked, so an empty back stack just finishes rather than
    // launching MainActivity again.
    if (activity instanceof MainActivity) {
      intent.putExtra("extra_from_main", true);
    }

    activity.startActivityForResult(intent, 2270);
    Analytics.trackEvent(activity, "view_login_page");
  }

  public static void launch(Activity activity) {
    Intent intent = new Intent(activity, LoginActivity.class);
    // Opens registration without extra_from_main, so emptying the back stack starts MainActivity
    // before finishing.
    intent.putExtra("login_type", 2);
    activity.startActivity(intent);
  }

  public static void launchWithType(Activity activity, int loginType) {
    Intent intent = new Intent(activity, LoginActivity.class);
    intent.putExtra("login_type", loginType);
    intent.putExtra("extra_from_main", true);
    activity.startActivity(intent);
    Analytics.trackEvent(activity, "view_login_page");
  }

  @Override public void onCountrySelected(CountrySpell.Country country) {
    // The back press first removes the country chooser; the overseas login fragment then receives
    // the calling code and ISO code.
    onBackPressed();
    if(overseasFragment != null) {
      overseasFragment.setCountry(country.calling_code, country.iso_code);
    }
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  private void onBackStackEmpty() {
    int count = getSupportFragmentManager().getBackStackEntryCount();
    LogUtil.d(TAG, "getBackStackEntryCount:" + count);
    // Example: after launch(activity) fromMain is false, so popping the last fragment starts
    // MainActivity and then finishes; after launchForResult from MainActivity only finish runs.
    if (count == 0) {
      if (!fromMain) {
        LogUtil.d(TAG, "go to main activity");
        MainActivity.launch(this);
      }
      finish();
    }
  }
}
