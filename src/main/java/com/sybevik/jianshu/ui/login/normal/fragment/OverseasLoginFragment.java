/*
 * Runs a password login that carries a country calling code, with its own toolbar and presenter.
 * initViews binds the fields and icons, installs the toolbar as the host's support action bar, and
 * creates the OverseasLoginPresenter. A tap on the login button shows loading and calls
 * LoginManager with the ISO code from setCountryCode and the trimmed account and password. On
 * success the account is saved, and handleLoginSuccess stores the user, broadcasts the login and
 * opens the main screen. Text-watcher, focus and editor rules matching LoginFragment govern the
 * login button and the clear and eye icons.
 */
package com.sybevik.jianshu.ui.login.normal.fragment;

import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.common.bus.events.LoginStatusChangedEvent;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.jslogin.R;
import com.sybevik.jianshu.ui.login.normal.FindBackPSActivity;
import com.sybevik.jianshu.ui.login.normal.contract.LoginCallbacks;
import com.sybevik.jianshu.ui.login.normal.manager.LoginManager;
import com.sybevik.jianshu.ui.login.normal.presenter.OverseasLoginPresenter;
import com.sybevik.jianshu.ui.user.account.InputPhoneActivity;
import com.obrovan.jshulib.Analytics;

import jianshu.foundation.router.Router;
import jianshu.foundation.bus.RxBus;
import jianshu.foundation.prefs.AppPreferences;

