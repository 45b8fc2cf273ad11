/*
 * Hosts the login and registration screens as fragments swapped inside one container, choosing the
 * first one from the launch extras. Static launchers set "login_type" (1 login, 2 register), the
 * from-main flag, or an H5 callback id, and readIntent copies these into fields before initView
 * picks a fragment. showFragment shows a fragment by tag, hides the previous one and records the
 * new one in currentTag. currentTag then routes activity results and WeChat authorizations to the
 * visible fragment. A shared LoginPresenter goes to each newly created fragment, and a bus event
 * can switch to registration with prefilled account data.
 */
package com.sybevik.jianshu.ui.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.rxbus.events.GotoRegisterFragmentEvent;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.core.http.models.CountrySpell;
import com.sybevik.jianshu.jslogin.R;
import com.sybevik.jianshu.ui.login.normal.presenter.LoginPresenter;
import com.sybevik.jianshu.ui.login.normal.fragment.BaseLoginFragment;
import com.sybevik.jianshu.ui.login.normal.fragment.ChooseCountryFragment;
import com.sybevik.jianshu.ui.login.normal.fragment.Login2Fragment;
import com.sybevik.jianshu.ui.login.normal.fragment.LoginFragment;
import com.sybevik.jianshu.ui.login.normal.fragment.OverseasLoginFragment;
import com.sybevik.jianshu.ui.login.normal.fragment.RegisterFragment;
import com.obrovan.jshulib.Analytics;

import jianshu.foundation.router.Router;
import jianshu.foundation.rxbus.EventSubscriber;

public class LoginActivity extends BaseActivity implements LoginPresenter.LoginCallback, ChooseCountryFragment.CountrySelectedListener {

