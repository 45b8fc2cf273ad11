/*
 * Shows the signed-in user's avatar, nickname, homepage, intro, phone number and linked social
 * accounts on an account settings screen, and lets the user edit, bind or unbind each of them.
 * Clicks go through onMyClick into dialogs, other screens or third-party sign-in flows. Their
 * answers come back through onActivityResult, SDK listeners or onWechatAuthCode, and are then sent
 * to the server with UserApi, ApiClient or Volley requests. Most successful changes edit the
 * shared user object in place, often save it with UserDao, redraw the matching row and call
 * setResult(RESULT_OK) so the caller can tell something changed. Two spinners exist:
 * progressDialog serves most flows and bindProgressDialog serves the ShareSDK platforms.
 */
package com.sybevik.jianshu.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;

import com.a.a.i_2;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.account.InputPhoneActivity;
import com.sybevik.jianshu.account.SelectResetPSActivity;
import com.sybevik.jianshu.api.PagedApi;
import com.sybevik.jianshu.api.UserApi;
import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.auth.AuthUtils;
import com.sybevik.jianshu.auth.GoogleAuthHelper;
import com.sybevik.jianshu.bus.EventCenter;
import com.sybevik.jianshu.bus.events.AvatarUpdateEvent;
import com.sybevik.jianshu.common.core.bus.EventBus;
import com.sybevik.jianshu.common.listener.UserChangeListener;
import com.sybevik.jianshu.common.util.DimenUtil;
import com.sybevik.jianshu.db.dao.UserDao;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.net.ApiErrorListener;
import com.sybevik.jianshu.net.ApiRequest;
import com.sybevik.jianshu.presenter.AvatarUploader;
import com.sybevik.jianshu.ui.articledetail.ArticleDetailActivity;
import com.sybevik.jianshu.ui.imagepicker.ImagePickerActivity;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.ImageLoader;
import com.sybevik.jianshu.util.JsonUtil;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ShareHelper;
import com.sybevik.jianshu.util.StringUtils;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.view.ViewHelper;
import com.sybevik.jianshu.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.obrovan.haruki.R;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import haruki.jianshu.com.lib_share.wechat.WechatHelper;
import haruki.jianshu.com.lib_share.weibo.WeiboAuthUtils;
import haruki.jianshu.com.lib_share.weibo.WeiboShareHelper2;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The instance is handed to the UserChangeListener created in onCreate, and that listener is
 * registered on the EventBus. onWechatAuthCode, the method this interface requires, is where a
 * WeChat bind continues.
 */
