/*
 * Runs the login screen: it reads an account and password, offers third-party sign-in buttons and
 * sends each successful login on to the next screen. The activity is the view side of
 * LoginContract: it builds LoginPresenterImpl, passes button and keyboard actions to it, and
 * supplies the account, the password and the login URLs when the presenter asks. WeChat sign-in is
 * handled here: the auth code arrives through a LoginEventHelper registered on the event bus, is
 * posted with Volley, and the parsed user reaches onLoginSuccess like the other paths.
 * onActivityResult passes SDK results to the Tencent and Weibo handlers and picks up returned
 * SMS-code results. Intent extras, read before the views are built, decide where the look-around
 * and success paths lead.
 */
package com.sybevik.jianshu.account.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.account.FindBackPSActivity;
import com.sybevik.jianshu.account.InputPhoneActivity;
import com.sybevik.jianshu.account.RegisterActivity;
import com.sybevik.jianshu.account.contract.LoginContract;
import com.sybevik.jianshu.account.presenter.LoginPresenterImpl;
import com.sybevik.jianshu.activity.SubscribeGuideActivity;
import com.sybevik.jianshu.activity.UserInfoCompleteActivity;
import com.sybevik.jianshu.helper.UserIdHelper;
import com.sybevik.jianshu.common.event.LoginEventHelper;
import com.sybevik.jianshu.common.utils.eventbus.EventBusManager;
import com.sybevik.jianshu.db.dao.UserDao;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.network.JsonRequest;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.JsonUtils;
import com.sybevik.jianshu.util.PushSettings;
import com.sybevik.jianshu.util.RequestQueueHolder;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.ToastUtils;
import com.sybevik.jianshu.util.TrackingUtils;
import com.sybevik.jianshu.util.UserSession;
import com.sybevik.jianshu.widget.LinearLayoutDetectSKChange;
import com.sybevik.jianshu.widget.MyProgressDialog;
import com.obrovan.haruki.R;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import haruki.jianshu.com.lib_share.wechat.WechatAuthHelper;
import haruki.jianshu.com.lib_share.weibo.WeiboAuthManager;

public class LoginActivity extends BaseActivity implements LoginContract.LoginView, LoginEventHelper.LoginEventCallback {