    /**
     * Started without a request code, so no result reaches the caller.
     */
    public static void startLogin(Activity context, int type) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("login_type", type);
        context.startActivity(intent);
        Analytics.onEvent(context, "view_login_page");
    }

    /**
     * Always opens login. The router reports whether the caller is the main activity, which is
     * recorded as EXTRA_FROM_MAIN, and the result comes back under request code 2270.
     */
    public static void startLoginForResult(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("login_type", 1);
        boolean isMainActivity = (Boolean) Router.invoke(activity, "mainApps/is_main_activity");
        if (isMainActivity) {
            intent.putExtra(EXTRA_FROM_MAIN, true);
        }
        activity.startActivityForResult(intent, 2270);
        Analytics.onEvent(activity, "view_login_page");
    }

    public static void startSignup(Activity context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("login_type", 2);
        context.startActivity(intent);
    }

    public static void startLoginFromMain(Activity context, int type) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("login_type", type);
        intent.putExtra(EXTRA_FROM_MAIN, true);
        context.startActivity(intent);
        Analytics.onEvent(context, "view_login_page");
    }

    /**
     * No "login_type" is set, so readIntent falls back to 1. The callback id is returned under
     * "KEY_DATA" when onCreate finds a logged-in user.
     */
    public static void startLoginForCallback(Activity context, String callbackId) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra(EXTRA_APPH5_CALLBACK_ID, callbackId);
        context.startActivityForResult(intent, 2270);
    }

    /**
     * Tag of the fragment last shown by showFragment; null until the first switch.
     */
    private String currentTag;

    private LoginPresenter presenter;

    /**
     * 1 shows a login fragment, 2 registration, 3 marks the alternate login fragment; the value is
     * saved and restored across recreation.
     */
    private int loginType = 1;
    public String callbackId;


    private static final String EXTRA_FROM_MAIN = "extra_from_main";
    private static final String EXTRA_APPH5_CALLBACK_ID = "extra_apph5_callback_id";
    private boolean fromMain = false;


    protected boolean showTransition() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read before initView, which branches on loginType.
        readIntent();
        setContentView(R.layout.container);
        presenter = new LoginPresenter(this);
        initView();
        //登录成功
        if (UserManager.getInstance().getUser() != null) {
            // An existing user ends the screen straight away as a success, passing the callback id
            // back when one was given.
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(callbackId)) {
                intent.putExtra("KEY_DATA", callbackId);
            }
            setResult(RESULT_OK, intent);
            onBackPressed();
        }
        // A GotoRegisterFragmentEvent switches to the registration fragment and prefills its phone
        // number and password; a null event is ignored.
        registerRxBusEvent(GotoRegisterFragmentEvent.class, new EventSubscriber() {
            @Override
            public void onEvent(Object event) {
                onGotoRegister((GotoRegisterFragmentEvent) event);
            }

            public void onGotoRegister(GotoRegisterFragmentEvent event) {
                if (event != null) {
                    fillRegisterFragment(event.getPhoneNumber(), event.getPassword());
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
    }

    private OverseasLoginFragment overseasFragment;

    @Override
    protected void initView() {
        Log.d("LoginActivity", "initView: ");
        initializing = false;

        // Type 1 picks the alternate login fragment when DraftUtil reports a non-empty channel,
        // else the standard one; any other value, including 3, shows nothing new.
        if (loginType == 2) {
            showRegisterFragment();
        } else if (loginType == 1) {
            String channel = DraftUtil.getChannel(this);
            if (!TextUtils.isEmpty(channel)) {
                showLogin2Fragment();
            } else {
                showLoginFragment();
            }
        }
        initializing = true;
    }

    public void showLogin2Fragment() {
        loginType = 3;
        showFragment("TAG_LOGIN_FRAGMENT2");
    }

    public void showLoginFragment() {
        loginType = 1;
        showFragment("TAG_LOGIN_FRAGMENT");
    }

    private boolean initializing = true;

    private void showFragment(String fragmentTag) {
        Log.d("LoginActivity", "showFragment: " + fragmentTag);
        Log.d("LoginActivity", "currentFragment: " + currentTag);
        //do nothing if the target fragment is currently shown.
        if (fragmentTag.equals(currentTag))
            return;

        View view = getCurrentFocus();
        if (view != null) {
            //if there was the current focused view, close the soft keyboard before change a Fragment.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        // A fragment the manager already holds under this tag is shown again rather than
        // recreated, so its state survives switches; only newly created fragments receive the
        // presenter here.
        Fragment targetFragment = getSupportFragmentManager().findFragmentByTag(fragmentTag);
        if (targetFragment == null) {
            Log.d("LoginActivity", "createFragment: " + fragmentTag);
            switch (fragmentTag) {
                case "TAG_LOGIN_FRAGMENT":
                    targetFragment = new LoginFragment();
                    ((BaseLoginFragment) targetFragment).setPresenter(presenter);
                    break;
                case "TAG_LOGIN_FRAGMENT2":
                    targetFragment = new Login2Fragment();
                    ((BaseLoginFragment) targetFragment).setPresenter(presenter);
                    break;
                case "TAG_REGISTER_FRAGMENT":
                    targetFragment = new RegisterFragment();
                    ((BaseLoginFragment) targetFragment).setPresenter(presenter);
                    break;
                default:
                    // An unknown tag throws before anything is committed.
                    throw new IllegalArgumentException("未知Tag，tag = " + fragmentTag);
            }
            transaction.add(R.id.frame_root, targetFragment, fragmentTag);
        } else {
            Log.d("LoginActivity", "showFragment: " + fragmentTag);
            transaction.show(targetFragment);
        }

        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(currentTag);
        //hide the current one.
        if (currentFragment != null) {
            Log.d("LoginActivity", "hideFragment: " + currentTag);
            transaction.hide(currentFragment);
        }
        // commit schedules the transaction rather than running it at once; currentTag is updated
        // right away so the next switch hides this fragment.
        transaction.commit();
        currentTag = fragmentTag;
    }

    public void showRegisterFragment() {
        loginType = 2;
        showFragment("TAG_REGISTER_FRAGMENT");
        Analytics.onEvent(this, "view_signup_page");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the type is saved; onRestoreInstanceState reapplies it through initView, which
        // reuses fragments the manager restored under their tags.
        outState.putInt("login_instance", loginType);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        loginType = savedInstanceState.getInt("login_instance");
        initView();
    }

    Handler handler = new Handler();

    public void fillRegisterFragment(final String phoneNumber, final String password) {
        showRegisterFragment();
        // fill the fields once the register fragment has been added
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Posting queues this lookup behind the pending transaction, so a newly added
                // RegisterFragment can be found by tag; if none is found, nothing is filled.
                Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_REGISTER_FRAGMENT");
                if (fragment != null && fragment instanceof RegisterFragment) {
                    ((RegisterFragment) fragment).fillAccount(phoneNumber, password);
                }
            }
        });
    }

    @Override
    protected boolean isSupportSwipeBack() {
        return false;
    }

    @Override
    public void onWechatAuthReceived(String authorization) {
        // The WeChat authorization goes only to the visible fragment, and only if it implements
        // LoginCallback.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTag);
        if (fragment != null && fragment instanceof LoginPresenter.LoginCallback) {
            ((LoginPresenter.LoginCallback) fragment).onWechatAuthReceived(authorization);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the fragment currently shown in frame_root.
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(currentTag);
        // Nothing is forwarded before any fragment has been shown.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras leave type 1, not from main, and no callback id.
            loginType = intent.getIntExtra("login_type", 1);
            fromMain = intent.getBooleanExtra(EXTRA_FROM_MAIN, false);
            callbackId = intent.getStringExtra(EXTRA_APPH5_CALLBACK_ID);
        }

    }

    @Override
    public void onCountrySelected(CountrySpell.Country country) {
        // The country picker is closed first, then its calling code and ISO code go to the
        // overseas fragment when one is held.
        onBackPressed();
        if (overseasFragment != null) {
            overseasFragment.setCountryCode(country.calling_code, country.iso_code);
        }
    }
}