public class AccountSettingActivity extends BaseActivity2
        implements UserChangeListener.WechatAuthListener {

    private RoundedImageView avatarView;
    private TextView nickNameView;
    private TextView homepageView;
    private TextView profileView;
    private ImageView avatarGifView;

    /**
     * The enabled state of each social and phone icon doubles as its bound flag. refreshAccesses,
     * refreshPhoneState and updateSocialState set it, and onMyClick reads it to choose between
     * bind and unbind.
     */
    private ImageView weiboIconView;//微博
    private ImageView phoneIconView;//手机
    private ImageView wechatIconView;//微信
    private ImageView qqIconView;//QQ
    private ImageView doubanIconView;//豆瓣
    private ImageView googlePlusIconView;

    private TextView weiboStateView;
    private TextView qqStateView;
    private TextView doubanStateView;
    private TextView phoneStateView;
    private TextView wechatStateView;
    private TextView googlePlusStateView;

    private EditText homepageInput;
    private EditText nicknameInput;

    /**
     * These listener objects are created once in initViews and reused for every bind or unbind
     * request, so results from any Weibo, WeChat or QQ flow land in the same handlers.
     */
    private UnbindCallback unbindCallback;
    private BindCallback bindCallback;
    private QqAuthListener qqAuthListener;
    private Tencent tencent;

    /**
     * Kept in a field so onActivityResult can forward results to the Weibo SSO flow started in
     * startWeiboAuth. It stays null until the first Weibo bind attempt.
     */
    private SsoHandler ssoHandler;
    private MyProgressDialog progressDialog;
    private ShareHelper shareHelper;

    /**
     * Set from the picked image's URI path in onActivityResult, then read again in onAvatarUpdated
     * to redraw the avatar and to announce the change.
     */
    private String avatarPath;//头像本地路径
    private String profileText = "";

    /**
     * The current user, taken from the application once in onCreate. The bind, unbind, phone and
     * homepage flows edit its fields and its accesses list in place, and UserDao.save persists it
     * after several of them.
     */
    private UserRB user;
    private UserChangeListener userChangeListener;


    /**
     * Upper bound for the nickname input filter. The lower bound of 2 characters is checked
     * separately when the dialog is confirmed.
     */
    private int maxNicknameLength = 15;
    /**
     * Pixel size computed in onCreate. It is used as both width and height when the avatar is
     * redrawn after a successful upload.
     */
    private int avatarSize = 0;
    private AvatarUploader avatarUploader;
    /**
     * Poll counter for waitForAvatarFile. It is reset to 1 whenever polling ends, whether by an
     * upload or by giving up.
     */
    private int uploadRetryCount = 1;
    /**
     * Main-thread handler used for the delayed showProgress after an image is picked.
     * waitForAvatarFile uses its own local handler instead of this one.
     */
    private Handler handler = new Handler();

    /**
     * Starts the screen for a result with request code 2250, so the caller can see the RESULT_OK
     * that the change flows set.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, AccountSettingActivity.class);
        activity.startActivityForResult(intent, 2250);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The user must be loaded before initViews, because initViews fills the rows from it and
        // reads user.accesses.
        user = JSMainApplication.getInstance().getCurrentUser();
        avatarUploader = new AvatarUploader(this);
        setContentLayout(R.layout.activity_account_setting);
        initViews();

        userChangeListener = new UserChangeListener(this);
        // Registered here and unregistered in onDestroy, so events reach this screen only during
        // its lifetime.
        EventBus.getInstance().register(userChangeListener);

        avatarSize = DimenUtil.toPx(this, 67);
    }

    @Override
    protected void onDestroy() {
        EventBus.getInstance().unregister(userChangeListener);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        super.initViews();
        // This single dialog is shared by showProgress, hideProgress and the nickname and avatar
        // callbacks.
        progressDialog = new MyProgressDialog(this, false);
        avatarView = (RoundedImageView) findViewById(R.id.img_user_avatar);
        avatarGifView = (ImageView) findViewById(R.id.img_avatar_gif);

        nickNameView = (TextView) findViewById(R.id.text_nick_name);
        homepageView = (TextView) findViewById(R.id.text_homepage);
        profileView = (TextView) findViewById(R.id.text_user_profile);

        // Homepage and intro keep the layout's default text when the stored value is empty.
        if (user != null) {
            nickNameView.setText(user.getNickname());
            if (!TextUtils.isEmpty(user.homepage)) {
                homepageView.setText(user.homepage);
            }
            if (!TextUtils.isEmpty(user.intro)) {
                profileView.setText(user.intro);

            }
            loadAvatar(user.avatar);
        }


        LogUtil.logUser(user);

        //第三方登陆
        weiboIconView = (ImageView) findViewById(R.id.img_icon_weibo);
        qqIconView = (ImageView) findViewById(R.id.img_icon_qq);
        doubanIconView = (ImageView) findViewById(R.id.img_icon_douban);
        phoneIconView = (ImageView) findViewById(R.id.img_icon_phone);
        wechatIconView = (ImageView) findViewById(R.id.img_icon_wechat);
        googlePlusIconView = (ImageView) findViewById(R.id.img_icon_google_plus);

        weiboStateView = (TextView) findViewById(R.id.text_state_weibo);
        qqStateView = (TextView) findViewById(R.id.text_state_qq);
        doubanStateView = (TextView) findViewById(R.id.text_state_douban);
        phoneStateView = (TextView) findViewById(R.id.text_state_phone);
        wechatStateView = (TextView) findViewById(R.id.text_state_wechat);
        googlePlusStateView = (TextView) findViewById(R.id.text_state_google_plus);

        // The starting look of the social rows and the phone row comes from the user loaded in
        // onCreate. The callback objects are created after this.
        refreshAccesses(user.accesses);
        refreshPhoneState();
        unbindCallback = new UnbindCallback();
        bindCallback = new BindCallback();
        qqAuthListener = new QqAuthListener();
    }

    /**
     * Resets all five social rows to the unbound look (disabled icon, alpha 0.65, unbound text),
     * then turns on each row whose provider appears in accesses. Providers are matched against
     * UserRB.providers by index: 0 Weibo, 1 QQ, 2 Douban, 3 Google+ and 4 WeChat. A null list
     * leaves every row unbound. The phone row is handled separately by refreshPhoneState.
     */
    private void refreshAccesses(List<UserRB.Accesses> accesses) {
        weiboIconView.setEnabled(false);
        weiboStateView.setText(R.string.wei_bang_ding);
        weiboIconView.setAlpha(0.65f);
        qqIconView.setEnabled(false);
        qqStateView.setText(R.string.wei_bang_ding);
        qqIconView.setAlpha(0.65f);
        doubanIconView.setEnabled(false);
        doubanStateView.setText(R.string.wei_bang_ding);
        doubanIconView.setAlpha(0.65f);
        wechatIconView.setEnabled(false);
        wechatStateView.setText(R.string.wei_bang_ding);
        wechatIconView.setAlpha(0.65f);
        googlePlusIconView.setEnabled(false);
        googlePlusStateView.setText(R.string.wei_bang_ding);
        googlePlusIconView.setAlpha(0.65f);
        if (accesses == null)
            return;
        for (UserRB.Accesses access:accesses) {
            if (access == null)
                return;
            if (access.provider.equals(UserRB.providers[0])) {
                weiboIconView.setEnabled(true);
                weiboIconView.setAlpha(1f);
                // The label prefers username and falls back to name. QQ shows a fixed "bound"
                // string instead.
                weiboStateView.setText(access.username == null ? access.name : access.username);
            } else if (access.provider.equals(UserRB.providers[1])) {
                qqIconView.setEnabled(true);
                qqIconView.setAlpha(1f);
                qqStateView.setText(getString(R.string.has_binded));
            } else if (access.provider.equals(UserRB.providers[2])) {
                doubanIconView.setEnabled(true);
                doubanIconView.setAlpha(1f);
                doubanStateView.setText(access.username == null ? access.name : access.username);
            } else if (access.provider.equals(UserRB.providers[3])) {
                googlePlusIconView.setEnabled(true);
                googlePlusIconView.setAlpha(1f);
                googlePlusStateView.setText(access.username == null ? access.name : access.username);
            } else if (access.provider.equals(UserRB.providers[4])) {
                wechatIconView.setEnabled(true);
                wechatIconView.setAlpha(1f);
                wechatStateView.setText(access.username == null ? access.name : access.username);
            }
        }
    }

    /**
     * A null mobile_number means no phone is bound. Otherwise the number is shown with part of it
     * masked by maskPhone.
     */
    private void refreshPhoneState() {
        if (user.mobile_number == null) {
            phoneIconView.setEnabled(false);
            phoneStateView.setText(R.string.wei_bang_ding);
        } else {
            phoneIconView.setEnabled(true);
            phoneStateView.setText(maskPhone(user.mobile_number));
        }
    }

    /**
     * Dispatches clicks on the rows by view id. Weibo, WeChat and QQ show the shared spinner first
     * and rely on their dialogs, callbacks or onResume to hide it. Douban and Google+ go through
     * ShareSDK and bindProgressDialog instead.
     */
    @Override
    public void onMyClick(View view) {
        switch (view.getId()) {
            case R.id.item_modify_avatar:
                if (user != null) {
                    Analytics.trackEvent(this, "set_avatar");
                    // Request code 100 is the value onActivityResult checks to receive the picked
                    // image.
                    ImagePickerActivity.start(this, 100, false);
                }
                break;
            case R.id.item_modify_nickname:
                if (user != null) {
                    Analytics.trackEvent(this, "set_nickname");
                    // The dialog is set up in two steps. DialogViewCallback fills in the input,
                    // and DialogCallback replaces the positive button's click listener once the
                    // dialog is shown. That way an invalid nickname leaves the dialog open instead
                    // of closing it with the default button behaviour.
                    ConfirmDialog.show(this,
                            getString(R.string.update_nickname),
                            R.layout.dialog_edit,
                            getString(R.string.que_ding),
                            getString(R.string.qu_xiao),
                            new ConfirmDialog.DialogViewCallback() {
                                @Override
                                public void onViewCreated(View view) {
                                    nicknameInput = ((EditText) view.findViewById(R.id.et_dialog));
                                    nicknameInput.setText(nickNameView.getText().toString());
                                    nicknameInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                                    // Caps typing at maxNicknameLength (15), then moves the caret
                                    // to the end of the prefilled current nickname.
                                    nicknameInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxNicknameLength)});
                                    nicknameInput.setHint(getString(R.string.nickname_hint));
                                    nicknameInput.setSelection(nicknameInput.getText().length());
                                }

                            }, new ConfirmDialog.DialogCallback() {
                                @Override
                                public void onShow(final AlertDialog dialog) {
                                    Button okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    okBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view1) {
                                            String nickName = nicknameInput.getText().toString();
                                            // Rejects names shorter than 2 characters, then
                                            // anything KeyboardUtils.isValidNickname refuses. Only
                                            // a name that passes both checks is sent, and only
                                            // then does the dialog close.
                                            if (nickName.length() < 2)
                                                ToastUtil.show(AccountSettingActivity.this, getString(R.string.nickname_too_short));
                                            else if (!KeyboardUtils.isValidNickname(nickName)) {
                                                ToastUtil.show(AccountSettingActivity.this, getString(R.string.nickname_illegal));
                                            } else {
                                                // The nickname is sent through the same
                                                // AvatarUploader used for image files, via its
                                                // String overload.
                                                avatarUploader.upload(nicknameInput.getText().toString());
                                                dialog.dismiss();
                                            }

                                        }
                                    });
                                }
                            }, new ConfirmDialog.OnCancelListener() {
                                @Override
                                public void onCancel() {
                                }
                            });
                }
                break;
            case R.id.item_modify_homepage:
                if (user != null) {
                    ConfirmDialog.show(this,
                            getString(R.string.modify_homepage),
                            R.layout.dialog_edit,
                            getString(R.string.que_ding),
                            getString(R.string.qu_xiao),
                            new ConfirmDialog.DialogViewCallback() {
                                @Override
                                public void onViewCreated(View view) {

                                    // Plain text input, prefilled with the current homepage so an
                                    // edit starts from the existing value.
                                    homepageInput = ((EditText) view.findViewById(R.id.et_dialog));
                                    homepageInput.setInputType(InputType.TYPE_CLASS_TEXT);
                                    homepageInput.setText(homepageView.getText().toString());
                                    homepageInput.setHint("http://example.com");
                                    homepageInput.setSelection(homepageInput.getText().length());
                                }

                            }, new ConfirmDialog.DialogCallback() {
                                @Override
                                public void onShow(final AlertDialog dialog) {
                                    Button okBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    okBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view1) {
                                            String homepage = homepageInput.getText().toString();
                                            LogUtil.debug(this, "homepage = " + homepage);
                                            // A blank entry is sent as an empty string, which
                                            // clears the homepage. Non-blank text must match
                                            // Patterns.WEB_URL. On a mismatch the code returns
                                            // before dismiss, so the dialog stays open for
                                            // correction.
                                            if (StringUtils.isBlank(homepage)) {
                                                homepage = "";
                                            } else if (!Patterns.WEB_URL.matcher(homepage).matches()) {
                                                ToastUtil.show(AccountSettingActivity.this, "个人主页,格式无效", -1);
                                                return;
                                            }
                                            updateHomepage(homepage);
                                            dialog.dismiss();
                                        }
                                    });
                                }
                            }, new ConfirmDialog.OnCancelListener() {
                                @Override
                                public void onCancel() {
                                }
                            });

                    Analytics.trackEvent(this, "set_homepage");
                }

                break;
            case R.id.item_modify_user_profile:
                if (user != null) {
                    SetProfileActivity.start(this);
                    Analytics.trackEvent(this, "set_description");
                }
                break;
            case R.id.item_phone:
                // When a number is already bound, the user must confirm before InputPhoneActivity
                // opens. When none is bound, it opens directly with the bind title. The new number
                // is read back in onActivityResult as the phone_number extra under request code
                // 2320.
                if (phoneIconView.isEnabled()) {
                    ConfirmDialog.show(this,
                            getString(R.string.ti_shi),
                            getString(R.string.whether_change_tel),
                            getString(R.string.que_ding),
                            getString(R.string.qu_xiao),
                            new ConfirmDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    InputPhoneActivity.start(AccountSettingActivity.this,
                                            null,
                                            getString(R.string.update_phone_number),
                                            false, true);
                                }
                            }, new ConfirmDialog.OnCancelListener() {
                                @Override
                                public void onCancel() {

                                }
                            });
                } else {
                    InputPhoneActivity.start(AccountSettingActivity.this,
                            null,
                            getString(R.string.bind_phone_number),
                            false,
                            true);
                }
                Analytics.trackEvent(this, "bind", "手机");

                break;

            case R.id.item_social_weibo:
                // The spinner is shown before the install check, so each exit below that starts no
                // further flow calls hideProgress itself.
                showProgress();
                if (!WeiboShareHelper2.getInstance().isInstalled(this)) {
                    ToastUtil.show(this, R.string.weibo_not_installed, 0);
                    hideProgress();
                    break;
                }
                if (weiboIconView.isEnabled()) {
                    Analytics.trackEvent(this, "unbind", "微博");
                    // Unbinding needs the server-side access id. Without one, the confirmation is
                    // skipped and the spinner is dropped.
                    String id = getAccessId("weibo");
                    if (!TextUtils.isEmpty(id)) {
                        confirmUnbind("weibo");
                    } else {
                        hideProgress();
                    }
                } else {
                    Analytics.trackEvent(this, "bind", "微博");
                    startWeiboAuth();
                }
                break;
            case R.id.item_social_wechat:
                showProgress();
                if (wechatIconView.isEnabled()) {
                    Analytics.trackEvent(this, "unbind", "微信");
                    // WeChat and QQ skip the access-id check done for Weibo. confirmUnbind looks
                    // the id up itself once the user confirms.
                    confirmUnbind("wechat");
                } else {
                    Analytics.trackEvent(this, "bind", "微信");
                    // No listener is passed here. The bind request itself is sent from
                    // onWechatAuthCode.
                    WechatHelper.INTANCE.startAuth(this, null);

                }

                break;
            case R.id.item_social_qq:
                showProgress();
                if (qqIconView.isEnabled()) {
                    Analytics.trackEvent(this, "unbind", "QQ");
                    confirmUnbind("qq_connect");
                } else {
                    Analytics.trackEvent(this, "bind", "QQ");
                    startQqAuth();
                }

                break;
            case R.id.item_social_douban:
                if (doubanIconView.isEnabled()) {
                    // Douban and Google+ use ShareSDK Platform objects. Their flows manage
                    // bindProgressDialog rather than the shared spinner.
                    confirmUnbindPlatform(ShareSDK.getPlatform((Douban.NAME)));
                    Analytics.trackEvent(this, "unbind", "豆瓣");
                } else {
                    bindPlatform(ShareSDK.getPlatform((Douban.NAME)));
                    Analytics.trackEvent(this, "bind", "豆瓣");
                }
                break;
            case R.id.item_social_google_plus:
                if (googlePlusIconView.isEnabled()) {
                    confirmUnbindPlatform(ShareSDK.getPlatform(GooglePlus.NAME));
                    Analytics.trackEvent(this, "unbind", "G+");

                } else {
                    bindPlatform(ShareSDK.getPlatform(GooglePlus.NAME));
                    Analytics.trackEvent(this, "bind", "G+");

                }
                break;
            case R.id.item_social_is_show:

                VisiableSocialAccountActivity.start(this);
                Analytics.trackEvent(this, "show_sns_on_homepage");
                break;
            case R.id.item_social_failed_hint:
                // Opens the article detail screen with a fixed article identifier.
                ArticleDetailActivity.start(this, "1dbabe384ae2", null);
                break;
            case R.id.item_reset_password:
                resetPassword(view);
                Analytics.trackEvent(this, "reset_password");
                break;
        }
    }

    /**
     * Asks for confirmation before unbinding provider, which is a server provider name such as
     * weibo, wechat or qq_connect. On confirm, the access id is looked up at that moment and sent
     * with UnbindCallback. Both cancel and dismiss hide the spinner shown by onMyClick.
     */
    private void confirmUnbind(String provider) {
        ConfirmDialog.show(AccountSettingActivity.this,
                getString(R.string.ti_shi),
                getString(R.string.unbind_social_account),
                getString(R.string.que_ding),
                getString(R.string.qu_xiao),
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        UserApi.unbindAccount(
                                getAccessId(provider),
                                provider, unbindCallback);
                    }
                }, new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        hideProgress();
                    }
                }, new ConfirmDialog.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        hideProgress();
                    }
                });
    }

    /**
     * Clears any spinner still showing when the screen returns to the front, for example after
     * coming back from a sign-in app.
     */
    @Override
    protected void onResume() {
        super.onResume();
        hideProgress();
    }

    /**
     * Both helpers check isShowing, so repeated calls do nothing extra, and a hide without a
     * matching show has no effect.
     */
    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * 该方法用于获取accesses数组中对应社交平台的id
     * 解绑时requeset请求体要提供用的
     */
    public String getAccessId(String provider) {
        // Returns the id of the first access with a matching provider, as text, or null when the
        // list is null or holds no such provider. For example, an access with id 42 and provider
        // weibo yields "42".
        String id = null;
        if (user.accesses != null) {
            for (UserRB.Accesses access:user.accesses) {
                if (access.provider.equals(provider)) {
                    id = String.valueOf(access.id);
                    break;
                }
            }
        }
        return id;
    }

    /**
     * Builds Weibo AuthInfo from the app key, redirect URL and requested scope list, then starts
     * client SSO. The handler is kept so onActivityResult can pass results back, and
     * WeiboAuthCallback receives the outcome.
     */
    private void startWeiboAuth() {
        AuthInfo authInfo = new AuthInfo(this,
                "YOUR_WEIBO_APP_KEY",
                "http://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(this, authInfo);
        ssoHandler.authorizeClientSso(new WeiboAuthCallback());
    }

    /**
     * The literal wechat_cancel marks a cancelled auth and only hides the spinner. Any other value
     * is treated as the auth code and sent as the fifth argument of bindAccount, the slot where
     * the Weibo and QQ flows pass null.
     */
    @Override
    public void onWechatAuthCode(String code) {
        if (code.equalsIgnoreCase("wechat_cancel")) {
            hideProgress();
        } else {
            UserApi.bindAccount("wechat", null, null, null, code, bindCallback);
        }
    }

    /**
     * Expects a body shaped like {"error":[{"message":...}]} and returns the first message. A body
     * that is not JSON, or that lacks this shape, is caught and yields null. The bind and unbind
     * callbacks treat null as a cue to show their generic error text.
     */
    private String parseErrorMessage(String string) {
        JSONObject object;
        String msg = null;
        try {
            object = (JSONObject) new JSONObject(string).getJSONArray("error").get(0);
            Log.e("error_msg : ", "..." + object.getString("message"));
            msg = object.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();

        }
        return msg;
    }

    /**
     * Updates one row after a bind or unbind result. isBinded becomes the icon's enabled (bound)
     * state and name becomes the label, except for QQ, which shows a fixed bound or unbound
     * string. Only weibo, wechat and qq_connect are handled; any other provider leaves the screen
     * as it is.
     */
    private void updateSocialState(String provider, String name, boolean isBinded) {
        if (provider.equalsIgnoreCase("weibo")) {
            weiboIconView.setEnabled(isBinded);
            weiboIconView.setAlpha(1f);
            weiboStateView.setText(name);
        } else if (provider.equalsIgnoreCase("wechat")) {
            wechatIconView.setEnabled(isBinded);
            wechatIconView.setAlpha(1f);
            wechatStateView.setText(name);
        } else if (provider.equalsIgnoreCase("qq_connect")) {
            qqIconView.setEnabled(isBinded);
            qqIconView.setAlpha(1f);
            if (isBinded) {
                qqStateView.setText(getString(R.string.has_binded));
            } else {
                qqStateView.setText(getString(R.string.wei_bang_ding));
            }
        }
    }

    /**
     * Adapts PagedApi.ResultListener for unbinds. onSuccess expects the provider name as a String
     * and onError expects a VolleyError; each cast would throw ClassCastException on any other
     * type.
     */
    private class UnbindCallback implements PagedApi.ResultListener {
        @Override
        public void onError(Object object) {
            onUnbindError((VolleyError) object);
        }

        @Override
        public void onSuccess(Object object) {
            onUnbindSuccess((String) object);
        }

        /**
         * After the server unbind, also signs the matching SDK out: Weibo through WeiboAuthUtils,
         * and QQ through a Tencent instance created if none exists yet. It then drops the local
         * access with isPlatform false, since provider is already a server name, and resets the
         * row to unbound.
         */
        public void onUnbindSuccess(String provider) {
            hideProgress();
            if (provider.equalsIgnoreCase("weibo")) {
                WeiboAuthUtils.logout(AccountSettingActivity.this);
            } else if (provider.equalsIgnoreCase("qq_connect")) {
                if (tencent == null) {
                    tencent = Tencent.createInstance("YOUR_QQ_APP_ID", AccountSettingActivity.this);
                }
                tencent.logout(AccountSettingActivity.this);
            }
            removeAccess(provider, false);
            updateSocialState(provider, getResources().getString(R.string.wei_bang_ding), false);
            ToastUtil.show(AccountSettingActivity.this, getString(R.string.unbind_success), 0);
        }

        public void onUnbindError(VolleyError error) {
            hideProgress();
            // Prefers the server's own message from the error body. With no response, or no
            // message that can be parsed, it falls back to the generic bind_social_error text.
            if (error.networkResponse != null) {
                String message = parseErrorMessage(new String(error.networkResponse.data));
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.show(AccountSettingActivity.this, message, 0);
                    return;
                }
            }
            ToastUtil.show(AccountSettingActivity.this, R.string.bind_social_error, 0);
        }
    }

    /**
     * Handles bind results for Weibo, WeChat and QQ. The server result is parsed into an Accesses
     * entry. Any older entry for the same provider is removed before the new one is added, so a
     * rebind does not leave a duplicate. The user is then saved and the row is updated with the
     * returned name.
     */
    private class BindCallback implements PagedApi.BindResultListener {
        @Override
        public void onSuccess(String result, String provider) {
            if (!TextUtils.isEmpty(result)) {
                UserRB.Accesses access = JsonUtil.fromJson(result, null, UserRB.Accesses.class);
                if (access != null) {
                    hideProgress();
                    removeAccess(provider, false);
                    user.accesses.add(access);
                    UserDao.save(user, true);
                    updateSocialState(provider, access.name, true);
                    setResult(RESULT_OK);
                    ToastUtil.show(AccountSettingActivity.this, R.string.bind_social_success, 0);
                }
            }
        }


        @Override
        public void onError(VolleyError error) {
            hideProgress();
            if (error.networkResponse != null) {
                String message = parseErrorMessage(new String(error.networkResponse.data));
                if (!TextUtils.isEmpty(message)) {
                    ToastUtil.show(AccountSettingActivity.this,
                            parseErrorMessage(new String(error.networkResponse.data)),
                            0);
                    return;
                }
            }
            ToastUtil.show(AccountSettingActivity.this, R.string.bind_social_error, 0);
        }
    }

    /**
     * 微博授权回调接口。
     */
    private class WeiboAuthCallback implements WeiboAuthListener {

        /**
         * Only a parsed token with a valid session is saved and sent. The bind carries the uid,
         * the token and the expiry time, turned into text by concatenation with an empty string.
         */
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken != null && accessToken.isSessionValid()) {
                WeiboAuthUtils.saveToken(getApplicationContext(), accessToken);
                UserApi.bindAccount("weibo",
                        accessToken.getUid(),
                        accessToken.getToken(),
                        accessToken.getExpiresTime() + "",
                        null,
                        bindCallback);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(AccountSettingActivity.this,
                    R.string.auth_error, Toast.LENGTH_SHORT).show();
        }


        @Override
        public void onCancel() {
            hideProgress();
            Toast.makeText(AccountSettingActivity.this,
                    R.string.auth_cancle, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Receives the QQ login result, cast to a JSONObject that must hold access_token and openid.
     * getString throws JSONException when either key is missing; the exception is caught and
     * logged, so no bind is sent in that case.
     */
    private class QqAuthListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            hideProgress();
            if (response != null) {
                JSONObject json = (JSONObject) response;
                try {
                    String token = json.getString("access_token");
                    //此处，json是解析后的Json数据
                    String openID = json.getString("openid");
                    if ((token ==null)||(openID==null)){
                        ToastUtil.show(AccountSettingActivity.this,R.string.load_error,0);
                    }
                    UserApi.bindAccount("qq_connect",
                            openID,
                            token,
                            null,
                            null,
                            bindCallback);
                    // The local qq_connect entry is removed as soon as the request is queued.
                    // BindCallback adds the server's new entry when the bind succeeds.
                    removeAccess("qq_connect", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            hideProgress();
        }

        @Override
        public void onCancel() {
            hideProgress();
        }
    }

    /**
     * Creates a fresh Tencent instance on every call and starts a get_user_info login only when
     * its session is not already valid. Results reach qqAuthListener either directly or through
     * the Tencent calls in onActivityResult.
     */
    private void startQqAuth() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        if (!tencent.isSessionValid()) {
            tencent.login(this, "get_user_info", qqAuthListener);
        }
    }

    /**
     * Asks the server whether the account signs in only through social accounts, read from the
     * only_access flag. If it does, a toast says reset is not offered; otherwise
     * SelectResetPSActivity opens. A JSON error leaves the screen unchanged. ViewHelper is
     * attached to the clicked row for the request and detached in onFinished.
     */
    private void resetPassword(View view) {
        final ViewHelper helper = new ViewHelper();
        helper.attach(view, this);

        String url = ApiUrls.getResetPasswordCheckUrl();
        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                boolean isSocial = false;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    isSocial = jsonObject.getBoolean("only_access");
                    if (isSocial) {
                        ToastUtil.show(AccountSettingActivity.this, "社交账号登录用户没有重置密码功能", -1);
                    } else {
                        SelectResetPSActivity.start(AccountSettingActivity.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };

        ApiRequest request = new ApiRequest(Request.Method.GET,
                url,
                listener,
                new ApiErrorListener());
        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onFinished(boolean success) {
                helper.detach();
            }
        });

        // Tagging with the activity's hashCode groups this screen's requests under one tag in the
        // shared Volley queue. The unbind and bind requests below are tagged the same way.
        request.setTag(this.hashCode());
        RequestQueue queue = VolleyHelper.getRequestQueue(this);
        queue.add(request);
        queue.start();
    }

    /**
     * Dialog for the ShareSDK bind and unbind flows. bindPlatform creates a new one on each call,
     * while unbindPlatform reuses the last one when it exists.
     */
    private MyProgressDialog bindProgressDialog = null;

    /**
     * Shows bindProgressDialog and authorizes with the platform through a ShareHelper created on
     * first use. On success, the returned params go to bindSocialAccount, whose request callback
     * dismisses the dialog. On error the dialog closes here, and only the error string onCancel
     * produces the cancel toast.
     */
    private void bindPlatform(final Platform platform) {
        bindProgressDialog = new MyProgressDialog(this, false);
        bindProgressDialog.show();

        if (shareHelper == null) {
            shareHelper = new ShareHelper();
        }

        shareHelper.authorize(AccountSettingActivity.this, platform, new ShareHelper.ShareAuthListener() {
            @Override
            public void onComplete(Map<String, String> params, Platform plat) {

                bindSocialAccount(params, plat);
            }

            @Override
            public void onError(Platform platform, String errorMsg) {
                if (errorMsg.equals("onCancel")) {
                    ToastUtil.show(AccountSettingActivity.this, getString(R.string.auth_cancle));
                }

                bindProgressDialog.dismiss();
            }
        });
    }

    /**
     * Nothing is sent unless the user confirms; only then is unbindPlatform called.
     */
    private void confirmUnbindPlatform(final Platform platform) {
        ConfirmDialog.show(this, getString(R.string.ti_shi),
                getString(R.string.unbind_social_account), getString(R.string.que_ding),
                getString(R.string.qu_xiao), new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        unbindPlatform(platform);
                    }
                }, new ConfirmDialog.OnCancelListener() {

                    @Override
                    public void onCancel() {
                        hideProgress();
                    }
                });
    }

    /**
     * Looks up the local access for the ShareSDK platform, converting its name with
     * AuthUtils.toProviderName, then sends a DELETE to the unbind URL built from that access id.
     * On success it removes and saves the access, redraws every row and clears the platform's
     * stored auth. The request callback dismisses the dialog when the request finishes.
     */
    private void unbindPlatform(final Platform platform) {
        if (bindProgressDialog == null) {
            bindProgressDialog = new MyProgressDialog(this, false);
        }
        bindProgressDialog.show();
        LogUtil.debug(this, " unBind platform : " + platform.getName() + " / " + platform.isAuthValid());

        UserRB.Accesses selectedAccess = findAccessByPlatform(platform.getName());


        if (selectedAccess == null) {
            ToastUtil.show(this, "没有 platform : " + platform.getName(), -1);
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(selectedAccess.id);
            String url = ApiUrls.getUnbindUrl(String.valueOf(stringBuilder));


            Response.Listener<String> listener = new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    ToastUtil.show(AccountSettingActivity.this, getString(R.string.unbind_success));
                    removeAccess(platform.getName(), true);
                    UserDao.save(user, true);
                    refreshAccesses(user.accesses);
                    clearPlatformAuth(platform);

                    setResult(RESULT_OK);
                }
            };

            ApiRequest request = new ApiRequest(Request.Method.DELETE,
                    url,
                    listener,
                    new ApiErrorListener());
            request.setCallback(new ApiRequest.RequestCallback() {
                @Override
                public void onFinished(boolean success) {
                    bindProgressDialog.dismiss();
                }
            });

            request.setTag(this.hashCode());
            RequestQueue queue = VolleyHelper.getRequestQueue(this);
            queue.add(request);
            queue.start();

        }
    }

    /**
     * Drops the SDK-side authorization after an unbind, or after a failed bind. Google+ goes
     * through GoogleAuthHelper.signIn instead of ShareSDK. Every other platform removes its
     * account only while its auth is still valid.
     */
    private void clearPlatformAuth(Platform plat) {
        if (GooglePlus.NAME.equals(plat.getName())) {
            GoogleAuthHelper googleAuth = new GoogleAuthHelper(this);
            googleAuth.signIn();
        } else {
            if (plat.isAuthValid()) {
                plat.removeAccount(true);
            }
        }
    }

    /**
     * POSTs the authorization params from ShareSDK to the bind URL. getParams is overridden so
     * Volley builds the request body from that map. On success, the returned access replaces any
     * earlier one for the platform, the user is saved and all rows are redrawn. When the request
     * finishes, the dialog is dismissed, and a failure also clears the platform auth.
     */
    private void bindSocialAccount(final Map<String, String> params, final Platform platform) {
        LogUtil.debug(this, " bind platform : " + platform.getName());
        String url = ApiUrls.getBindUrl();


        Response.Listener<String> listener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                handleBindResponse(response);
            }

            public void handleBindResponse(String result) {
                UserRB.Accesses accesses = JsonUtil.fromJson(result, null, UserRB.Accesses.class);
                if (accesses != null) {
                    removeAccess(platform.getName(), true);
                    user.accesses.add(accesses);
                    UserDao.save(user, true);
                    refreshAccesses(user.accesses);

                    setResult(RESULT_OK);
                }
            }
        };

        Response.ErrorListener shareErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A server error shows its parsed message. Errors without a network response show
                // nothing here.
                if ((error != null) && (error.networkResponse != null)) {
                    ToastUtil.show(AccountSettingActivity.this,
                            parseErrorMessage(new String(error.networkResponse.data))
                    );
                }
            }
        };

        ApiRequest request = new ApiRequest(Request.Method.POST, url, listener, shareErrorListener) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        request.setCallback(new ApiRequest.RequestCallback() {
            @Override
            public void onFinished(boolean success) {
                bindProgressDialog.dismiss();
                if (!success) {
                    clearPlatformAuth(platform);
                }
            }
        });

        request.setTag(this.hashCode());
        RequestQueue queue = VolleyHelper.getRequestQueue(this);
        queue.add(request);
        queue.start();
    }

    /**
     * Stores the new number on the user and redraws the phone row. A null number shows the row as
     * unbound.
     */
    private void updatePhoneNumber(String phoneNumber) {
        user.mobile_number = phoneNumber;
        refreshPhoneState();
    }

    /**
     * Maps a ShareSDK platform name to the server provider name with AuthUtils.toProviderName and
     * returns the first access with that provider. Returns null when there is no match or no list.
     */
    private UserRB.Accesses findAccessByPlatform(String platform) {
        if (user.accesses != null) {
            String providerName = AuthUtils.toProviderName(platform);
            for (UserRB.Accesses access:user.accesses) {
                if (access.provider.equals(providerName)) {
                    return access;
                }
            }
        }
        return null;
    }

    /**
     * Removes the first access whose provider matches. isPlatform says whether provider is a
     * ShareSDK platform name that needs converting (true) or already a server name such as weibo
     * or qq_connect (false). The index is found first and removed after the loop, so the list is
     * never changed while it is being scanned. No match, or a null list, changes nothing.
     */
    private void removeAccess(String provider, boolean isPlatform) {
        if (user.accesses != null) {
            String providerName = isPlatform ? AuthUtils.toProviderName(provider) : provider;
            int position = -1;
            for (int i = 0; i < user.accesses.size(); i++) {
                if (user.accesses.get(i).provider.equals(providerName)) {
                    position = i;
                    break;
                }
            }
            if (position != -1)
                user.accesses.remove(position);
        }
    }

    /**
     * Waits for the picked image file to be written before uploading it. The Timer runs on its own
     * thread, so each tick only posts a message. The Handler, created on the calling thread,
     * checks the file size and then uploads, gives up with an error toast, or counts another try.
     * timer.cancel stops further ticks in both of the ending cases.
     */
    private void waitForAvatarFile(final File avatarFile) {
        final Timer timer = new Timer();
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (avatarFile.length() > 0) {
                    avatarUploader.upload(avatarFile);
                    timer.cancel();
                    uploadRetryCount = 1;
                } else if (uploadRetryCount > 10) {
                    timer.cancel();
                    uploadRetryCount = 1;
                    hideProgress();
                    ToastUtil.show(AccountSettingActivity.this, getString(R.string.load_error), 0);
                } else {
                    uploadRetryCount++;
                }
            }
        };

        // The first check runs after 1000 ms, and checks then repeat every 1000 ms.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // uploadRetryCount is a field, shared with any earlier poll, and counted on the
                // main thread. Counting from 1, the file is checked about eleven times before
                // giving up.
                handler.sendEmptyMessage(0);
            }
        }, 1000, 1000);
    }

    /**
     * Every result is first offered to the Tencent SDK for the QQ login. Request 100 carries the
     * picked image under resultImage and returns without calling super. Other codes are handled by
     * value, then passed to super and to the Weibo SSO handler. A cancelled result for request 1
     * returns early and skips those last two steps.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, qqAuthListener);
        Tencent.handleResultData(data, qqAuthListener);
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null) {
                Object resultImage = data.getExtras().get("resultImage");
                if (resultImage != null) {
                    Uri uri = (Uri) resultImage;
                    // The URI's path is used both as the file to upload and as avatarPath for the
                    // redraw after success.
                    File file = new File(uri.getPath());
                    avatarPath = uri.getPath();
                    // The spinner appears after a 100 ms delay, posted through the field handler.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showProgress();
                        }
                    }, 100);

                    // File.length returns 0 for a file that does not exist, so both a missing file
                    // and an empty file go to polling.
                    if (file.length() <= 0) {
                        // 上面这个图片保存动作慢一点，所以需要延迟一下
                        waitForAvatarFile(file);
                    } else {
                        avatarUploader.upload(file);
                    }
                }
            }
        } else {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 1:
                        // Request 1 returns the new intro in the profile extra. It is kept in
                        // profileText and shown in the intro row.
                        profileText = data.getStringExtra("profile");
                        if (profileView != null){
                            profileView.setText(profileText);
                            setResult(RESULT_OK);
                        }
                        break;
                    case 2320:
                        if (data != null && resultCode == RESULT_OK) {
                            // The new number arrives in the phone_number extra and goes through
                            // updatePhoneNumber, which also redraws the row.
                            String phoneNumber = data.getStringExtra("phone_number");
                            updatePhoneNumber(phoneNumber);
                            setResult(RESULT_OK);
                        }
                        break;
                    default:
                        break;
                }
            } else if (resultCode == RESULT_CANCELED && requestCode == 1) {
                return;
            }
            super.onActivityResult(requestCode, resultCode, data);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Shows the shared spinner and disables the nickname row; onNicknameUpdated reverses both.
     */
    public void showNicknameLoading() {
        progressDialog.show();
        findViewById(R.id.item_modify_nickname).setEnabled(false);
    }

    /**
     * Always closes the spinner and re-enables the row. Only on success does it update the label
     * from the returned user and report RESULT_OK.
     */
    public void onNicknameUpdated(boolean success, UserRB user) {
        progressDialog.dismiss();
        View nicknameWrapper = findViewById(R.id.item_modify_nickname);
        nicknameWrapper.setEnabled(true);
        if (success) {
            this.nickNameView.setText(user.getNickname());
            setResult(RESULT_OK);
            ToastUtil.show(this, R.string.set_success, Toast.LENGTH_LONG);
        }
    }

    /**
     * Disables only the avatar row. The spinner for this flow comes from the delayed showProgress
     * in onActivityResult, and onAvatarUpdated re-enables the row.
     */
    public void showAvatarLoading() {
        findViewById(R.id.item_modify_avatar).setEnabled(false);
    }

    /**
     * On success, the avatar is redrawn from the local avatarPath rather than from the user
     * argument, at avatarSize by avatarSize. An AvatarUpdateEvent carrying that path is then
     * posted on EventCenter for its subscribers.
     */
    public void onAvatarUpdated(boolean success, UserRB user) {
        hideProgress();
        View nicknameWrapper = findViewById(R.id.item_modify_avatar);
        nicknameWrapper.setEnabled(true);
        if (success) {
            ImageView avatarView = (ImageView) findViewById(R.id.img_user_avatar);
            i_2.a(this).a(avatarPath).a(avatarSize, avatarSize).d().a(avatarView);

            EventCenter.getInstance().post(new AvatarUpdateEvent(avatarPath));
            setResult(RESULT_OK);
            ToastUtil.show(this, R.string.set_success, Toast.LENGTH_LONG);
        }
    }

    /**
     * Passes both the regular avatar view and the GIF view to ImageLoader.display together with
     * the URL.
     */
    private void loadAvatar(String url) {
        ImageLoader.display(this,avatarGifView,avatarView,url);
    }

    /**
     * Sends the new homepage together with the user id converted to a string. The screen changes
     * only on success: the label, the user field and the saved copy are updated, and the user goes
     * back to the caller under the key_data extra. An empty homepage is sent the same way and
     * clears the field.
     */
    private void updateHomepage(final String homepage) {
        ApiClient apiClient = ApiClient.getInstance();
        apiClient.updateHomepage(String.valueOf(user.id), homepage, new ApiCallback<UserRB>() {
            @Override
            public void onSuccess(UserRB result) {

                homepageView.setText(homepage);
                user.homepage = homepage;
                UserDao.save(user, true);
                Intent data = new Intent();
                data.putExtra("key_data", user);
                setResult(RESULT_OK, data);

                ToastUtil.show(AccountSettingActivity.this, R.string.set_success, Toast.LENGTH_LONG);
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onError(int code, String message) {
                super.onError(code, message);

            }
        });
    }

    /**
     * Hides a run of characters after the first third of the number. start is one third of the
     * length and the run is one character longer. For 12345678901 (11 characters), start is 3 and
     * the run is 4, giving 123****8901. For a one-character number, start is 0 and the run is 1,
     * giving a single *.
     */
    private String maskPhone(String phoneNumber) {
        int start = phoneNumber.length() / 3;
        int length = start + 1;
        StringBuilder mask = new StringBuilder();
        for (int i = 0; i < length; i++) {
            mask.append("*");
        }
        return phoneNumber.substring(0, start) + mask.toString() + phoneNumber.substring(start + length);
    }
}