    /**
     * Built with this activity as its LoginEventCallback. It is registered on the event bus in
     * onCreate and unregistered in onDestroy.
     */
    private LoginEventHelper loginEventHelper;
    /**
     * Created in onCreate, but setPresenter can replace it later.
     */
    private LoginContract.LoginPresenter presenter;
    private LinearLayoutDetectSKChange rootView;
    private android.widget.EditText emailEdit;
    private View loginButton;
    private EditText passwordEdit;
    /**
     * Set by the presenter through setTencentListener and passed to Tencent.onActivityResultData.
     * It stays null until that call is made.
     */
    private IUiListener tencentListener;
    /**
     * Holds the URL from the most recent getOAuthLoginUrl call, which is the value that method
     * returns.
     */
    private String resultUrl = "";
    /**
     * Created at the end of initView. showProgress, hideProgress and onDestroy all dereference it,
     * so they depend on initView having run.
     */
    private MyProgressDialog progressDialog = null;
    /**
     * fromMain and fromRegister are filled from intent extras in initFromIntent. start sets at
     * most one of the two.
     */
    private boolean fromMain = false;
    private boolean fromRegister = false;
    /**
     * Account text used to prefill the email field. An email is preferred over a mobile number,
     * and the field stays null when no last user is stored.
     */
    private String defaultAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run before initView, because initView reads defaultAccount and fromRegister.
        initFromIntent();
        presenter = new LoginPresenterImpl(this);
        initView();
        loginEventHelper = new LoginEventHelper(this);
        EventBusManager.getInstance().register(loginEventHelper);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWechatAuthResult(String authorizeCode) {
        // The cancel marker is compared case-insensitively and only dismisses the progress dialog
        // shown by the WeChat click.
        if (authorizeCode.equalsIgnoreCase("wechat_cancel")) {
            hideProgress();
        } else {
            String url = ApiUrls.getWechatLoginUrl(authorizeCode);
            // Posts the authorization code to the WeChat login URL. The request is queued at HIGH
            // priority so it runs ahead of normal-priority work.
            JsonRequest request = new JsonRequest(Request.Method.POST, url,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object o) {
                            String response = (String) o;
                            UserRB user = JsonUtils.parseObject(response, response, UserRB.class);
                            // A response that does not parse into a UserRB is treated the same as
                            // a network failure.
                            if (user == null) {
                                hideProgress();
                                ToastUtils.showRes(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT);
                                return;
                            }
                            // is_newly_registered chooses whether analytics records a registration
                            // or a login for this platform.
                            if (user.is_newly_registered) {
                                Analytics.trackRegister(LoginActivity.this, "微信");
                            } else {
                                Analytics.trackLogin(LoginActivity.this, "微信");
                            }
                            TrackingUtils.recordLoginPlatform(LoginActivity.this, "微信");
                            // Flag 2 makes onLoginSuccess apply the onboarding branch, which
                            // checks the nickname and whether the account is new.
                            onLoginSuccess(user, 2);
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("error", "..." + error.getMessage());
                    hideProgress();
                    ToastUtils.showRes(LoginActivity.this, R.string.login_fail, Toast.LENGTH_SHORT);
                }
            });
            request.setPriority(Request.Priority.HIGH);
            RequestQueueHolder.getQueue(LoginActivity.this).add(request);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        rootView = (LinearLayoutDetectSKChange) findViewById(R.id.linear_rootview);
        loginButton = rootView.findViewById(R.id.btn_login);
        // Stays disabled until the textWatcher sees both fields non-empty.
        loginButton.setEnabled(false);
        emailEdit = (android.widget.EditText) rootView.findViewById(R.id.edit_email);
        passwordEdit = (EditText) rootView.findViewById(R.id.edit_password);
        // With a prefilled account, focus jumps straight to the password field.
        if (!TextUtils.isEmpty(defaultAccount)) {
            emailEdit.setText(defaultAccount);
            passwordEdit.requestFocus();
        }
        emailEdit.addTextChangedListener(textWatcher);
        passwordEdit.addTextChangedListener(textWatcher);
        // When opened from the register screen, the link back to registration and its divider line
        // are hidden.
        if (fromRegister) {
            findViewById(R.id.text_go_register).setVisibility(View.GONE);
            findViewById(R.id.view_line).setVisibility(View.GONE);
        }
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The IME Done or Go key submits only while the login button is enabled, so the
                // keyboard cannot get past the empty-field check. Returning true consumes the
                // action.
                if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) && loginButton.isEnabled()) {
                    KeyboardUtils.setSoftInputShown(LoginActivity.this, v, false);
                    presenter.login(LoginActivity.this);
                    return true;
                }
                return false;
            }
        });
        progressDialog = new MyProgressDialog(this, false);
    }

    /**
     * One watcher is shared by both fields, so an edit to either one re-evaluates the button
     * state.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            loginButton.setEnabled(!(TextUtils.isEmpty(emailEdit.getText()) || TextUtils.isEmpty(passwordEdit.getText())));
        }
    };

    @Override
    protected void onDestroy() {
        // Dismissing the dialog here keeps a window from outliving the destroyed activity.
        EventBusManager.getInstance().unregister(loginEventHelper);
        super.onDestroy();
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        switch (v.getId()) {
            case R.id.img_find_password:
                presenter.showFindPasswordOptions(this);
                break;
            case R.id.btn_login:
                presenter.login(this);
                break;
            case R.id.img_weibo:
                presenter.loginWithWeibo(this);
                break;
            case R.id.img_qq:
                presenter.loginWithQQ(this);
                break;
            case R.id.img_wechat:
                // Only WeChat shows the progress dialog before the call and hands the dialog to
                // the helper. The result comes back through onWechatAuthResult.
                showProgress();
                WechatAuthHelper.INTANCE.login(this, progressDialog);
                break;
            case R.id.img_douban:
                // Douban and Google+ share the presenter's generic platform path, each given its
                // ShareSDK platform object.
                presenter.loginWithPlatform(this, ShareSDK.getPlatform(Douban.NAME));
                break;
            case R.id.img_google_plus:
                presenter.loginWithPlatform(this, ShareSDK.getPlatform(GooglePlus.NAME));
                break;
            case R.id.text_go_register:
                RegisterActivity.start(this, fromMain);
                break;
            case R.id.text_go_mainpage:
                // From the main screen, finishing is enough to return to it. From registration,
                // the main screen is started and RESULT_OK is reported to the caller. Otherwise
                // the visit is tracked as look_around before the main screen opens.
                if (fromMain) {
                    finish();
                } else if (fromRegister) {
                    MainActivity.start(this);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Analytics.trackEvent(this, "look_around");
                    MainActivity.start(this);
                    finish();
                }
                break;
            case R.id.img_close:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onFindPasswordItemSelected(int position) {
        // Position 0 opens password recovery. Position 1 opens phone-code login, prefilled with
        // the untrimmed account text. Other positions do nothing.
        switch (position) {
            case 0:
                FindBackPSActivity.start(this);
                break;
            case 1:
                InputPhoneActivity.start(this, emailEdit.getText().toString(), getString(R.string.phone_code_login), true, false);
                break;
        }
    }

    @Override
    public void setPresenter(LoginContract.LoginPresenter presenter) {
        this.presenter = presenter;
    }

    private void submitSmsLogin(String url, String phoneNumber, String code) {
        // The login is tracked before the request is sent, so it is counted whatever the outcome.
        Analytics.trackLogin(LoginActivity.this, "sms_code");
        presenter.loginWithSmsCode(LoginActivity.this, url, phoneNumber, code);
    }

    @Override
    public void showToast(String toast) {
        ToastUtils.show(this, toast, Toast.LENGTH_SHORT);
    }

    @Override
    public void showProgress() {
        progressDialog.show();
    }

    @Override
    public void hideProgress() {
        // The guard makes calling hideProgress harmless when the dialog is not showing.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onLoginSuccess(UserRB user, int fromFlag) {
        // The user is persisted first (bound id, session, database, push flags) so the next screen
        // sees the logged-in state.
        UserIdHelper.bindUserId(getApplicationContext(), "" + user.id);
        UserSession.setUser(user);
        UserDao.saveUser(user, true);
        PushSettings.setSubscriptionPushEnabled(this, user.enable_subscription_push);
        PushSettings.setDefaultSubscriptionPush(this, user.default_subscription_push);
        // fromRegister overrides the flag. Example: a WeChat login (flag 2) for a new user with
        // is_nickname_slug false goes to SubscribeGuideActivity. The same user with
        // is_nickname_slug true goes to UserInfoCompleteActivity. In every branch this activity
        // then finishes.
        if (fromRegister) {
            MainActivity.start(this);
            setResult(RESULT_OK);
        } else if (fromFlag == 2) {
            if (user.is_nickname_slug) {
                UserInfoCompleteActivity.start(this);
            } else if (user.is_newly_registered) {
                SubscribeGuideActivity.start(this);
            } else {
                MainActivity.start(this);
            }
        } else {
            MainActivity.start(this);
        }
        finish();
    }

    @Override
    public String getAccount() {
        return emailEdit.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        return passwordEdit.getText().toString().trim();
    }

    @Override
    public String getOAuthLoginUrl(int type, String uid, String accessToken, String expires_at) {
        // Type 0 builds a token URL, 1 adds the expiry, and 4 uses the platform URL. Any other
        // type leaves resultUrl unchanged and returns the previous value.
        switch (type) {
            case 0:
                resultUrl = ApiUrls.getTokenLoginUrl(uid, accessToken);
                break;
            case 1:
                resultUrl = ApiUrls.getExpiringTokenLoginUrl(uid, accessToken, expires_at);
                break;
            case 4:
                resultUrl = ApiUrls.getPlatformLoginUrl();
                break;
        }
        return resultUrl;
    }

    @Override
    public void setTencentListener(IUiListener listener) {
        tencentListener = listener;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results of the Tencent SDK login flow are handed back to its listener
        if (requestCode == 11101 || requestCode == 10102) {
            Tencent.onActivityResultData(requestCode, resultCode, data, tencentListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Every result, whatever its request code, is also passed to the Weibo SSO handler.
        WeiboAuthManager.INSTANCE.getSsoHandler(this).authorizeCallBack(requestCode, resultCode, data);
        switch (requestCode) {
            case 2320:
                // A successful result carrying code and phone_number extras is submitted as an
                // SMS-code login.
                if (resultCode == RESULT_OK && data != null) {
                    String code = data.getStringExtra("code");
                    String phoneNumber = data.getStringExtra("phone_number");
                    String url = ApiUrls.getSmsCodeLoginUrl();
                    submitSmsLogin(url, phoneNumber, code);
                }
                break;
            case 2280:
                // When that child activity reports success, this screen closes as well.
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
        }
    }

    private void initFromIntent() {
        Intent intent = getIntent();
        // A null intent leaves both flags false.
        if (intent != null) {
            fromRegister = intent.getBooleanExtra("extra_from_register", false);
            fromMain = intent.getBooleanExtra("extra_from_main", false);
        }

        // The last stored user supplies the prefill: email if present, otherwise mobile number.
        UserRB userRB = UserDao.getLastUser();
        if (userRB != null) {
            if (!TextUtils.isEmpty(userRB.email)) {
                defaultAccount = userRB.email;
            } else if (!TextUtils.isEmpty(userRB.mobile_number)) {
                defaultAccount = userRB.mobile_number;
            }
        }
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, LoginActivity.class);
        // The caller's type is recorded as an extra, which later decides the look-around and
        // success routing. The activity is launched for a result and then the page view is
        // tracked.
        if (activity instanceof RegisterActivity) {
            intent.putExtra("extra_from_register", true);
        } else if (activity instanceof MainActivity) {
            intent.putExtra("extra_from_main", true);
        }
        activity.startActivityForResult(intent, 2270);

        Analytics.trackEvent(activity, "view_login_page");
    }
}
