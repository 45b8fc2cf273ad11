/*
 * Lets a user sign in by account name and password, through a social platform via ShareSDK, or
 * with an SMS code handed back from another screen, and then moves to the next screen. Each path
 * shows a progress dialog and posts a Volley form request built by ApiRequest with the same set of
 * app and device fields. A response that parses to a UserRB goes to onLoginSuccess, which binds
 * the push alias, stores the user and starts either profile completion or the main screen. The
 * static fromMainActivity flag, set by start, is read by the register and skip-login paths to
 * decide whether MainActivity must be started again. The progressDialog field is replaced on each
 * attempt, and response and finish callbacks dismiss whatever dialog it holds at that moment.
 */
package com.sybevik.jianshu.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.activity.UserInfoCompleteActivity;
import com.sybevik.jianshu.push.PushAliasHelper;
import com.sybevik.jianshu.data.UserManager;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.net.ApiRequest;
import com.sybevik.jianshu.net.DefaultErrorListener;
import com.sybevik.jianshu.util.ActivityUtils;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.ConfirmDialog;
import com.sybevik.jianshu.util.ConnectivityUtils;
import com.sybevik.jianshu.util.DeviceIdUtils;
import com.sybevik.jianshu.util.JsonParser;
import com.sybevik.jianshu.util.LogUtils;
import com.sybevik.jianshu.util.PushSettings;
import com.sybevik.jianshu.util.ShareLoginHelper;
import com.sybevik.jianshu.util.ToastUtils;
import com.sybevik.jianshu.util.UserCache;
import com.sybevik.jianshu.util.VolleyUtils;
import com.sybevik.jianshu.widget.LinearLayoutDetectSKChange;
import com.sybevik.jianshu.widget.ListDialog;
import com.sybevik.jianshu.widget.MyProgressDialog;
import com.obrovan.haruki.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    /**
     * Written only by start, before this activity is launched; being static, it holds the value
     * from the most recent start call rather than a value per instance.
     */
    private static boolean fromMainActivity = false;

    private RequestQueue requestQueue;

    private LinearLayoutDetectSKChange rootView;
    private View loginButton;
    private EditText emailEdit;
    private EditText passwordEdit;

    /**
     * Created anew by each login attempt and dismissed through this field by that attempt's
     * callbacks; it is null until the first attempt, which is why every dismiss checks for null
     * first.
     */
    private MyProgressDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        requestQueue = VolleyUtils.getRequestQueue(this);
        initViews();
    }

    @Override
    protected void initViews() {
        super.initViews();
        rootView = (LinearLayoutDetectSKChange) findViewById(R.id.linear_rootview);
        loginButton = rootView.findViewById(R.id.btn_login);
        // The button starts disabled; loginTextWatcher enables it only while both fields hold
        // text.
        loginButton.setEnabled(false);
        emailEdit = (EditText) rootView.findViewById(R.id.edit_email);
        passwordEdit = (EditText) rootView.findViewById(R.id.edit_password);

        emailEdit.addTextChangedListener(loginTextWatcher);
        passwordEdit.addTextChangedListener(loginTextWatcher);

        // Done or Go on the password keyboard submits just as a tap on the button would, but only
        // while the button is enabled, so an empty field never sends a request. Returning true
        // consumes the action and hides the keyboard path here; returning false leaves the action
        // to the keyboard.
        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if ((actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO)
                        && loginButton.isEnabled()) {
                    loginWithEmail(loginButton);
                    ConnectivityUtils.hideSoftInput(LoginActivity.this, v, false);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onMyClick(View v) {
        super.onMyClick(v);
        LogUtils.d(this, "---onClick----");
        switch (v.getId()) {
            case R.id.img_close:
                onBackPressed();
                break;
            case R.id.btn_login:
                loginWithEmail(v);
                break;
            case R.id.img_weibo:
                ActivityUtils.trackEvent(this, "sina_weibo");
                loginWithPlatform(ShareSDK
                        .getPlatform(SinaWeibo.NAME));
                break;
            case R.id.img_qq:
                ActivityUtils.trackEvent(this, "qq");
                loginWithPlatform(ShareSDK.getPlatform(QZone.NAME));
                break;
            case R.id.img_wechat:
                ActivityUtils.trackEvent(this, "wechat");
                loginWithPlatform(ShareSDK
                        .getPlatform(Wechat.NAME));
                break;
            case R.id.img_douban:
                ActivityUtils.trackEvent(this, "dou_ban");
                loginWithPlatform(ShareSDK
                        .getPlatform(Douban.NAME));
                break;
            case R.id.img_google_plus:
                ActivityUtils.trackEvent(this, "google_plus");
                loginWithPlatform(ShareSDK.getPlatform(GooglePlus.NAME));
                break;
            case R.id.text_go_register:
                RegisterActivity.start(this, fromMainActivity);
                break;
            case R.id.text_go_mainpage:
                ActivityUtils.trackEvent(this, "login_no");
                // When this screen was opened from MainActivity, that activity is still below it,
                // so finishing alone returns to it; otherwise MainActivity is started first so the
                // user does not leave the app.
                if (!fromMainActivity) {
                    MainActivity.start(this);
                }
                finish();
                break;
            case R.id.img_find_password:
                // Dialog positions follow the order of strIds: position 0 opens password recovery,
                // position 1 opens phone-code login prefilled with whatever is in the account
                // field.
                final int[] strIds = {R.string.reset_password, R.string.login_by_phone_code};
                ListDialog listDialog = new ListDialog(this, strIds, new ListDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        switch (position) {
                            case 0:
                                FindBackPSActivity.start(LoginActivity.this);
                                break;

                            case 1:
                                InputPhoneActivity.start(LoginActivity.this, emailEdit.getText().toString(), getString(R.string.phone_code_login), true, false);
                                break;
                        }
                    }
                });
                listDialog.setTitle(R.string.login_by_below);
                listDialog.show();
                break;
        }
    }

    private void loginWithPlatform(Platform platform) {
        // Shows a progress dialog and hands the platform to ShareLoginHelper. On success the
        // returned credential map goes to postAuthLogin, and the dialog stays up until that
        // request finishes; on error the dialog is dismissed here.
        progressDialog = new MyProgressDialog(this, false);
        progressDialog.show();
        new ShareLoginHelper().login(this, platform, new ShareLoginHelper.ShareLoginCallback() {
            @Override
            public void onSuccess(final Map<String, String> parmas, Platform platform) {
                postAuthLogin(parmas);
            }

            @Override
            public void onError(Platform platform, String errorMsg) {
                // The SDK callback can arrive after the activity is gone, so the dialog is touched
                // only while the activity is alive.
                if (!isDestroyed()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    private void postAuthLogin(final Map<String, String> postParams) {
        // Posts the platform credentials plus app and device fields to the auth URL. Both the
        // response listener and the finish callback return early once the activity is destroyed,
        // because the reply can arrive after the user has left the screen.
        String url = ApiUrls.getAuthUrl();

        ApiRequest request = new ApiRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                if (isDestroyed()) {
                    return;
                }
                LogUtils.d(this, "＝＝＝＝＝auth登录成功response＝＝＝＝= =");
                // A null parse result is treated as a failed login: a toast is shown and the
                // dialog is dismissed here, because no screen change follows to take the dialog
                // away.
                UserRB user = JsonParser.parse(response, null, UserRB.class);
                if (user == null) {
                    ToastUtils.showToast(LoginActivity.this, R.string.login_fail, -1);
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                } else {
                    onLoginSuccess(user);
                }
            }
        }, new DefaultErrorListener(true)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // The app and device fields are put into the same map that ShareLoginHelper passed
                // in, so the request body is the platform credentials and these fields together,
                // e.g. a platform token plus device[os] = android.
                postParams.put("app[name]", JSMainApplication.getAppName());
                postParams.put("app[version]", "" + JSMainApplication.getVersionName());
                postParams.put("device[os]", "android");
                postParams.put("device[os_version]", "" + Build.VERSION.SDK_INT);
                postParams.put("device[guid]", DeviceIdUtils.getDeviceId());
                postParams.put("device[brand]", Build.BRAND);
                postParams.put("device[model]", Build.MODEL);
                postParams.put("device[resolution_width]", "" + JSMainApplication.screenWidth);
                postParams.put("device[resolution_height]", "" + JSMainApplication.screenHeight);
                postParams.put("device[cpu_arch]", Build.CPU_ABI);

                // only the keys are logged, so platform credential values stay out of the log
                LogUtils.d(LoginActivity.this, "post_params keys = " + String.valueOf(postParams.keySet()));
                return postParams;
            }
        };
        // Runs after the request ends, whatever its outcome, and dismisses the dialog if it is
        // still showing; the isDestroyed check skips that once the activity is gone.
        request.setCallback(new ApiRequest.ApiRequestCallback() {
            @Override
            public void onFinished(boolean isSuccess) {
                if (isDestroyed()) {
                    return;
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        // The activity is handed to the request here, alongside the error listener created with
        // the dialog flag set.
        request.setActivity(this);

        requestQueue.add(request);
    }

    private void loginWithEmail(View actionView) {
        // Sends the trimmed fields as sign_in_name and password with the shared app and device
        // fields. Errors go to RegisterPromptErrorListener, so an unregistered account leads to a
        // register prompt instead of the default error handling.
        ActivityUtils.trackEvent(this, "email_phone");
        final String email = emailEdit.getText().toString().trim();
        final String password = passwordEdit.getText().toString().trim();

        String url = ApiUrls.getEmailLoginUrl();

        progressDialog = new MyProgressDialog(LoginActivity.this, false);
        progressDialog.show();

        ApiRequest request = new ApiRequest(Request.Method.POST, url, actionView,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {
                        LogUtils.d(this, "＝＝＝＝＝登录成功response＝＝＝＝==");
                        // Unlike the auth path, the request url is passed to the parser along with
                        // the response; a null result again means failure with a toast and a
                        // dismissed dialog.
                        UserRB user = JsonParser.parse(response, url, UserRB.class);
                        if (user == null) {
                            ToastUtils.showToast(LoginActivity.this, R.string.login_fail, -1);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } else {
                            onLoginSuccess(user);
                        }
                    }

                }, new RegisterPromptErrorListener(true, LoginActivity.this)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> postParams = new HashMap<>();
                postParams.put("sign_in_name", email);
                postParams.put("password", password);

                postParams.put("app[name]", JSMainApplication.getAppName());
                postParams.put("app[version]", "" + JSMainApplication.getVersionName());
                postParams.put("device[os]", "android");
                postParams.put("device[os_version]", "" + Build.VERSION.SDK_INT);
                postParams.put("device[guid]", DeviceIdUtils.getDeviceId());
                postParams.put("device[brand]", Build.BRAND);
                postParams.put("device[model]", Build.MODEL);
                postParams.put("device[resolution_width]", "" + JSMainApplication.screenWidth);
                postParams.put("device[resolution_height]", "" + JSMainApplication.screenHeight);
                postParams.put("device[cpu_arch]", Build.CPU_ABI);

                // the password is left out of the log
                Map<String, String> loggedParams = new HashMap<>(postParams);
                loggedParams.remove("password");
                LogUtils.d(LoginActivity.this, "post_params = " + loggedParams);
                return postParams;
            }
        };

        request.setCallback(new ApiRequest.ApiRequestCallback() {
            @Override
            public void onFinished(boolean isSuccess) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        // The request is tagged with this activity's hashCode, the same tag the SMS path uses, and
        // the queue is started explicitly after adding it.
        request.setTag(hashCode());
        requestQueue.add(request);
        requestQueue.start();
    }

    private void loginWithSmsCode(View actionView, final String code, final String mobileNumber) {
        // Called from onActivityResult with the code and phone number handed back by another
        // screen. It posts them as mobile_number and code with the shared app and device fields
        // and reuses the same success handling as the other paths; errors go to
        // DefaultErrorListener, not to the register prompt.
        ActivityUtils.trackEvent(this, "sms_code");
        String url = ApiUrls.getSmsLoginUrl();
        progressDialog = new MyProgressDialog(LoginActivity.this, false);
        progressDialog.show();

        ApiRequest request = new ApiRequest(Request.Method.POST, url, actionView,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {
                        UserRB user = JsonParser.parse(response, url, UserRB.class);
                        if (user == null) {
                            ToastUtils.showToast(LoginActivity.this, R.string.login_fail, -1);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                        } else {
                            onLoginSuccess(user);
                        }
                    }

                }, new DefaultErrorListener(true, this)) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> postParams = new HashMap<>();
                postParams.put("mobile_number", mobileNumber);
                postParams.put("code", code);

                postParams.put("app[name]", JSMainApplication.getAppName());
                postParams.put("app[version]", "" + JSMainApplication.getVersionName());
                postParams.put("device[os]", "android");
                postParams.put("device[os_version]", "" + Build.VERSION.SDK_INT);
                postParams.put("device[guid]", DeviceIdUtils.getDeviceId());
                postParams.put("device[brand]", Build.BRAND);
                postParams.put("device[model]", Build.MODEL);
                postParams.put("device[resolution_width]", "" + JSMainApplication.screenWidth);
                postParams.put("device[resolution_height]", "" + JSMainApplication.screenHeight);
                postParams.put("device[cpu_arch]", Build.CPU_ABI);

                // the verification code is left out of the log
                Map<String, String> loggedParams = new HashMap<>(postParams);
                loggedParams.remove("code");
                LogUtils.d(LoginActivity.this, "post_params = " + loggedParams);
                return postParams;
            }
        };

        request.setCallback(new ApiRequest.ApiRequestCallback() {
            @Override
            public void onFinished(boolean isSuccess) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        // This local queue shadows the field and is fetched again from VolleyUtils for this
        // activity.
        RequestQueue requestQueue = VolleyUtils.getRequestQueue(this);
        request.setTag(hashCode());
        requestQueue.add(request);
        requestQueue.start();
    }

    /**
     * 登陆成功后将user信息缓存到内存 并缓存在本地, 并跳转到相应的页面
     */
    private void onLoginSuccess(UserRB user) {
        // The alias is the user id as text, e.g. id 42 becomes "42", so it is bound before the
        // user is cached and stored.
        PushAliasHelper.bindAlias(getApplicationContext(), user.id + "");
        UserCache.saveUser(user);
        // A user whose id is already stored goes through updateUser, a new one through saveUser,
        // both with the true flag.
        if (UserManager.currentUserHolder.isUserSaved(this, user.id)){
            UserManager.currentUserHolder.updateUser(this, user, true);
        } else {
            UserManager.currentUserHolder.saveUser(user, this, true);
        }

        // The server's two subscription push settings are copied into PushSettings on each login,
        // so local push settings follow the account that just signed in.
        PushSettings.setEnableSubscriptionPush(this, user.enable_subscription_push);
        PushSettings.setDefaultSubscriptionPush(this, user.default_subscription_push);

        // is_nickname_slug sends the user to profile completion instead of the main screen; in
        // both cases finish removes the login screen from the back stack.
        if (user.is_nickname_slug) {
            UserInfoCompleteActivity.start(this);
        } else {
            MainActivity.start(this);
        }
        finish();
    }

    /**
     * 用手机号登陆，手机号未注册则弹出提示
     */
    private class RegisterPromptErrorListener extends DefaultErrorListener {

        /**
         * Passes the dialog flag and the activity up to DefaultErrorListener, which handles every
         * error this class does not intercept.
         */
        public RegisterPromptErrorListener(boolean showDialog, Activity act) {
            super(showDialog, act);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtils.e(this, "error = " + error);
            // Only a 404 whose first parsed error code is 105 gets the register dialog; e.g. codes
            // [105, 7] show it, while [7, 105], an empty or null list, or any other status fall
            // through to the default handling.
            if (error != null && error.networkResponse != null && error.networkResponse.statusCode == 404) {
                List<Integer> codes = ApiUrls.parseErrorCodes(error);
                if (codes != null && codes.size() > 0 && codes.get(0) == 105) {
                    final ConfirmDialog dialog = new ConfirmDialog(LoginActivity.this, 2);
                    dialog.setTitle(R.string.login_fail);
                    dialog.setMessage(R.string.mobile_phone_login_to_register_tip);
                    dialog.setCancelText(R.string.qu_xiao);
                    dialog.setConfirmText(R.string.zhu_ce).setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            // Register opens with the typed account and password so the user does
                            // not retype them, and with fromMainActivity so it can make the same
                            // back-stack decision.
                            RegisterActivity.start(LoginActivity.this, fromMainActivity, emailEdit.getText().toString(), passwordEdit.getText().toString());
                        }
                    });
                    dialog.show();
                    return;
                }
            }
            super.onErrorResponse(error);
        }
    }

    /**
     * Shows the String carried in msg.obj as a toast; any message sent here must carry a String,
     * or the cast fails.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ToastUtils.showToast(LoginActivity.this, (String) msg.obj, -1);
        }

    };

    TextWatcher loginTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Re-evaluated after each edit of either field. The untrimmed text is checked, so a
            // field holding only spaces still enables the button even though loginWithEmail trims
            // it before sending.
            loginButton.setEnabled(!TextUtils.isEmpty(emailEdit.getText())
                    && !TextUtils.isEmpty(passwordEdit.getText()));
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For request 2280 a RESULT_OK closes this screen. For request 2320 a RESULT_OK with data
        // supplies the code and phone_number extras for SMS login. Any other request code, or a
        // result without RESULT_OK, is ignored.
        switch (requestCode) {
            case 2280:
                if (resultCode == RESULT_OK) {
                    finish();
                }
                break;
            case 2320:
                if (resultCode == RESULT_OK && data != null) {
                    String code = data.getStringExtra("code");
                    String phoneNumber = data.getStringExtra("phone_number");
                    // loginButton is passed as the view the SMS request is tied to, as the button
                    // is for the account login.
                    loginWithSmsCode(loginButton, code, phoneNumber);
                }
                break;
        }
    }

    public static void start(Activity activity) {

        // Records whether the caller is MainActivity, both in the static flag and in the
        // from_main_activity extra, and then starts this screen for a result under request code
        // 2270.
        if (activity instanceof MainActivity) {
            fromMainActivity = true;
        } else {
            fromMainActivity = false;
        }
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("from_main_activity", fromMainActivity);
        activity.startActivityForResult(intent, 2270);
    }
}
