/*
 * Runs a sign-up screen where the user types an email or phone number, a nickname and a password,
 * then registers by one of three paths. Digits-only input posts to an SMS-code endpoint and, on a
 * valid reply, opens PhoneVerityActivity; a code that comes back through onActivityResult feeds
 * registerWithPhone. Other input first fetches a captcha. When the entity reports isGeeTest() a
 * GtDialog is shown and its success leads to registerWithGeeTest; otherwise, or through
 * requestFallbackCaptcha, InputImageCodeActivity is opened and its result leads to
 * registerWithImageCode. Each signup reply goes to handleRegisterResult, and all requests share
 * one progress dialog toggled by showProgress and hideProgress.
 */
package com.sybevik.jianshu.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.MainActivity;
import com.sybevik.jianshu.account.view.LoginActivity;
import com.sybevik.jianshu.activity.SubscribeGuideActivity;
import com.sybevik.jianshu.user.UserIdHelper;
import com.sybevik.jianshu.db.dao.UserDao;
import com.sybevik.jianshu.entity.GeeTestCaptchaEntity;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.network.ErrorHandler;
import com.sybevik.jianshu.network.JsonRequest;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.DeviceUtils;
import com.sybevik.jianshu.util.JsonUtils;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtils;
import com.sybevik.jianshu.util.RequestQueueHolder;
import com.sybevik.jianshu.util.ToastUtils;
import com.sybevik.jianshu.util.TrackingUtils;
import com.sybevik.jianshu.util.UserSession;
import com.sybevik.jianshu.widget.MyProgressDialog;
import com.sybevik.jianshu.widget.TextViewFixTouchConsume;
import com.google.gson.Gson;
import com.gtest.sdk.GtDialog;
import com.gtest.sdk.c;
import com.obrovan.haruki.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The flags fromMain, fromLogin and fromSplash are read only from intent extras, and they decide
 * which exit links are shown and where they lead.
 */
public class RegisterActivity extends BaseActivity {
  private static final String TAG = RegisterActivity.class.getSimpleName();
  /**
   * Fetched once in onCreate and used by every request except registerWithPhone, which asks
   * RequestQueueHolder for a queue again.
   */
  private RequestQueue requestQueue;
  private MyProgressDialog progressDialog;
  private EditText emailEdit;
  private EditText nickNameEdit;
  private EditText passwordEdit;
  private ImageView passwordVisibleImage;
  private TextView goLoginText;
  private View registerButton;

  /**
   * Both prefill values are set only by startWithPhone; other entry points leave them null, so the
   * fields start empty.
   */
  private String initialPhone;
  private String initialPassword;

  /**
   * Kept as a field and given the entity's gt and challenge values again on every showGeeTest
   * call, before a dialog is built from it.
   */
  private c gtConfig = new c();

  /**
   * GtDialog callbacks post their work through this handler, so registration and fallback requests
   * run on its looper rather than inside the callback.
   */
  private Handler handler = new Handler();

