/*
 * Lets the signed-in user edit their avatar, nickname, homepage and intro, bind or replace a phone
 * number, and bind or unbind Weibo, QQ, Douban and WeChat accounts. onCreate builds the views,
 * registers a SocialLoginBus listener and fetches an EditMyInfoModel into editInfo; most edit
 * items do nothing until that model has loaded. Bind and unbind requests go through CommentApi,
 * and on success the code patches editInfo's access list locally and repaints, rather than
 * fetching again. Child activities, the QQ and Weibo SDKs and the image picker all report back
 * through onActivityResult. Successful changes call setResult(RESULT_OK) for the activity that
 * started this screen.
 */
package com.sybevik.jianshu.ui.user.userinfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.app.AlertDialog;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sybevik.jianshu.api.UrlRouter;
import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.base.dialog.ContextMenu2;
import com.sybevik.jianshu.common.base.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.view.ViewUtil;
import com.sybevik.jianshu.common.widget.loading.LoadingDialog;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.BindSocialAccountRequestModel;
import com.sybevik.jianshu.core.http.models.EditMyInfoModel;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.SecureActive;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.article.CanAccessModel;
import com.sybevik.jianshu.support.observer.EventBasket;
import com.sybevik.jianshu.support.rxbus.events.UpdateUserCenterInfoEvent;
import com.sybevik.jianshu.ui.articleV2.navigator.NoteNavigator;
import com.sybevik.jianshu.ui.editor.widget.imagepicker.helper.ImagePickerUtils;
import com.sybevik.jianshu.ui.login.normal.DouBanOAuth20Activity;
import com.sybevik.jianshu.ui.login.normal.QQAuthorizeActivity;
import com.sybevik.jianshu.ui.login.normal.auth.SocialLoginBus;
import com.sybevik.jianshu.ui.login.platform.ShareSdkPlatforms;
import com.sybevik.jianshu.ui.user.account.InputPhoneActivity;
import com.sybevik.jianshu.ui.user.account.SelectResetPSActivity;
import com.sybevik.jianshu.ui.user.account.safeconfirm.SecurityVerificationActivity;
import com.sybevik.jianshu.widget.dialogs.ContextMenuWithDividerDialog;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import haruki.jianshu.com.jsshare.wechat.auth.ShareManager;
import haruki.jianshu.com.jsshare.weibo.WeiboAuthHelper;
import haruki.jianshu.com.jsshare.weibo.WeiboShare;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jianshu.foundation.bus.RxBus;
import jianshu.foundation.log.Logger;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnAuthorizeCodeListener so that the SocialLoginBus registered in onCreate can deliver
 * WeChat authorization results to onAuthorizeCode.
 */
public class EditUserInfoActivity extends BaseActivity implements SocialLoginBus.OnAuthorizeCodeListener {
    /**
     * Built in onCreate around this activity. Nickname updates and avatar uploads are handed to
     * it.
     */
    private com.sybevik.jianshu.ui.user.userinfo.presenter.UserInfoPresenter presenter;

    /**
     * Created on first use, either by authorizeQQ or by a QQ unbind, and reused for the logout
     * that follows an unbind.
     */
    private Tencent tencent;