@Deprecated
public class OverseasLoginFragment extends BaseLoginFragment implements TextWatcher, View.OnClickListener
        , View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private View contentView;
    private Toolbar toolbar;
    private EditText accountInput;
    private EditText passwordInput;
    private ImageView clearAccountIcon;
    private ImageView togglePasswordIcon;
    private Button loginButton;
    private TextView countryCodeView;
    private TextView forgetPasswordView;
    /**
     * Dial code shown with a "+" prefix; countryIsoCode is the value sent to LoginManager. Both
     * stay null until setCountryCode is called.
     */
    private String countryCode;
    private String countryIsoCode;
    private OverseasLoginPresenter presenter;
    /**
     * True means the next tap on the eye icon reveals the password; each tap flips it.
     */
    private boolean passwordVisible = true;

    @Override
    public LoginCallbacks.PresenterView getPresenter() {
        return getLoginPresenter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain every id looked up in initViews, including the toolbar.
        contentView = inflater.inflate(R.layout.fragment_overseas_login, container, false);
        initViews();
        return contentView;
    }

    @Override
    protected void initViews() {
        toolbar = contentView.findViewById(R.id.toolbar);
        accountInput = contentView.findViewById(R.id.et_account);
        passwordInput = contentView.findViewById(R.id.et_password);
        clearAccountIcon = contentView.findViewById(R.id.iv_delete_tel);
        togglePasswordIcon = contentView.findViewById(R.id.iv_delete_pass);
        loginButton = contentView.findViewById(R.id.btn_login);
        countryCodeView = contentView.findViewById(R.id.tv_country_code);
        forgetPasswordView = contentView.findViewById(R.id.tv_forget_pass);

        clearAccountIcon.setOnClickListener(this);
        togglePasswordIcon.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        passwordInput.addTextChangedListener(this);
        accountInput.addTextChangedListener(this);
        passwordInput.setOnFocusChangeListener(this);
        accountInput.setOnFocusChangeListener(this);
        passwordInput.setOnEditorActionListener(this);
        countryCodeView.setOnClickListener(this);
        forgetPasswordView.setOnClickListener(this);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // The casts require an AppCompatActivity host. The toolbar becomes its support action bar,
        // with the overseas-phone title and an up arrow.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.login_by_overseas_tel));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        presenter = new OverseasLoginPresenter(this);
    }

    private void handleLoginSuccess(UserRB userRB) {
        // Steps run in this order: push binding gets the user id converted to a string, the user
        // is saved, LoginStatusChangedEvent is posted, and push preferences are stored. Only then
        // does the main screen open and this activity finish, so listeners reacting to the event
        // already find the user saved.
        Router.open(getActivity(), "mainApps/bindPush", userRB.id + "");
        UserManager.getInstance().saveUser(userRB);
        RxBus.getDefault().post(new LoginStatusChangedEvent(true));
        AppPreferences.setEnableSubscriptionPush(getActivity(), userRB.enable_subscription_push);
        AppPreferences.setDefaultSubscriptionPush(getActivity(), userRB.default_subscription_push);
        Router.open(getActivity(), "mainApps/launchMainActivity");
        getActivity().finish();
    }

    public OverseasLoginPresenter getLoginPresenter() {
        return presenter;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_delete_tel) {
            accountInput.getText().clear();
        } else if (id == R.id.iv_delete_pass) {
            // While the flag is true, the text is switched to visible and the icon shows the hide
            // state; otherwise masking returns.
            if (passwordVisible) {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                togglePasswordIcon.setImageResource(R.drawable.icon_password_eyes_invisible);
            } else {
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                togglePasswordIcon.setImageResource(R.drawable.icon_password_eyes_visible);
            }
            passwordVisible = !passwordVisible;
            // Changing the input type can move the cursor, so it is placed back at the end of the
            // text.
            passwordInput.setSelection(passwordInput.getText().length());
        } else if (id == R.id.tv_country_code) {
            // clicking the country code does nothing here
        } else if (id == R.id.btn_login){
            doLogin();
        } else if (id == R.id.tv_forget_pass) {
            showForgetPasswordOptions();
        }
    }

    private void doLogin() {
        // Loading stays up until one of the callbacks below hides it. countryIsoCode is null if
        // setCountryCode has not run.
        showLoading();
        LoginManager.INSTANCE.loginWithPassword(getActivity(), countryIsoCode,
                getAccount(), getPassword(), new LoginCallbacks.LoginResultCallback() {
                    @Override
                    public void onSuccess(UserRB user) {
                        hideLoading();
                        // Tracked under the "手机" channel label, and the trimmed account is saved
                        // before the success handling leaves this screen.
                        Analytics.trackLogin(getActivity(), "手机");
                        DraftUtil.saveLastLoginAccount(getActivity(), getAccount());
                        handleLoginSuccess(user);
                    }

                    @Override
                    public void onFailure() {
                        // Failure only hides loading; no message is shown from here.
                        hideLoading();
                    }

                    @Override
                    public void onFinished(boolean isSuccess) {
                        hideLoading();
                    }
                });
    }

    private void showForgetPasswordOptions() {
        // Offers the same two choices as LoginFragment.onOptionSelected, but the phone-code path
        // calls InputPhoneActivity.startForLogin instead of startForLoginWithGeetest.
        LoginManager.INSTANCE.showSelectionDialog(getActivity(), new LoginCallbacks.SelectionCallback() {
            @Override
            public void onSelected(int type) {
                switch (type) {
                    case 0:
                        FindBackPSActivity.start(getActivity(), true);
                        break;
                    case 1:
                        InputPhoneActivity.startForLogin(getActivity(), getAccount(), getString(R.string.phone_code_login));
                        break;
                    default:
                        break;
                }
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Both values are trimmed, so whitespace-only input keeps the button off. Clickable,
        // enabled and pressed states always change together.
        boolean isEnable = !TextUtils.isEmpty(getAccount()) && !TextUtils.isEmpty(getPassword());
        loginButton.setClickable(isEnable);
        loginButton.setEnabled(isEnable);
        loginButton.setPressed(isEnable);
    }

    private String getAccount() {
        return accountInput.getText().toString().trim();
    }

    private String getPassword() {
        return passwordInput.getText().toString().trim();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Done or Go only hides the keyboard and consumes the action while the button is enabled;
        // it does not call doLogin.
        if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) && loginButton.isEnabled()) {
            ShortcutHelper.setSoftInputVisible(getActivity(), v, false);
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // The focus flag is ignored, so each field shows its own icon on both focus gain and focus
        // loss.
        int id = view.getId();
        if (id == R.id.et_account) {
            clearAccountIcon.setVisibility(View.VISIBLE);
            togglePasswordIcon.setVisibility(View.INVISIBLE);
        } else if (id == R.id.et_password) {
            togglePasswordIcon.setVisibility(View.VISIBLE);
            clearAccountIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Must run after onCreateView, because it writes to countryCodeView. For example, ("44", "GB")
     * shows "+44", and the next login sends "GB".
     */
    public void setCountryCode(String code, String isoCode) {
        this.countryCode = code;
        this.countryIsoCode = isoCode;
        countryCodeView.setText("+" + countryCode);
    }

    @Override
    public void showToast(String msg) {
        // Shown as a short toast in the fragment's current context.
        ToastUtils.show(getContext(), msg, Toast.LENGTH_SHORT);
    }

}