  protected boolean fromMain = false;
  protected boolean fromLogin = false;
  private boolean fromSplash = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_register);
    requestQueue = RequestQueueHolder.getQueue(this);

    // initFromIntent must run before initViews, because initViews reads the prefill values and the
    // from* flags.
    initFromIntent();
    initViews();
  }

  @Override
  protected void initViews() {
    super.initViews();
    progressDialog = new MyProgressDialog(this, false);
    TextViewFixTouchConsume textPolicy = (TextViewFixTouchConsume) findViewById(R.id.text_policy);
    textPolicy.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
    // &#160; is a non-breaking space, so the quoted button name stays on the same line as the
    // words around it.
    textPolicy.setTextViewHTML("点击&#160;\"注册示例帐号\"&#160;即表示你同意并愿意遵守示例 <a href=\"http://www.site.example/p/c44d171298ce\">用户协议</a> 和 <a href=\"http://www.site.example/p/2ov8x3\">隐私政策</a>");

    emailEdit = (EditText) findViewById(R.id.edit_email);
    nickNameEdit = (EditText) findViewById(R.id.edit_nick_name);
    passwordEdit = (EditText) findViewById(R.id.edit_password);
    registerButton = findViewById(R.id.btn_register);

    // The nickname is never prefilled, so the button is always correctly disabled at first; the
    // watchers attached after the prefill keep it in sync from then on.
    if (!TextUtils.isEmpty(initialPhone)) emailEdit.setText(initialPhone);
    if (!TextUtils.isEmpty(initialPassword)) passwordEdit.setText(initialPassword);
    registerButton.setEnabled(false);

    // One shared watcher re-checks all three fields whenever any of them changes.
    emailEdit.addTextChangedListener(textWatcher);
    nickNameEdit.addTextChangedListener(textWatcher);
    passwordEdit.addTextChangedListener(textWatcher);

    passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // Any other action id returns false, so the editor's default handling still runs.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
          // The keyboard action runs only when the button would be enabled. Digits-only input
          // takes the SMS path, like the button.
          if (registerButton.isEnabled()) {
            String email = emailEdit.getText().toString().trim();
            if (email.matches("^[0-9]*$")) {
              requestSmsCode(registerButton, nickNameEdit.getText().toString().trim(),
                  passwordEdit.getText().toString().trim(), email);
            } else {
              requestCaptcha();
            }
            KeyboardUtils.hideKeyboard(RegisterActivity.this, v, false);
            handled = true;
          }
        }
        return handled;
      }

    });

    passwordVisibleImage = (ImageView) findViewById(R.id.img_password_visiable);
    // The tag holds the visibility state as a Boolean; false means the password starts hidden.
    passwordVisibleImage.setTag(false);
    goLoginText = (TextView) findViewById(R.id.text_go_login);

    // From the splash screen the link is relabelled to open the login screen; from the login
    // screen it stays and goes back; in every other case it and its divider line are hidden.
    if (fromSplash) {
      goLoginText.setText(getString(R.string.login_with_account));
    } else {
      if (!fromLogin) {
        goLoginText.setVisibility(View.GONE);
        findViewById(R.id.line1).setVisibility(View.GONE);
      }
    }
    // Applies the hidden-password input type that matches the tag set just above.
    updatePasswordVisibility();
  }

  @Override
  public void onMyClick(View v) {
    super.onMyClick(v);
    LogUtils.log(this, "---onClick----");
    switch (v.getId()) {
      case R.id.text_go_mainpage:
        // When opened from the main page, MainActivity is not started again; the result and finish
        // alone return there.
        if (!fromMain) {
          Analytics.trackEvent(this, "look_around");
          MainActivity.start(RegisterActivity.this);
        }
        setResult(RESULT_OK);
        finish();
        break;
      case R.id.img_close:
        onBackPressed();
        break;
      case R.id.img_password_visiable:
        // Flips the Boolean tag set in initViews and then redraws; the cast would fail if the tag
        // were ever anything but a Boolean.
        v.setTag(!(Boolean) v.getTag());
        updatePasswordVisibility();
        break;
      case R.id.btn_register:
        String nickname = nickNameEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString().trim();
        String email = emailEdit.getText().toString().trim();
        // 纯数字视为手机号注册
        if (email.matches("^[0-9]*$")) {
          // Returning here skips the captcha request that email input uses.
          requestSmsCode(v, nickname, password, email);
          return;
        }

        requestCaptcha();
        break;
      case R.id.text_go_login:
        // From the splash screen this opens LoginActivity; otherwise going back returns to the
        // previous screen, which is LoginActivity when fromLogin is set.
        if (fromSplash) {
          LoginActivity.start(RegisterActivity.this);
        } else {
          onBackPressed();
        }
        break;
    }
  }

  /**
   * Changing the input type moves the cursor, so setSelection puts it back at the end. The
   * returned state is not used by any caller in this class.
   */
  private boolean updatePasswordVisibility() {
    boolean visiable = (Boolean) passwordVisibleImage.getTag();
    if (visiable) {
      passwordVisibleImage.setImageResource(R.drawable.dl_icon_mmkj);
      passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    } else {
      passwordVisibleImage.setImageResource(R.drawable.dl_icon_mmbkj);
      passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
    passwordEdit.setSelection(passwordEdit.length());
    return visiable;
  }

  /**
   * Posts the nickname, password and phone number. A valid reply opens phone verification with the
   * number, and the finish listener hides the progress dialog whatever the outcome.
   */
  private void requestSmsCode(final View actionView, final String nickname, final String password, final String phoneNumber) {
    String url = ApiUrls.getSmsCodeUrl();
    showProgress();
    JsonRequest r = new JsonRequest(Method.POST, url, actionView, new Response.Listener<String>() {

      @Override
      public void onResponse(String response) {
        try {
          JSONObject object = new JSONObject(response);
          // getBoolean and getString throw JSONException when a key is missing, which ends in the
          // parse_error toast below.
          boolean valid = object.getBoolean("valid");
          String msg = object.getString("message");
          if (valid) {
            // 校验通过, 进入手机验证页
            PhoneVerityActivity.start(RegisterActivity.this, phoneNumber, false, true);
          } else {
            ToastUtils.show(RegisterActivity.this, msg, -1);
          }
        } catch (JSONException e) {
          e.printStackTrace();
          ToastUtils.show(RegisterActivity.this, R.string.parse_error, -1);
        }
      }

    }, new ErrorHandler(true, this)) {
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("password", password);
        postParams.put("mobile_number", phoneNumber);
        postParams.put("nickname", nickname);
        // Only the key names are logged, so values such as the password never reach the log.
        LogUtils.log(RegisterActivity.this, "post_params = " + postParams.keySet());
        return postParams;
      }
    };
    r.setOnFinishListener(new JsonRequest.OnFinishListener() {

      @Override
      public void onRequestFinished(boolean isSuccess) {
        hideProgress();
      }
    });
    // Every request from this instance carries the same tag, which Volley's cancelAll(tag) accepts
    // for cancelling them as a group.
    r.setTag(hashCode());
    requestQueue.add(r);
    requestQueue.start();
  }

  /**
   * The captcha is fetched before any email signup, because both email registration methods send
   * its id.
   */
  private void requestCaptcha() {
    final View actionView = registerButton;
    showProgress();
    String url = ApiUrls.getCaptchaUrl();
    LogUtils.log(TAG, "url  " + url);
    // 0 is Volley's Request.Method.GET.
    JsonRequest r = new JsonRequest(0, url, actionView, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        // The finish listener also calls hideProgress; the isShowing check makes the second call
        // do nothing.
        hideProgress();
        if (LogUtils.isDebug()) LogUtils.log(TAG, "response " + response);
        try {

          Gson gson = new Gson();
          GeeTestCaptchaEntity geeTestData = gson.fromJson(response, GeeTestCaptchaEntity.class);
          // GeeTest data opens the dialog; anything else opens the image-code screen with request
          // code 2, whose result onActivityResult handles.
          if (geeTestData.isGeeTest()) {
            showGeeTest(geeTestData);
          } else {
            InputImageCodeActivity.start(RegisterActivity.this, 2, geeTestData.id,
                geeTestData.data.url);
          }


        } catch (Exception e) {
          // Parse errors and missing fields end here and are logged only when debug logging is on;
          // no toast is shown.
          if (LogUtils.isDebug()) LogUtils.log(TAG, KeyboardUtils.getStackTraceString(e));
        }
      }
    }, new ErrorHandler(true));

    r.setOnFinishListener(new JsonRequest.OnFinishListener() {
      @Override
      public void onRequestFinished(boolean isSuccess) {
        hideProgress();
      }
    });
    r.setTag(hashCode());
    requestQueue.add(r);
    requestQueue.start();
  }

  /**
   * The entity's gt and challenge, plus this activity, are handed to gtConfig, a dialog is built
   * from it, and the callback below turns each outcome into a request.
   */
  private void showGeeTest(final GeeTestCaptchaEntity entity) {
    gtConfig.a(entity.data.gt);
    gtConfig.b(entity.data.geetest_challenge);
    gtConfig.a(this);
    GtDialog gtDialog = GtDialog.a(gtConfig);
    gtDialog.a(new GtDialog.a_2() {

      @Override
      public void a(boolean getResult, String geetest_challenge) {
        LogUtils.log(TAG, "getResult " + getResult);
        if (getResult) {
          try {
            // This object must carry geetest_challenge, geetest_validate and geetest_seccode,
            // which putGeeTestParams reads.
            JSONObject resJson = new JSONObject(geetest_challenge);
            resJson.put("gt", entity.data.gt);
            handler.post(new Runnable() {
              @Override
              public void run() {
                registerWithGeeTest(entity.id, resJson);
              }
            });
          } catch (final Exception e) {
            LogUtils.log(TAG, "openGtTest exception " + KeyboardUtils.getStackTraceString(e));
          }
        } else {
          LogUtils.log(TAG, "client captcha failed:" + geetest_challenge);
        }
      }


      @Override
      public void a() {
      }

      @Override
      public void b() {
        // Falls back to the image captcha for the same entity id.
        handler.post(new Runnable() {
          @Override
          public void run() {
            requestFallbackCaptcha(entity.id);
          }
        });
      }

    });
    gtDialog.show();
  }

  /**
   * The fields are read again at call time, so edits made while the dialog was open are the ones
   * sent.
   */
  private void registerWithGeeTest(String id, JSONObject response) {
    final View actionView = registerButton;
    final String nickname = nickNameEdit.getText().toString().trim();
    final String password = passwordEdit.getText().toString().trim();
    final String email = emailEdit.getText().toString().trim();
    // Registration goes ahead if either isValidEmail or validateEmail accepts the text; otherwise
    // it returns before any dialog is shown or request is sent.
    if (!KeyboardUtils.isValidEmail(email)) {
      if (!KeyboardUtils.validateEmail(email, this)) {
        return;
      }
    }

    showProgress();
    final String url = ApiUrls.getEmailSignupUrl();
    final String captchaId = id;
    final JSONObject geeTestParams = response;
    JsonRequest r = new JsonRequest(Method.POST, url, actionView, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        LogUtils.log(TAG, "register response " + response);
        // Tracking fires for every response before parsing, including one that parses to null.
        Analytics.trackSignupMethod(RegisterActivity.this, "邮箱");
        TrackingUtils.trackRegister(RegisterActivity.this, "邮箱");
        // A reply that does not parse into a user gives null, and handleRegisterResult then shows
        // the failure toast.
        UserRB user = JsonUtils.fromJson(response, url, UserRB.class);
        handleRegisterResult(user);
      }
    }, new ErrorHandler(true)) {
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("email", email);
        postParams.put("password", password);
        postParams.put("nickname", nickname);
        postParams.put("captcha[id]", captchaId);
        // If a validation key is missing, the keys before it are kept and the rest are left out of
        // the request.
        putGeeTestParams(postParams, geeTestParams);
        // The app and device fields sent here are the same in all three signup requests.
        postParams.put("app[name]", JSMainApplication.getAppName());
        postParams.put("app[version]", JSMainApplication.getAppVersionCode() + "");
        postParams.put("device[os]", "android");
        postParams.put("device[os_version]", android.os.Build.VERSION.SDK_INT + "");
        postParams.put("device[guid]", DeviceUtils.getDeviceGuid(JSMainApplication.getAppContext()));
        postParams.put("device[brand]", android.os.Build.BRAND);
        postParams.put("device[model]", android.os.Build.MODEL);
        postParams.put("device[resolution_width]", JSMainApplication.screenWidth + "");
        postParams.put("device[resolution_height]", JSMainApplication.screenHeight + "");
        postParams.put("device[cpu_arch]", android.os.Build.CPU_ABI);
        LogUtils.log(RegisterActivity.this, "post_params = " + postParams.keySet());
        return postParams;
      }
    };
    r.setOnFinishListener(new JsonRequest.OnFinishListener() {
      @Override
      public void onRequestFinished(boolean isSuccess) {
        hideProgress();
      }
    });
    r.setTag(hashCode());
    requestQueue.add(r);
    requestQueue.start();
  }

  /**
   * The code is the SMS code returned through onActivityResult; the phone number is read again
   * from the email field.
   */
  private void registerWithPhone(View actionView, String code) {
    final String nickname = nickNameEdit.getText().toString().trim();
    final String password = passwordEdit.getText().toString().trim();
    final String phoneNumber = emailEdit.getText().toString().trim();
    final String url = ApiUrls.getPhoneSignupUrl();
    showProgress();
    JsonRequest r = new JsonRequest(Method.POST, url, actionView, new Response.Listener<String>() {

      @Override
      public void onResponse(String response) {
        Analytics.trackSignupMethod(RegisterActivity.this, "手机");
        TrackingUtils.trackRegister(RegisterActivity.this, "手机");
        UserRB user = JsonUtils.fromJson(response, url, UserRB.class);
        handleRegisterResult(user);
      }
    }, new ErrorHandler(true, this)) {
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("mobile_number", phoneNumber);
        postParams.put("password", password);
        postParams.put("nickname", nickname);
        postParams.put("code", code);
        postParams.put("app[name]", JSMainApplication.getAppName());
        postParams.put("app[version]", JSMainApplication.getAppVersionCode() + "");
        postParams.put("device[os]", "android");
        postParams.put("device[os_version]", android.os.Build.VERSION.SDK_INT + "");
        postParams.put("device[guid]", DeviceUtils.getDeviceGuid(JSMainApplication.getAppContext()));
        postParams.put("device[brand]", android.os.Build.BRAND);
        postParams.put("device[model]", android.os.Build.MODEL);
        postParams.put("device[resolution_width]", JSMainApplication.screenWidth + "");
        postParams.put("device[resolution_height]", JSMainApplication.screenHeight + "");
        postParams.put("device[cpu_arch]", android.os.Build.CPU_ABI);
        LogUtils.log(RegisterActivity.this, "post_params = " + postParams.keySet());
        return postParams;
      }
    };

    // A queue is fetched from RequestQueueHolder here instead of using the requestQueue field.
    RequestQueue r_queue = RequestQueueHolder.getQueue(this);
    r.setOnFinishListener(new JsonRequest.OnFinishListener() {

      @Override
      public void onRequestFinished(boolean isSuccess) {
        hideProgress();
      }
    });
    r.setTag(hashCode());
    r_queue.add(r);
    r_queue.start();
  }

  /**
   * On null, only the progress dialog is hidden and a failure toast is shown. Otherwise the user
   * is stored three ways, the subscribe guide opens, and RESULT_OK reaches a caller that started
   * this screen with request code 2280.
   */
  private void handleRegisterResult(UserRB user) {
    if (user == null) {
      hideProgress();
      ToastUtils.show(this, R.string.regist_fail, -1);
    } else {
      // Concatenating with "" turns the id into a String, whatever its type.
      UserIdHelper.saveUserId(getApplicationContext(), "" + user.id);
      UserSession.saveUser(user);
      UserDao.save(user, true);
      SubscribeGuideActivity.start(this);
      setResult(RESULT_OK);
      finish();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 2290 carries "code" and starts phone signup; 2 is the code passed to InputImageCodeActivity
    // and returns "id" and "code"; an OK result under 2270 just closes this screen.
    switch (requestCode) {
      case 2290:
        if (resultCode == RESULT_OK && data != null) {
          String code = data.getStringExtra("code");
          // registerButton is passed as the action view, the same as for the other signup
          // requests.
          registerWithPhone(registerButton, code);
        }
        break;
      case 2:
        if (resultCode == RESULT_OK) {
          String id = data.getStringExtra("id");
          String code = data.getStringExtra("code");
          registerWithImageCode(id, code);
        }
        break;
      case 2270:
        if (resultCode == RESULT_OK) {
          finish();
        }
        break;
    }
  }

  /**
   * Started for result with request code 2280, so handleRegisterResult and the look-around link
   * can report RESULT_OK.
   */
  public static void start(Activity activity, boolean isFromMainPage) {
    Intent intent = new Intent(activity, RegisterActivity.class);
    intent.putExtra("extra_from_main", isFromMainPage);
    activity.startActivityForResult(intent, 2280);
    Analytics.trackEvent(activity, "view_signup_page");
  }

  /**
   * Started without asking for a result, so the setResult calls in this class have no caller to
   * receive them.
   */
  public static void startFromSplash(Activity activity) {
    Intent intent = new Intent(activity, RegisterActivity.class);
    intent.putExtra("extra_from_splash_screen", true);
    activity.startActivity(intent);
  }

  /**
   * Missing extras give null strings and false flags, the values the field initializers already
   * hold.
   */
  private void initFromIntent() {
    Intent intent = getIntent();
    initialPhone = intent.getStringExtra("extra_phone_number");
    initialPassword = intent.getStringExtra("extra_password");
    fromLogin = intent.getBooleanExtra("extra_from_login", false);
    fromMain = intent.getBooleanExtra("extra_from_main", false);
    fromSplash = intent.getBooleanExtra("extra_from_splash_screen", false);
  }

  /**
   * fromLogin is set only when the caller is a LoginActivity, which keeps the go-login link
   * visible and makes it go back.
   */
  public static void startWithPhone(Activity activity, String phoneNumber, String password) {
    Intent intent = new Intent(activity, RegisterActivity.class);
    intent.putExtra("extra_phone_number", phoneNumber);
    intent.putExtra("extra_password", password);
    if (activity instanceof LoginActivity) {
      intent.putExtra("extra_from_login", true);
    }
    activity.startActivityForResult(intent, 2280);
    Analytics.trackEvent(activity, "view_signup_page");
  }

  /**
   * getString throws on a missing key; keys added before the failing one stay in the map, and the
   * exception is only logged.
   */
  private void putGeeTestParams(Map<String, String> postParams, JSONObject response) {
    try {
      postParams.put("captcha[validation][challenge]", response.getString("geetest_challenge"));
      postParams.put("captcha[validation][validate]", response.getString("geetest_validate"));
      postParams.put("captcha[validation][seccode]", response.getString("geetest_seccode"));
    } catch (JSONException e) {
      LogUtils.log(TAG, KeyboardUtils.getStackTraceString(e));
    }
  }

  /**
   * The button is enabled only when all three fields are non-empty before trimming. For example, a
   * nickname of two spaces enables it but is sent as "".
   */
  TextWatcher textWatcher = new TextWatcher() {
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    public void afterTextChanged(Editable s) {
      registerButton.setEnabled(!TextUtils.isEmpty(nickNameEdit.getText())
          && !TextUtils.isEmpty(emailEdit.getText()) && !TextUtils.isEmpty(passwordEdit.getText()));
    }
  };

  /**
   * Safe to call repeatedly; a dialog that is already showing is left alone.
   */
  private void showProgress() {
    if (progressDialog != null && !progressDialog.isShowing()) {
      progressDialog.show();
    }
  }

  /**
   * Calling this without a visible dialog does nothing, which lets the response and finish
   * callbacks both call it.
   */
  private void hideProgress() {
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }
  }

  /**
   * Same email checks and parameters as registerWithGeeTest, but the captcha is proven by the
   * typed code instead of the three GeeTest values.
   */
  private void registerWithImageCode(String id, String code) {
    final View actionView = registerButton;
    final String nickname = nickNameEdit.getText().toString().trim();
    final String password = passwordEdit.getText().toString().trim();
    final String email = emailEdit.getText().toString().trim();
    if (!KeyboardUtils.isValidEmail(email)) {
      if (!KeyboardUtils.validateEmail(email, this)) {
        return;
      }
    }

    showProgress();
    final String url = ApiUrls.getEmailSignupUrl();
    final String captchaId = id;
    JsonRequest r = new JsonRequest(Method.POST, url, actionView, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        LogUtils.log(TAG, "register response " + response);
        Analytics.trackSignupMethod(RegisterActivity.this, "邮箱");
        TrackingUtils.trackRegister(RegisterActivity.this, "邮箱");
        UserRB user = JsonUtils.fromJson(response, url, UserRB.class);
        handleRegisterResult(user);
      }
    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError arg0) {
        ToastUtils.show(RegisterActivity.this, "验证错误，请重试。", 1);
      }

    }) {
      @Override
      protected Map<String, String> getParams() throws AuthFailureError {
        Map<String, String> postParams = new HashMap<>();
        postParams.put("email", email);
        postParams.put("password", password);
        postParams.put("nickname", nickname);
        postParams.put("captcha[id]", captchaId);
        postParams.put("captcha[validation][code]", code);
        postParams.put("app[name]", JSMainApplication.getAppName());
        postParams.put("app[version]", JSMainApplication.getAppVersionCode() + "");
        postParams.put("device[os]", "android");
        postParams.put("device[os_version]", android.os.Build.VERSION.SDK_INT + "");
        postParams.put("device[guid]", DeviceUtils.getDeviceGuid(JSMainApplication.getAppContext()));
        postParams.put("device[brand]", android.os.Build.BRAND);
        postParams.put("device[model]", android.os.Build.MODEL);
        postParams.put("device[resolution_width]", JSMainApplication.screenWidth + "");
        postParams.put("device[resolution_height]", JSMainApplication.screenHeight + "");
        postParams.put("device[cpu_arch]", android.os.Build.CPU_ABI);
        LogUtils.log(RegisterActivity.this, "post_params = " + postParams.keySet());
        return postParams;
      }
    };
    r.setOnFinishListener(new JsonRequest.OnFinishListener() {
      @Override
      public void onRequestFinished(boolean isSuccess) {
        hideProgress();
      }
    });
    r.setTag(hashCode());
    requestQueue.add(r);
    requestQueue.start();
  }

  /**
   * Posts to a fallback URL built from the captcha id and always opens the image-code screen,
   * without checking isGeeTest().
   */
  private void requestFallbackCaptcha(String id) {
    showProgress();

    String url = ApiUrls.getCaptchaFallbackUrl(id);
    JsonRequest r = new JsonRequest(Method.POST, url, new Response.Listener<String>() {

      @Override
      public void onResponse(String response) {
        hideProgress();
        try {
          Gson gson = new Gson();
          GeeTestCaptchaEntity geeTestData = gson.fromJson(response, GeeTestCaptchaEntity.class);
          InputImageCodeActivity.start(RegisterActivity.this, 2, geeTestData.id,
              geeTestData.data.url);
        } catch (Exception e) {
          if (LogUtils.isDebug()) LogUtils.log(TAG, "fallbackAPI error " + KeyboardUtils.getStackTraceString(e));
        }
      }

    }, new Response.ErrorListener() {

      @Override
      public void onErrorResponse(VolleyError error) {
        // The error may carry no network response; anything thrown while logging it is swallowed,
        // so the toast below is still shown.
        try {
          LogUtils.log(TAG, "error " + new String(error.networkResponse.data) + ", code "
              + error.networkResponse.statusCode);
        } catch (Exception e) {}
        ToastUtils.show(RegisterActivity.this, "获取验证数据发生错误,请重试", 1);
      }

    });
    r.setOnFinishListener(new JsonRequest.OnFinishListener() {

      @Override
      public void onRequestFinished(boolean isSuccess) {
        hideProgress();
      }
    });
    // Same tag as the other requests, so this one belongs to the same group.
    r.setTag(hashCode());
    requestQueue.add(r);
    requestQueue.start();
  }
}