    /**
     * Uses startActivityForResult with request code 2250, so the caller can see the RESULT_OK that
     * any successful edit sets.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, EditUserInfoActivity.class);
        activity.startActivityForResult(intent, 2250);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter must exist before any click can reach updateNickname or uploadAvatar.
        presenter = new com.sybevik.jianshu.ui.user.userinfo.presenter.UserInfoPresenter(this);

        setContentViewWithTitlebar(R.layout.activity_account_setting);
        // initView must run before loadUserInfo, because loadUserInfo shows the loadingDialog that
        // initView creates.
        initView();
        // This cached user is the copy that intro and homepage edits update and save back through
        // UserManager.
        userInfo = com.sybevik.jianshu.core.user.UserManager.getInstance().getUser();
        busListener = new SocialLoginBus(this);
        // Registration here is paired with the unregister in onDestroy.
        EventBasket.getInstance().register(busListener);
        loadUserInfo();
    }

    /**
     * Shows the loading dialog and asks the server for the editable profile. On success the model
     * is stored in editInfo and the screen is repainted. onCompleted dismisses the dialog. It is
     * also called again by the bind and phone paths when editInfo is still null.
     */
    public void loadUserInfo() {
        loadingDialog.show();
        CommentApi.getInstance().getEditMyInfo(new SimpleCallback<EditMyInfoModel>() {
            @Override
            public void onSuccess(EditMyInfoModel obj) {
                onUserInfoLoaded(obj);
            }

            public void onUserInfoLoaded(EditMyInfoModel editMyInfoBean) {
                editInfo = editMyInfoBean;
                refreshUserInfo();
            }

            @Override
            public void onFailure(int code, String message) {
                // Failure uses SimpleCallback's default handling. editInfo stays null, so the
                // items guarded by editInfo != null in onMyClick stay inert.
                super.onFailure(code, message);
            }

            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops the bus from delivering WeChat codes to an activity that has been
        // torn down.
        EventBasket.getInstance().unregister(busListener);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        // showLoading, hideLoading and loadUserInfo all depend on this dialog existing.
        loadingDialog = new LoadingDialog(this, false);
        avatarView = findViewById(R.id.img_user_avatar);
        nickNameView = findViewById(R.id.text_nick_name);
        homepageView = findViewById(R.id.text_homepage);
        profileView = findViewById(R.id.text_user_profile);
        weiboIconView = findViewById(R.id.img_icon_weibo);
        qqIconView = findViewById(R.id.img_icon_qq);
        doubanIconView = findViewById(R.id.img_icon_douban);
        phoneIconView = findViewById(R.id.img_icon_phone);
        wechatIconView = findViewById(R.id.img_icon_wechat);
        googlePlusIconView = findViewById(R.id.img_icon_google_plus);

        weiboStateView = findViewById(R.id.text_state_weibo);
        qqStateView = findViewById(R.id.text_state_qq);
        doubanStateView = findViewById(R.id.text_state_douban);
        phoneStateView = findViewById(R.id.text_state_phone);
        wechatStateView = findViewById(R.id.text_state_wechat);
        googlePlusStateView = findViewById(R.id.text_state_google_plus);

        // One listener instance serves both tencent.login and the forwarding of QQ SDK results in
        // onActivityResult.
        qqAuthListener = new QQAuthListener();
    }

    /**
     * Resets all five social rows to the unbound look (disabled, alpha 0.65, "not bound" text),
     * then enables each row whose provider appears in the list. The enabled state of each icon is
     * what onMyClick reads to choose between bind and unbind. The phone row is not touched here.
     */
    private void updateSocialAccounts(List<EditMyInfoModel.AccessesBean> socialAccounts){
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

        if (socialAccounts != null) {
            for (EditMyInfoModel.AccessesBean one : socialAccounts) {
                if (one == null) return;
                // Providers are matched by position in UserRB.providers. Rows other than QQ show
                // the username, or the name when the username is null. QQ always shows a fixed
                // "bound" label.
                if (one.getProvider().equals(UserRB.providers[0])) {//weibo
                    weiboIconView.setEnabled(true);
                    weiboIconView.setAlpha(1.0f);
                    weiboStateView.setText(one.getUsername() == null ? one.getName() : one.getUsername());
                } else if (one.getProvider().equals(UserRB.providers[1])) {//qq
                    qqIconView.setEnabled(true);
                    qqIconView.setAlpha(1.0f);
                    qqStateView.setText(getString(R.string.has_binded));
                } else if (one.getProvider().equals(UserRB.providers[2])) {//douban
                    doubanIconView.setEnabled(true);
                    doubanIconView.setAlpha(1.0f);
                    doubanStateView.setText(one.getUsername() == null ? one.getName() : one.getUsername());
                } else if (one.getProvider().equals(UserRB.providers[3])) {//google plus
                    googlePlusIconView.setEnabled(true);
                    googlePlusIconView.setAlpha(1.0f);
                    googlePlusStateView.setText(one.getUsername() == null ? one.getName() : one.getUsername());
                } else if (one.getProvider().equals(UserRB.providers[4])) {//wechat
                    wechatIconView.setEnabled(true);
                    wechatIconView.setAlpha(1.0f);
                    wechatStateView.setText(one.getUsername() == null ? one.getName() : one.getUsername());
                }
            }
        }
    }

    /**
     * A null number means no phone is bound. Otherwise the icon is enabled and the number is shown
     * masked. onMyClick reads that enabled flag to offer the update menu instead of the bind flow.
     */
    private void updatePhoneView() {
        if (editInfo.getMobile_number() == null) {
            phoneIconView.setEnabled(false);
            phoneStateView.setText(R.string.wei_bang_ding);
        }else{
            phoneIconView.setEnabled(true);
            phoneStateView.setEnabled(true);
            phoneStateView.setText(maskPhoneNumber(editInfo.getMobile_number()));
        }
    }

    /**
     * Homepage and intro are written only when they are non-empty, so an empty value leaves
     * whatever those views already show. A null access list skips the social reset entirely.
     */
    private void refreshUserInfo() {
        if (editInfo != null) {
            nickNameView.setText(editInfo.getNickname());
            if (!TextUtils.isEmpty(editInfo.getHomepage())) {
                homepageView.setText(editInfo.getHomepage());
            }
            if (!TextUtils.isEmpty(editInfo.getIntro())) {
                profileView.setText(editInfo.getIntro());
            }
            ImageLoader.loadImage(this, avatarView, editInfo.getAvatar());
        }

        Logger.print(editInfo);
        if (editInfo != null && editInfo.getAccesses() != null) {
            updateSocialAccounts(editInfo.getAccesses());
        }
        if (editInfo != null) {
            updatePhoneView();
        }
    }

    @Override
    public void onMyClick(View view) {

        // Rapid repeat taps are dropped, so one double tap cannot open two dialogs or send two
        // requests.
        if (!FastClickUtils.isFastClick()){
            switch (view.getId()) {
                case R.id.item_modify_avatar://设置头像
                    if (editInfo != null) {
                        Analytics.trackEvent(this,"set_avatar");
                        ImagePickerUtils.pickImage(EditUserInfoActivity.this);
                    }
                    break;
                case R.id.item_modify_nickname://昵称
                    if (editInfo != null) {
                        Analytics.trackEvent(this,"set_nickname");
                        // The view callback fills the edit field. The button callback takes over
                        // the positive button, so invalid input keeps the dialog open.
                        ConfirmDialog.showEditDialog(this, getString(R.string.update_nickname), com.sybevik.jianshu.R.layout.dialog_edit, getString(com.sybevik.jianshu.R.string.que_ding), getString(com.sybevik.jianshu.R.string.qu_xiao), new ConfirmDialog.ViewCallback() {
                            @Override
                            public void onViewCreated(View view) {
                                nicknameEditText = (EditText) view.findViewById(com.sybevik.jianshu.R.id.et_dialog);
                                nicknameEditText.setText(nickNameView.getText().toString());
                                nicknameEditText.setTextSize(2, 14);
                                // Input is capped at nicknameMaxLength (15) characters. Together
                                // with the minimum of 2 checked on confirm, only nicknames of 2 to
                                // 15 characters reach isValidNickname.
                                nicknameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(nicknameMaxLength)});
                                nicknameEditText.setHint(getString(com.sybevik.jianshu.R.string.nickname_hint));
                                nicknameEditText.setSelection(nicknameEditText.getText().length());
                                nicknameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View view, boolean b) {
                                        ShortcutHelper.toggleSoftInput(view, b);
                                    }
                                });


                            }
                        }, new ConfirmDialog.DialogButtonCallback() {
                            @Override
                            public void onShow(final AlertDialog dialog) {
                                // -1 is DialogInterface.BUTTON_POSITIVE. Replacing its listener
                                // inside onShow stops the automatic dismiss, so the dialog closes
                                // only when a valid nickname is submitted.
                                dialog.getButton(-1).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ShortcutHelper.toggleSoftInput(nicknameEditText, false);
                                        String newNickname = nicknameEditText.getText().toString();
                                        // For example, "a" is rejected with a toast, while "ab"
                                        // goes on to the isValidNickname check.
                                        if (newNickname.length() < 2){
                                            ToastUtils.show(EditUserInfoActivity.this,getString(com.sybevik.jianshu.R.string.nickname_too_short));
                                        }else{
                                            if (!ShortcutHelper.isValidNickname(newNickname)){
                                                ToastUtils.show(EditUserInfoActivity.this,getString(R.string.nickname_illegal));
                                            }else{
                                                // The dialog closes as soon as the request is handed
                                                // to the presenter, without waiting for the save to
                                                // finish.
                                                presenter.updateNickname(nicknameEditText.getText().toString());
                                                dialog.dismiss();
                                            }
                                        }
                                    }
                                });
                            }
                        }, new ConfirmDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                ShortcutHelper.toggleSoftInput(nicknameEditText, false);
                            }
                        });

                    }
                    break;
                case R.id.item_modify_homepage://个人主页
                    if (editInfo != null) {
                        ConfirmDialog.showEditDialog(this, getString(R.string.modify_homepage), com.sybevik.jianshu.R.layout.dialog_edit, getString(com.sybevik.jianshu.R.string.que_ding), getString(com.sybevik.jianshu.R.string.qu_xiao), new ConfirmDialog.ViewCallback() {
                            @Override
                            public void onViewCreated(View view) {
                                homepageEditText = (EditText) view.findViewById(com.sybevik.jianshu.R.id.et_dialog);
                                // Plain single-line text input, so the keyboard does not switch
                                // into a URL-specific layout.
                                homepageEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                                homepageEditText.setText(homepageView.getText().toString());
                                homepageEditText.setHint("http://example.com");
                                homepageEditText.setSelection(homepageEditText.getText().length());
                                homepageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                    @Override
                                    public void onFocusChange(View view, boolean b) {
                                        ShortcutHelper.toggleSoftInput(view, b);
                                    }
                                });

                            }
                        }, new ConfirmDialog.DialogButtonCallback() {
                            @Override
                            public void onShow(final AlertDialog dialog) {
                                dialog.getButton(-1).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String hp = homepageEditText.getText().toString();
                                        Logger.debug(this, "homepage = " + hp);
                                        // Empty input is accepted and sent as "", which clears the
                                        // homepage. Non-empty input must match Patterns.WEB_URL:
                                        // "example.com" passes, while "not a url" shows a toast
                                        // and the early return keeps the dialog open.
                                        if (TextUtils.isEmpty(hp)) {
                                            hp = "";
                                        } else if (!Patterns.WEB_URL.matcher(hp).matches()) {
                                            ToastUtils.show(EditUserInfoActivity.this, "个人主页,格式无效", -1);
                                            return;
                                        }
                                        updateHomepage(hp);
                                        ShortcutHelper.toggleSoftInput(homepageEditText, false);
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }, new ConfirmDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {
                                ShortcutHelper.toggleSoftInput(homepageEditText, false);
                            }
                        });
                        Analytics.trackEvent(this,"set_homepage");
                    }
                    break;
                case R.id.item_modify_user_profile://个人简介
                    if (editInfo != null) {
                        // Passes in the current intro. In onActivityResult, case 1 reads a
                        // "profile" extra back into the intro.
                        SetProfileActivity.start(this, editInfo.getIntro());
                        Analytics.trackEvent(this,"set_description");
                    }
                    break;
                case R.id.item_social_weibo://微博
                    // The loading dialog is shown before the install check, so every exit path has
                    // to hide it. On the bind path it stays up until bindSocialAccount finishes or
                    // until onResume runs on return from the Weibo client.
                    showLoading();
                    if (!WeiboShare.getInstance().isWeiboInstalled(this)) {
                        ToastUtils.show(this, R.string.weibo_not_installed, 0);
                        hideLoading();
                        break;
                    }
                    if (weiboIconView.isEnabled()) {
                        hideLoading();
                        Analytics.trackEvent(this,"unbind","微博");
                        // The unbind confirmation appears only when a local access id for "weibo"
                        // exists.
                        if (!TextUtils.isEmpty(getAccessId("weibo"))) {
                            confirmUnbindSocial("weibo");
                        }
                    } else {
                        authorizeWeibo();
                        Analytics.trackEvent(this,"bind","微博");
                    }
                    break;
                case R.id.item_social_qq://QQ Connect
                    // An enabled icon means the account is bound, so a tap offers unbind; a
                    // disabled icon starts authorization.
                    if (qqIconView.isEnabled()) {
                        confirmUnbindSocial("qq_connect");
                        Analytics.trackEvent(this,"unbind","QQ");
                    } else {//调用授权窗口
                        authorizeQQ();
                        Analytics.trackEvent(this,"bind","QQ");
                    }
                    break;
                case R.id.item_social_douban://douban
                    if (doubanIconView.isEnabled()) {
                        confirmUnbindSocial("douban");
                        Analytics.trackEvent(this,"unbind","豆瓣");
                    } else {
                        // In onActivityResult, case 2004 reads KEY_ID and KEY_DATA and binds them
                        // as "douban".
                        DouBanOAuth20Activity.startForResult(this);
                        Analytics.trackEvent(this,"bind","豆瓣");
                    }
                    break;
                case R.id.item_reset_password: {//修改密码
                    resetPassword(view);
                    Analytics.trackEvent(this,"reset_password");
                    break;
                }
                case R.id.item_phone:
                    // A bound phone opens a menu for changing the number. An unbound phone opens
                    // number entry, and onActivityResult's case 2320 applies the returned
                    // phone_number extra. The analytics event is "bind" on both branches.
                    if (phoneIconView.isEnabled()) {
                        showUpdatePhoneMenu();
                    } else {
                        InputPhoneActivity.startForResult(this, null, getString(R.string.bind_phone_number));
                    }
                    Analytics.trackEvent(this,"bind","手机");
                    break;
                case R.id.item_social_wechat:
                    if (wechatIconView.isEnabled()) {
                        confirmUnbindSocial("wechat");
                        Analytics.trackEvent(this,"unbind","微信");
                    } else {
                        // The loading dialog stays up until onAuthorizeCode receives either a
                        // cancel marker or a code.
                        showLoading();
                        ShareManager.INTANCE.authorize( this, null);
                        Analytics.trackEvent(this,"bind","微信");
                    }
                    break;
                case R.id.item_social_is_show: {//社交帐号是否展示到个人首页
                    VisiableSocialAccountActivity.start(this);
                    Analytics.trackEvent(this,"show_sns_on_homepage");
                    break;
                }
                case R.id.item_social_failed_hint: {
                    NoteNavigator.open((Context) this, "1dbabe384ae2", "");
                    break;
                }
            }
        }

    }


    /**
     * Only the "update" item is added, so although menuClickListener also handles menu_unbind,
     * this menu offers a number change only.
     */
    private void showUpdatePhoneMenu() {
        ContextMenuWithDividerDialog dialog = new ContextMenuWithDividerDialog(this, menuClickListener);
        ArrayList<ContextMenu2.MenuItem2> dataList = new ArrayList<>();
        ContextMenu2.MenuItem2 item1 = new ContextMenu2.MenuItem2();
        item1.id = R.id.menu_update;
        item1.title = getString(R.string.update_phone_number);
        dataList.add(item1);
        dialog.addItems(dataList);
        dialog.show();
    }


    /**
     * Dispatches on the id of the chosen item, and the dialog is dismissed whichever item was
     * picked.
     */
    private ContextMenu2.MenuItemListener menuClickListener = new ContextMenu2.MenuItemListener() {
        @Override
        public void onItemClick(ContextMenu2.MenuItem2 item, Dialog dialog) {
            switch (item.id) {
                case R.id.menu_update:
                    checkSecureSession();
                    break;
                case R.id.menu_unbind:
                    unbindPhone();
                    break;
                default:
                    break;
            }
            dialog.dismiss();
        }
    };

    /**
     * Asks the server whether a secure session is active. If it is, the change-phone dialog opens
     * straight away. If not, security verification starts and needPhoneRebindFlag is set, so a
     * successful request 109 in onActivityResult opens the change dialog instead of unbinding. A
     * null response does nothing.
     */
    private void checkSecureSession() {
        CommentApi.getInstance().checkSecureActive(new SimpleCallback<SecureActive>() {
            @Override
            public void onSuccess(SecureActive obj) {
                onSecureActive(obj);
            }

            public void onSecureActive(SecureActive t) {
                if (t != null) {
                    if (t.in_secure_session) {
                        showChangePhoneDialog();
                    } else {
                        SecurityVerificationActivity.start(EditUserInfoActivity.this);
                        needPhoneRebindFlag = true;
                    }
                }
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * On success, clears the local number, shows any message the server returned, repaints the
     * phone row and marks the result OK.
     */
    private void unbindPhone() {
        CommentApi.getInstance().unbindPhone(new SimpleCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean obj) {
                onPhoneUnbound(obj);
            }

            public void onPhoneUnbound(ResponseBean responseBean) {
                if (!TextUtils.isEmpty(editInfo.getMobile_number())) {
                    editInfo.setMobile_number(null);
                }
                if (responseBean != null && !TextUtils.isEmpty(responseBean.message)) {
                    ToastUtils.show(EditUserInfoActivity.this, responseBean.message);
                }
                updatePhoneView();
                setResult(RESULT_OK);
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Confirming leads to number entry, whose result is handled as request 2320 in
     * onActivityResult.
     */
    private void showChangePhoneDialog() {
        ConfirmDialog.show(this, getString(com.sybevik.jianshu.R.string.ti_shi), getString(R.string.whether_change_tel), getString(com.sybevik.jianshu.R.string.que_ding), getString(com.sybevik.jianshu.R.string.qu_xiao), new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                InputPhoneActivity.startForResult(EditUserInfoActivity.this, null, getString(R.string.update_phone_number));
            }
        }, new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancel() {

            }
        });
    }


    /**
     * Handles the QQ SDK login. The response is read as a JSONObject, and its access_token and
     * openid become the uid and token passed to bindSocialAccount. The local qq_connect entry is
     * removed right away, before the bind request has answered. A JSONException is only printed.
     * Every outcome hides the loading dialog first.
     */
    private class QQAuthListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            hideLoading();
            if (response != null) {
                JSONObject jsonResponse = (JSONObject) response;
                try {
                    String token = jsonResponse.getString("access_token");
                    String uid = jsonResponse.getString("openid");
                    if (token == null || uid == null) {
                        ToastUtils.show(EditUserInfoActivity.this, R.string.load_error);
                    }
                    bindSocialAccount("qq_connect", uid, token, null, null);
                    removeAccess("qq_connect", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onError(UiError uiError) {
            hideLoading();
        }

        @Override
        public void onCancel() {
            hideLoading();
        }
    }

    /**
     * Parses the Weibo OAuth result from the bundle. Only a token whose session is valid is saved
     * through WeiboAuthHelper and bound, using its uid, token and expiry time as a string. Errors
     * and cancels show a toast.
     */
    private class WeiboAuthCallback implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle bundle) {
            Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
            if (token != null && token.isSessionValid()) {
                WeiboAuthHelper.saveAccessToken(getApplicationContext(), token);
                bindSocialAccount("weibo", token.getUid(), token.getToken(), token.getExpiresTime() + "", null);
            }

        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(EditUserInfoActivity.this, R.string.auth_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            hideLoading();
            Toast.makeText(EditUserInfoActivity.this, R.string.auth_cancle, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning from an external authorization app can leave the loading dialog showing, and
        // this clears it.
        hideLoading();
    }


    //显示圆形菊花 对话框
    private void showLoading() {
        // Calling this while the dialog is already showing is a no-op.
        if (loadingDialog != null && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    //关闭菊花  对话框
    private void hideLoading() {
        // Skipped while the activity is finishing, and a no-op when the dialog is not showing.
        if (!isFinishing() && loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Returns the id of the first access whose provider equals the platform, as a string. For
     * example, accesses [{provider "weibo", id 42}] with "weibo" give "42". It returns null when
     * editInfo or its access list is missing, or when nothing matches.
     */
    public String getAccessId(String platform) {
        if (editInfo != null && editInfo.getAccesses() != null) {
            for (EditMyInfoModel.AccessesBean one : editInfo.getAccesses()) {
                if (one.getProvider().equals(platform)) {
                    return String.valueOf(one.getId());
                }
            }
        }
        return null;
    }

    private void authorizeWeibo() {
        AuthInfo mWeiboAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // The handler is kept in a field because onActivityResult must pass the Weibo SSO result
        // to ssoHandler.authorizeCallBack.
        ssoHandler = new SsoHandler(this, mWeiboAuthInfo);
        ssoHandler.authorizeClientSso(new WeiboAuthCallback());

    }


    @Override
    public void onAuthorizeCode(String code) {
        // The "wechat_cancel" marker, compared case-insensitively, means the user backed out. Any
        // other value is bound as a WeChat authorization code, with no uid or token.
        if (code.equalsIgnoreCase("wechat_cancel")) {
            hideLoading();
        } else {
            bindSocialAccount("wechat", null, null, null, code);
        }

    }

    private void authorizeQQ() {
        // When the QQ app is installed, the Tencent SDK logs in, but only when there is no valid
        // session; otherwise nothing happens. When the app is missing, QQAuthorizeActivity is
        // started instead, and case 2002 in onActivityResult binds its KEY_ID and KEY_DATA.
        if (ShortcutHelper.isAppInstalled("com.tencent.mobileqq")) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
            if (!tencent.isSessionValid()) {
                tencent.login(this, "douban_basic_common", qqAuthListener);
            }
        } else {
            QQAuthorizeActivity.start(this);
        }

    }

    /**
     * Swaps the tapped row for a progress view until onCompleted restores it. only_access set to
     * true blocks the reset with a toast. Otherwise the reset options screen opens. A null model
     * does nothing.
     */
    private void resetPassword(final View view) {
        final ViewUtil replaceView = new ViewUtil();
        replaceView.replaceWithProgress(view, this);
        CommentApi.getInstance().checkCanAccess(new SimpleCallback<CanAccessModel>() {
            @Override
            public void onSuccess(CanAccessModel obj) {
                onCanAccess(obj);
            }

            public void onCanAccess(CanAccessModel canAccessModel) {
                if (canAccessModel != null) {
                    boolean onlyAccess = canAccessModel.only_access;
                    if (onlyAccess) {
                        ToastUtils.show(EditUserInfoActivity.this, "社交账号登录用户没有重置密码功能");
                    } else {
                        SelectResetPSActivity.start(EditUserInfoActivity.this);
                    }
                }
            }

            @Override
            public void onCompleted() {
                replaceView.restore();
            }
        });

    }

    /**
     * The parameter is typed Object, but unbindSocial casts it to String, so callers must pass a
     * provider name.
     */
    private void confirmUnbindSocial(final Object obj) {
        ConfirmDialog.show(this, getString(com.sybevik.jianshu.R.string.ti_shi), getString(R.string.unbind_social_account), getString(com.sybevik.jianshu.R.string.que_ding), getString(com.sybevik.jianshu.R.string.qu_xiao), new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                unbindSocial(obj);
            }
        }, new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Looks up the access id for the platform and asks the server to remove it. On success it
     * clears SDK-side state (the saved Weibo token, or a Tencent logout for QQ), drops the local
     * entry and repaints the rows.
     */
    private void unbindSocial(final Object obj) {
        showLoading();
        final String platform = (String) obj;
        String id = getAccessId(platform);
        CommentApi.getInstance().unbindSocialAccount(id, new SimpleCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                onUnbindSuccess(responseBean);
            }

            public void onUnbindSuccess(ResponseBean responseBean) {
                String platform = (String) obj;
                if (platform.equalsIgnoreCase("weibo")) {
                    WeiboAuthHelper.clearAccessToken(EditUserInfoActivity.this);
                } else if (platform.equalsIgnoreCase("qq_connect")) {
                    if (tencent == null) {
                        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", EditUserInfoActivity.this);
                    }
                    tencent.logout(EditUserInfoActivity.this);
                }
                removeAccess(platform, false);
                updateSocialAccounts(editInfo.getAccesses());
                setResult(RESULT_OK);
                ToastUtils.show(EditUserInfoActivity.this, getString(R.string.unbind_success));
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }
        });


    }


    /**
     * Only non-empty arguments are copied into the request. For example, WeChat sends only
     * provider and authorize_code, while QQ sends provider, uid and access_token.
     */
    private void bindSocialAccount(String provider, String uid, String token, String expireDate, String authenticateCode) {
        showLoading();
        BindSocialAccountRequestModel requestModel = new BindSocialAccountRequestModel();
        if (!TextUtils.isEmpty(provider)) {
            requestModel.provider = provider;
        }
        if (!TextUtils.isEmpty(uid)) {
            requestModel.uid = uid;
        }
        if (!TextUtils.isEmpty(token)) {
            requestModel.access_token = token;
        }
        if (!TextUtils.isEmpty(expireDate)) {
            requestModel.expires_at = expireDate;
        }
        if (!TextUtils.isEmpty(authenticateCode)) {
            requestModel.authorize_code = authenticateCode;
        }
        CommentApi.getInstance().bindSocialAccount(requestModel, new SimpleCallback<EditMyInfoModel.AccessesBean>() {
            @Override
            public void onSuccess(EditMyInfoModel.AccessesBean obj) {
                onAccountBound(obj);
            }

            public void onAccountBound(EditMyInfoModel.AccessesBean accessBean) {
                // 修改本地用户信息
                if (accessBean != null) {
                    // With no local model there is nothing to patch, so everything is fetched
                    // again.
                    if (editInfo == null) {
                        loadUserInfo();
                    } else {
                        // Removing before adding keeps one entry per provider. getAccessId and
                        // removeAccess depend on that, because both act on the first match only.
                        removeAccess(accessBean.getProvider(), false);// 先移除本地同类型第三方认证
                        editInfo.getAccesses().add(accessBean);// 添加accessBean到本地
                        updateSocialAccounts(editInfo.getAccesses());// 更新第三方认证在界面显示
                    }
                    setResult(RESULT_OK);
                    ToastUtils.show(EditUserInfoActivity.this, R.string.bind_social_success);
                }
            }

            @Override
            public void onFailure(int code, String message) {
                // Error 1301 shows the server's message together with a help link. Other errors
                // use the default handling. Every failure is tracked in analytics.
                if (code == 1301) {
                    showBindFailureHelp(message);
                } else {
                    super.onFailure(code, message);
                }
                Analytics.trackBindFailure(EditUserInfoActivity.this,message);
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }
        });


    }


    /**
     * Shows the server message with an empty title and a single button that opens the help page.
     */
    private void showBindFailureHelp(String message) {

        ConfirmDialog.show(this, "", message, getString(R.string.see_help), new ConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                UrlRouter.open(EditUserInfoActivity.this, "https://help-center.example/p/639370fae073");
                Analytics.trackEvent(EditUserInfoActivity.this,"view_help_when_bind_failure");
            }
        }, new ConfirmDialog.OnCancelListener() {
            @Override
            public void onCancel() {

            }
        });

    }

    /**
     * Stores the new number in editInfo and repaints the phone row. When editInfo has not loaded
     * yet, it fetches everything again instead.
     */
    private void updatePhoneNumber(String phoneNumber) {
        if (editInfo == null) {
            loadUserInfo();
            return;
        }
        editInfo.setMobile_number(phoneNumber);
        updatePhoneView();
    }

    /**
     * Removes the first access whose provider matches. With bindByShareSdk the platform name is
     * first mapped through ShareSdkPlatforms.toProvider; every call in this class passes false. A
     * null access list is a no-op, but editInfo itself must be non-null.
     */
    private void removeAccess(String platform, boolean bindByShareSdk) {
        String sPlatform;
        if (editInfo.getAccesses() != null) {
            if (bindByShareSdk) {
                sPlatform = ShareSdkPlatforms.toProvider(platform);
            } else {
                sPlatform = platform;
            }
            int tagIndex = -1;
            for (int i = 0; i < editInfo.getAccesses().size(); i++) {
                if (editInfo.getAccesses().get(i).getProvider().equals(sPlatform)) {
                    tagIndex = i;
                    break;
                }
            }
            if (tagIndex != -1) {
                editInfo.getAccesses().remove(tagIndex);
            }
        }

    }


    /**
     * Used when a picked image file is still empty. The Timer ticks every second, starting after
     * one second, and the Handler moves each check onto the thread it was created on. A non-empty
     * file is uploaded.
     */
    private void waitForImageThenUpload(final File file) {
        final Timer timer = new Timer();
        final boolean[] stopped = {false};
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                super.handleMessage(message);
                // The stopped flag drops ticks that were already queued before timer.cancel took
                // effect, so the upload cannot start twice.
                if (stopped[0]) {
                    return;
                }
                if (file.length() > 0L) {
                    stopped[0] = true;
                    presenter.uploadAvatar(file);
                    timer.cancel();
                    uploadRetryCount = 1;
                } else if (uploadRetryCount > 10) {
                    stopped[0] = true;
                    timer.cancel();
                    uploadRetryCount = 1;
                    hideLoading();
                } else {
                    uploadRetryCount++;
                }
            }
        };
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        }, 1000, 1000);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Tencent SDK first, so QQ login results reach qqAuthListener
        // whatever the request code is.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqAuthListener);
        Tencent.handleResultData(data, qqAuthListener);
        String phone_number;
        // With RESULT_OK, request 109 uses needPhoneRebindFlag from checkSecureSession to choose
        // between opening the change-phone dialog and unbinding the phone. The flag is cleared
        // after any result.
        if (requestCode == 109) {
            if (resultCode == RESULT_OK) {
                if (needPhoneRebindFlag) {
                    showChangePhoneDialog();
                } else {
                    unbindPhone();
                }
            }
            needPhoneRebindFlag = false;
        } else {
            // All other codes are applied only on RESULT_OK. Cases 2002 and 2004 bind QQ and
            // Douban from the KEY_ID and KEY_DATA extras.
            if ((resultCode == RESULT_OK)) {
                switch (requestCode) {
                    case 2320:{
                        if (data != null) {
                            phone_number = data.getStringExtra("phone_number");
                            updatePhoneNumber(phone_number);
                            setResult(RESULT_OK);
                        }
                        break;
                    }
                    case 1:
                        String profile = data.getStringExtra("profile");
                        if (profileView != null) {
                            if (editInfo != null) {
                                editInfo.setIntro(profile);
                            }
                            profileView.setText(profile);
                            // The cached user is updated and saved as well, so other screens that
                            // read UserManager see the new intro.
                            userInfo.intro = profile;
                            com.sybevik.jianshu.core.user.UserManager.getInstance().saveUser(userInfo);
                            setResult(RESULT_OK);
                        }
                        break;
                    case 2002://QQ connect
                        String qqUid = data.getStringExtra("KEY_ID");
                        String qqToken = data.getStringExtra("KEY_DATA");
                        bindSocialAccount("qq_connect", qqUid, qqToken, null, null);
                        break;
                    case 2004://douban
                        String douUid = data.getStringExtra("KEY_ID");
                        String douToken = data.getStringExtra("KEY_DATA");
                        bindSocialAccount("douban", douUid, douToken, null, null);
                        break;
                    default:
                        break;
                }

            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling the intro edit returns early, which skips super, the Weibo SSO
                // callback and the image picker handling.
                if (requestCode == 1) {//修改个人简介时，选择取消
                    return;
                }
            }
            // The same raw codes are passed to super, to the Weibo SSO handler and to the image
            // picker, and each picks out its own result.
            super.onActivityResult(requestCode, resultCode, data);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
            com.sybevik.jianshu.ui.editor.widget.imagepicker.helper.ImagePickerUtils.handleResult(requestCode, resultCode, data, new com.sybevik.jianshu.ui.editor.widget.imagepicker.helper.OnImagePickedListener() {
                @Override
                public void onImagePicked(@Nullable Uri uri) {
                    File file = new File(uri.getPath());
                    // The local path is remembered so that onAvatarSaved can show the new image.
                    avatarPath = uri.getPath();
                    // The loading dialog is shown after a 100 ms delay on the activity's handler.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showLoading();
                        }
                    }, 100);

                    // A file that is still empty may not be written yet, so it is polled;
                    // otherwise it is uploaded at once.
                    if (file.length() <= 0L) {
                        waitForImageThenUpload(file);
                    } else {
                        presenter.uploadAvatar(file);
                    }
                }
            });
        }
    }

    /**
     * Disables the nickname row so a second edit cannot start while a save is in progress.
     */
    public void showNicknameSaving() {
        showLoading();
        findViewById(R.id.item_modify_nickname).setEnabled(false);
    }

    /**
     * Re-enables the row in every case. Only on success does it update the label, mark the result
     * OK and post UpdateUserCenterInfoEvent so other screens refresh.
     */
    public void onNicknameSaved(boolean success, String nickname) {
        hideLoading();
        findViewById(R.id.item_modify_nickname).setEnabled(true);
        if (success) {
            nickNameView.setText(nickname);
            setResult(RESULT_OK);
            ToastUtils.show(this, R.string.set_success);
            RxBus.getInstance().post(new com.sybevik.jianshu.support.rxbus.events.UpdateUserCenterInfoEvent());
        }
    }

    /**
     * Only disables the avatar row; the loading dialog was already shown when the image was
     * picked.
     */
    public void showAvatarSaving() {
        findViewById(R.id.item_modify_avatar).setEnabled(false);
    }

    /**
     * On success the avatar is reloaded from the local picked file at avatarPath, not from a
     * server URL, and UpdateUserCenterInfoEvent is posted.
     */
    public void onAvatarSaved(boolean success, UserRB updatedUserInfo) {
        hideLoading();
        findViewById(R.id.item_modify_avatar).setEnabled(true);
        if (success) {
            ImageView avatarView = findViewById(R.id.img_user_avatar);
            ImageLoader.loadImage(this, avatarView, avatarPath);
            RxBus.getInstance().post(new UpdateUserCenterInfoEvent());
            setResult(RESULT_OK);
            ToastUtils.show(this, R.string.set_success);
        }
    }

    /**
     * Sends the user id from editInfo along with the new homepage. On success it updates the
     * label, editInfo and the cached user saved through UserManager. No loading dialog is shown
     * for this request.
     */
    private void updateHomepage(final String homepage) {
        CommentApi.getInstance().updateHomepage(String.valueOf(editInfo.getId()), homepage, new SimpleCallback<UserRB>() {
            @Override
            public void onSuccess(UserRB obj) {
                onHomepageUpdated(obj);
            }

            public void onHomepageUpdated(UserRB userRD) {
                homepageView.setText(homepage);
                editInfo.setHomepage(homepage);
                userInfo.homepage = homepage;
                com.sybevik.jianshu.core.user.UserManager.getInstance().saveUser(userInfo);
                ToastUtils.show(EditUserInfoActivity.this, R.string.set_success);
                setResult(Activity.RESULT_OK);
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * Masks the middle of the number. Worked example for 11 digits "13812345678": index = 11 / 3 =
     * 3, length = 4, substring(3, 7) = "1234", result "138****5678". Only the run at index is
     * masked. An empty string makes substring(0, 1) throw, so callers must pass a non-empty number.
     */
    private String maskPhoneNumber(String phoneNumber) {
        int index = phoneNumber.length() / 3;
        int length = index + 1;
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            stringBuilder.append("*");
        }
        return phoneNumber.substring(0, index) + stringBuilder.toString() + phoneNumber.substring(index + length);
    }

    /**
     * Character cap applied by the nickname dialog's LengthFilter.
     */
    private int nicknameMaxLength = 15;
    private ImageView avatarView;
    private TextView nickNameView;
    private TextView homepageView;
    private TextView profileView;
    private ImageView weiboIconView;
    private ImageView qqIconView;
    private ImageView doubanIconView;
    private ImageView phoneIconView;
    private ImageView wechatIconView;
    private ImageView googlePlusIconView;
    private TextView weiboStateView;
    private TextView qqStateView;
    private TextView doubanStateView;
    private TextView phoneStateView;
    private TextView wechatStateView;
    private TextView googlePlusStateView;
    private LoadingDialog loadingDialog;
    /**
     * Null until loadUserInfo succeeds. Most edit paths check it first, and the bind paths reload
     * when it is missing.
     */
    private EditMyInfoModel editInfo;
    private SsoHandler ssoHandler;
    private QQAuthListener qqAuthListener;
    private EditText nicknameEditText;
    private EditText homepageEditText;
    /**
     * Set when an image is picked and read back by onAvatarSaved.
     */
    private String avatarPath;

    private UserRB userInfo;

    /**
     * Shared by waitForImageThenUpload; both of its exits reset it to 1.
     */
    private int uploadRetryCount = 1;
    /**
     * Set when phone verification is needed for a number change, and cleared on any request 109
     * result.
     */
    private boolean needPhoneRebindFlag = false;

    private SocialLoginBus busListener;
    /**
     * Created with the activity on the main thread, and used only for the delayed showLoading
     * after an image is picked.
     */
    private Handler handler = new Handler();
}
