/*
 * Runs the account settings screen, where the user edits nickname, avatar, homepage and intro,
 * manages the bound phone number, and binds or unbinds social logins. onCreate builds the views
 * and calls loadUserInfo, which fetches the profile into userInfo; populateViews and
 * refreshSocialAccounts then draw it. Clicks arrive in onMyClick, which picks a bind or unbind
 * path from whether each row's icon is enabled. Weibo, QQ and WeChat bind through
 * bindSocialAccount, while Douban and Google+ go through ShareSDK, ShareHelper and bindThirdParty.
 * Each server success patches userInfo's access list in place and redraws, and
 * setResult(RESULT_OK) tells the caller that something changed.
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

import cn.sharesdk.douban.Douban;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;

import com.sybevik.jianshu.api.LinkOpener;
import com.sybevik.jianshu.base.BaseActivity3;
import com.sybevik.jianshu.common.util.ImageLoader;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.common.util.ClickUtil;
import com.sybevik.jianshu.common.util.AssetUtil;
import com.sybevik.jianshu.common.view.ActionViewReplacer;
import com.sybevik.jianshu.common.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog2;
import com.sybevik.jianshu.core.account.AccountManager;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.BaseResponData;
import com.sybevik.jianshu.core.http.models.BindSocialAccountRequestModel;
import com.sybevik.jianshu.core.http.models.EditMyInfoModel;
import com.sybevik.jianshu.core.http.models.SecureActive;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.article.CanAccessModel;
import com.sybevik.jianshu.support.observer.EventBasket;
import com.sybevik.jianshu.support.observer.events_observer.WechatAuthReceivedObserver;
import com.sybevik.jianshu.support.rxbus.events.UpdateUserCenterInfoEvent;
import com.sybevik.jianshu.ui.articleV2.navigator.ArticleNavigator;
import com.sybevik.jianshu.ui.editor.widget.imagepicker.ImagePickerActivity;
import com.sybevik.jianshu.ui.login.google.GoogleAuth;
import com.sybevik.jianshu.ui.login.google.PlatformNameMapper;
import com.sybevik.jianshu.ui.user.account.InputPhoneActivity;
import com.sybevik.jianshu.ui.user.account.SelectResetPSActivity;
import com.sybevik.jianshu.ui.user.account.safeconfirm.SecurityVerificationActivity;
import com.sybevik.jianshu.ui.user.userinfo.presenter.ModifyPresenter;
import com.sybevik.jianshu.util.ShareHelper;
import com.sybevik.jianshu.widget.dialogs.ContextMenuDialog;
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

import haruki.jianshu.com.lib_share.wechat.WeChatAuthenticator;
import haruki.jianshu.com.lib_share.weibo.WeiboManager;
import haruki.jianshu.com.lib_share.weibo.WeiboTokenStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import jianshu.foundation.bus.RxBus;
import jianshu.foundation.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the WeChat listener so that the observer registered in onCreate can deliver WeChat
 * authorization codes to onWechatAuthReceived.
 */
public class AccountSettingActivity extends BaseActivity3 implements WechatAuthReceivedObserver.WechatAuthReceivedListener {

    /**
     * Caps nickname input through a LengthFilter in the edit dialog. Together with the minimum
     * check on submit, accepted nicknames are 2 to 15 characters long before the validity check
     * runs.
     */
    private int nicknameMaxLength = 15;

    /**
     * Starts the screen for a result with request code 2250. The caller can then see RESULT_OK,
     * which this screen sets after any successful change.
     */
    public static void start(Activity context) {
        Intent i = new Intent(context, AccountSettingActivity.class);
        context.startActivityForResult(i, 2250);
    }

    /**
     * Cached account from AccountManager. Homepage and intro edits are written into it and saved
     * back, so other screens reading AccountManager see the new values.
     */
    private UserRB currentUser;

    /**
     * The same instance must be passed to register in onCreate and to unregister in onDestroy, so
     * it is kept as a field.
     */
    private WechatAuthReceivedObserver wechatAuthObserver;

    /**
     * Each social icon's enabled flag doubles as its "bound" state. refreshSocialAccounts sets it,
     * and onMyClick reads it to choose between binding and unbinding.
     */
    private ImageView weiboIconView;
    private ImageView qqIconView;
    private ImageView wechatIconView;
    private ImageView doubanIconView;
    private ImageView googlePlusIconView;
    private ImageView phoneIconView;

    private TextView weiboStateView;
    private TextView qqStateView;
    private TextView wechatStateView;
    private TextView doubanStateView;
    private TextView googlePlusStateView;
    private TextView phoneStateView;

    private ImageView avatarView;
    private TextView nickNameView;
    private TextView homepageView;
    private TextView profileView;

    /**
     * Held as fields because the dialog's positive-button listener, attached in onShow, reads the
     * text after onInitView has assigned the view.
     */
    private EditText homepageEditText;
    private EditText nicknameEditText;

    /**
     * Null until fetchMyInfo succeeds. Several click branches return early while it is null. Its
     * access list is edited in place after each bind or unbind, so the screen redraws without
     * refetching.
     */
    private EditMyInfoModel userInfo;
    /**
     * One listener instance serves both the QQ login call and the Tencent result routing in
     * onActivityResult.
     */
    private QqAuthListener qqListener;

    /**
     * Kept after bindWeibo so that onActivityResult can forward the SSO result through
     * authorizeCallBack. It stays null until the first Weibo bind.
     */
    private SsoHandler ssoHandler;
    /**
     * Created by bindQq, or lazily when unbinding QQ, so that logout has an instance to call.
     */
    private Tencent tencent;
    private ShareHelper shareHelper;
    private LoadingDialog2 loadingDialog;

    private ModifyPresenter modifyPresenter;
    /**
     * Local path of the picked image. onAvatarUpdated reloads the avatar view from this path after
     * a successful upload.
     */
    private String avatarPath;

    /**
     * Main-thread handler, used only to delay showing the loading dialog after an image is picked.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        modifyPresenter = new ModifyPresenter(this);
        setContentViewWithTitlebar(R.layout.activity_account_setting);

        initView();
        currentUser = AccountManager.getInstance().getUser();
        wechatAuthObserver = new WechatAuthReceivedObserver(this);
        EventBasket.getInstance().register(wechatAuthObserver);
        loadUserInfo();
    }

    /**
     * Shows the loading dialog and fetches the full profile. On success the model replaces
     * userInfo and every row is redrawn, and onCompleted dismisses the dialog. Bind successes and
     * setPhoneNumber also call this when no profile has been loaded yet.
     */
    public void loadUserInfo() {
        loadingDialog.show();
        ApiClient.getInstance().fetchMyInfo(new HttpCallback<EditMyInfoModel>() {
            @Override
            public void onSuccess(EditMyInfoModel model) {
                onUserInfoLoaded(model);
            }

            public void onUserInfoLoaded(EditMyInfoModel model) {
                userInfo = model;
                populateViews();
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }

            @Override
            public void onCompleted() {
                loadingDialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBasket.getInstance().unregister(wechatAuthObserver);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        super.initView();

        loadingDialog = new LoadingDialog2(this, false);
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

        qqListener = new QqAuthListener();
    }

    /**
     * Redraws the five social rows in two passes. Every row is first reset to unbound: disabled,
     * 0.65 alpha and the "not bound" text. Then each access whose provider matches a known entry
     * is re-enabled at full alpha. A null list leaves all rows unbound. The phone row is not
     * touched here; updatePhoneView handles it.
     */
    private void refreshSocialAccounts(List<EditMyInfoModel.AccessesBean> accessesList) {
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

        // A null list means no bindings, so the reset state above is final.
        if (accessesList == null) return;
        for (EditMyInfoModel.AccessesBean item : accessesList) {
            // A null entry ends the scan, so entries after it are not drawn.
            if (item == null) {
                return;
            }
            // Providers are matched by position in UserRB.providers: index 0 drives the Weibo row,
            // then QQ, Douban, Google+ and WeChat for indices 1 to 4. The label is the access's
            // username, or its name when the username is null.
            if (item.getProvider().equals(UserRB.providers[0])) {
                weiboIconView.setEnabled(true);
                weiboIconView.setAlpha(1f);
                weiboStateView.setText(item.getUsername() == null ? item.getName() : item.getUsername());

            } else if (item.getProvider().equals(UserRB.providers[1])) {
                qqIconView.setEnabled(true);
                qqIconView.setAlpha(1f);
                // The QQ row shows a fixed "bound" string instead of an account name.
                qqStateView.setText(getString(R.string.has_binded));

            } else if (item.getProvider().equals(UserRB.providers[2])) {
                doubanIconView.setEnabled(true);
                doubanIconView.setAlpha(1f);
                doubanStateView.setText(item.getUsername() == null ? item.getName() : item.getUsername());

            } else if (item.getProvider().equals(UserRB.providers[3])) {
                googlePlusIconView.setEnabled(true);
                googlePlusIconView.setAlpha(1f);
                googlePlusStateView.setText(item.getUsername() == null ? item.getName() : item.getUsername());

            } else if (item.getProvider().equals(UserRB.providers[4])) {
                wechatIconView.setEnabled(true);
                wechatIconView.setAlpha(1f);
                wechatStateView.setText(item.getUsername() == null ? item.getName() : item.getUsername());

            }
        }
    }

    /**
     * Disables the phone row when no number is stored and shows the masked number otherwise. The
     * icon's enabled state decides, in onMyClick, between the update menu and the bind-phone flow.
     * It reads userInfo, so a model must be loaded.
     */
    private void updatePhoneView() {
        if (userInfo.getMobile_number() == null) {
            phoneIconView.setEnabled(false);
            phoneStateView.setText(R.string.wei_bang_ding);
        } else {
            phoneIconView.setEnabled(true);
            phoneStateView.setEnabled(true);
            phoneStateView.setText(maskPhoneNumber(userInfo.getMobile_number()));
        }
    }

    /**
     * Fills the profile rows from userInfo. An empty homepage or intro leaves the layout's default
     * text in place. Social rows are redrawn only when an access list exists, and the phone row is
     * refreshed after that.
     */
    private void populateViews() {
        if (userInfo != null) {
            nickNameView.setText(userInfo.getNickname());
            if (!TextUtils.isEmpty(userInfo.getHomepage())) {
                homepageView.setText(userInfo.getHomepage());
            }
            if (!TextUtils.isEmpty(userInfo.getIntro())) {
                profileView.setText(userInfo.getIntro());
            }
            ImageLoader.loadAvatar(this, avatarView, userInfo.getAvatar());
        }

        Logger.log(userInfo);
        if (userInfo != null && userInfo.getAccesses() != null) {
            refreshSocialAccounts(userInfo.getAccesses());
        }
        updatePhoneView();
    }

    @Override
    public void onMyClick(View v) {
        if (ClickUtil.isFastClick()) return;
        switch (v.getId()) {
            case R.id.item_reset_password:
                resetPassword(v);
                Analytics.track(AccountSettingActivity.this, "reset_password");
                break;
            case R.id.item_phone:
                // A bound phone opens a menu with a single "update" item. An unbound phone goes
                // straight to InputPhoneActivity with the bind title.
                if (phoneIconView.isEnabled()) {
                    showPhoneMenu();
                } else {
                    InputPhoneActivity.start(AccountSettingActivity.this, null, getString(R.string.bind_phone_number));
                }

                Analytics.track(this, "bind", "手机");
                break;
            case R.id.item_modify_avatar:
                if (userInfo == null) return;
                Analytics.track(AccountSettingActivity.this, "set_avatar");
                // Request code 100 is matched in onActivityResult, which reads the "resultImage"
                // extra and uploads the picked file.
                ImagePickerActivity.start(this, 100, false);
                break;
            case R.id.item_modify_nickname:
                if (userInfo == null) return;
                Analytics.track(AccountSettingActivity.this, "set_nickname");
                // Opens an edit dialog prefilled with the nickname currently shown, with the
                // cursor placed at the end. The keyboard is shown and hidden as the field gains
                // and loses focus.
                ConfirmDialog.showEditDialog(AccountSettingActivity.this, getString(R.string.update_nickname), R.layout.dialog_edit, getString(R.string.que_ding), getString(R.string.qu_xiao), new ConfirmDialog.ViewInitializer() {
                    @Override
                    public void onInitView(View view) {
                        nicknameEditText = view.findViewById(R.id.et_dialog);
                        nicknameEditText.setText(nickNameView.getText().toString());
                        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the text size is 14sp.
                        nicknameEditText.setTextSize(2, 14);
                        nicknameEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(nicknameMaxLength)});
                        nicknameEditText.setHint(getString(R.string.nickname_hint));
                        nicknameEditText.setSelection(nicknameEditText.getText().length());
                        nicknameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean b) {
                                AssetUtil.setKeyboardVisible(view, b);
                            }
                        });
                    }
                }, new ConfirmDialog.ButtonCallback() {
                    @Override
                    public void onShow(final AlertDialog dialog) {
                        // The positive button's click listener is replaced after the dialog is
                        // shown. This keeps the dialog open when validation fails; it is dismissed
                        // only after a valid nickname is handed to the presenter.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AssetUtil.setKeyboardVisible(nicknameEditText, false);
                                String nickname = nicknameEditText.getText().toString();
                                // Rejects names shorter than 2 characters. For example, "a" shows
                                // the too-short toast, while "ab" goes on to the
                                // AssetUtil.isValidNickname check.
                                if (nickname.length() < 2) {
                                    ToastUtil.show(AccountSettingActivity.this, getString(R.string.nickname_too_short));
                                    return;
                                }

                                if (!AssetUtil.isValidNickname(nickname)) {
                                    ToastUtil.show(AccountSettingActivity.this, getString(R.string.nickname_illegal));
                                    return;
                                }
                                // The request runs in ModifyPresenter. Row state and success
                                // feedback arrive through onNicknameUpdateStart and
                                // onNicknameUpdated.
                                modifyPresenter.modifyNickname(nicknameEditText.getText().toString());
                                dialog.dismiss();
                            }
                        });
                    }
                }, new ConfirmDialog.OnNegative() {
                    @Override
                    public void onNegative() {
                        AssetUtil.setKeyboardVisible(nicknameEditText, false);
                    }
                });
                break;

            case R.id.item_modify_homepage:
                if (userInfo == null) return;
                // Same pattern as the nickname dialog: prefilled from the visible homepage text,
                // the keyboard following focus, and the positive button overridden so that invalid
                // input keeps the dialog open.
                ConfirmDialog.showEditDialog(AccountSettingActivity.this, getString(R.string.modify_homepage), R.layout.dialog_edit, getString(R.string.que_ding), getString(R.string.qu_xiao), new ConfirmDialog.ViewInitializer() {
                    @Override
                    public void onInitView(View view) {
                        homepageEditText = view.findViewById(R.id.et_dialog);
                        homepageEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                        homepageEditText.setText(homepageView.getText().toString());
                        homepageEditText.setHint("http://example.com");
                        homepageEditText.setSelection(homepageEditText.getText().length());
                        homepageEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean b) {
                                AssetUtil.setKeyboardVisible(view, b);
                            }
                        });
                    }
                }, new ConfirmDialog.ButtonCallback() {
                    @Override
                    public void onShow(final AlertDialog dialog) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String homepage = homepageEditText.getText().toString();
                                Logger.debug(this, "homepage = " + homepage);
                                // An empty value is allowed and clears the homepage. A non-empty
                                // value must match Patterns.WEB_URL, whose scheme is optional:
                                // "example.com" passes, while "my site" fails on the space.
                                if (!TextUtils.isEmpty(homepage) && !Patterns.WEB_URL.matcher(homepage).matches()) {
                                    ToastUtil.show(AccountSettingActivity.this, "个人主页,格式无效", -1);
                                    return;
                                }
                                homepage = TextUtils.isEmpty(homepage) ? "" : homepage;
                                // The dialog closes as soon as the request is sent. The row text
                                // changes only when updateHomepage's success callback runs.
                                updateHomepage(homepage);
                                AssetUtil.setKeyboardVisible(homepageEditText, false);
                                dialog.dismiss();
                            }
                        });
                    }
                }, new ConfirmDialog.OnNegative() {
                    @Override
                    public void onNegative() {
                        AssetUtil.setKeyboardVisible(homepageEditText, false);
                    }
                });
                Analytics.track(this, "set_homepage");
                break;
            case R.id.item_modify_user_profile:
                if (userInfo != null) {
                    // Passes the current intro to the editor. The edited text comes back in
                    // onActivityResult under the "profile" extra.
                    SetProfileActivity.start(this, userInfo.getIntro());
                    Analytics.track(this, "set_description");
                }
                break;
            case R.id.item_social_is_show:
                VisiableSocialAccountActivity.start(this);
                Analytics.track(AccountSettingActivity.this, "show_sns_on_homepage");
                break;
            case R.id.item_social_failed_hint:
                // Opens a fixed help article by its id through ArticleNavigator.
                ArticleNavigator.openArticle((Context) this, "1dbabe384ae2", (String) null);
                break;
            case R.id.item_social_weibo:
                // The loading dialog is shown before the checks, so every exit path below either
                // hides it or leaves the Weibo callback to hide it.
                showLoading();
                if (!WeiboManager.getInstance().isWeiboInstalled(this)) {
                    ToastUtil.show(this, R.string.weibo_not_installed, Toast.LENGTH_SHORT);
                    hideLoading();
                    return;
                }
                // The Weibo row is bound. Unbinding is offered only when an access id for "weibo"
                // is found in the loaded list.
                if (weiboIconView.isEnabled()) {
                    Analytics.track(AccountSettingActivity.this, "unbind", "微博");
                    hideLoading();
                    String weiboId = findAccessId("weibo");
                    if (!TextUtils.isEmpty(weiboId)) {
                        confirmUnbind("weibo");
                    }
                } else {
                    // The row is unbound, so Weibo client SSO starts. Its result comes back
                    // through onActivityResult to ssoHandler and then WeiboAuthCallback.
                    bindWeibo();
                    Analytics.track(this, "bind", "微博");
                }
                break;
            case R.id.item_social_wechat:
                if (wechatIconView.isEnabled()) {
                    confirmUnbind("wechat");
                    Analytics.track(AccountSettingActivity.this, "unbind", "微信");
                } else {
                    // Authorization leaves the app. The code comes back through the registered
                    // observer into onWechatAuthReceived, and onResume hides the dialog when the
                    // screen returns.
                    showLoading();
                    WeChatAuthenticator.INTANCE.authorize(this, null);
                    Analytics.track(this, "bind", "微信");
                }
                break;
            case R.id.item_social_qq:
                // The QQ row is bound, so unbinding uses the server provider string "qq_connect".
                // Otherwise the Tencent login starts, and its result reaches QqAuthListener.
                if (qqIconView.isEnabled()) {
                    confirmUnbind("qq_connect");
                    Analytics.track(AccountSettingActivity.this, "unbind", "QQ");
                } else {
                    bindQq();
                    Analytics.track(this, "bind", "QQ");
                }
                break;
            case R.id.item_social_douban:
                if (doubanIconView.isEnabled()) {
                    // Unbinding passes the ShareSDK Platform object rather than a provider string.
                    // unbindSocial maps the platform name to a provider and also revokes the local
                    // ShareSDK authorization.
                    Platform platformDouban = ShareSDK.getPlatform(Douban.NAME);
                    confirmUnbind(platformDouban);
                    Analytics.track(AccountSettingActivity.this, "unbind", "豆瓣");
                } else {
                    Platform dbPlatform = ShareSDK.getPlatform(Douban.NAME);
                    // Clears any stored ShareSDK account for Douban before bindPlatform starts
                    // authorization.
                    dbPlatform.removeAccount(true);
                    bindPlatform(ShareSDK.getPlatform(Douban.NAME));
                    Analytics.track(this, "bind", "豆瓣");
                }
                break;
            case R.id.item_social_google_plus:
                if (googlePlusIconView.isEnabled()) {
                    Platform platformG = ShareSDK.getPlatform(GooglePlus.NAME);
                    confirmUnbind(platformG);
                    Analytics.track(AccountSettingActivity.this, "unbind", "G+");
                } else {
                    Platform gpPlatform = ShareSDK.getPlatform(GooglePlus.NAME);
                    // As with Douban, the stored ShareSDK account for Google+ is removed before
                    // authorizing.
                    gpPlatform.removeAccount(true);
                    bindPlatform(ShareSDK.getPlatform(GooglePlus.NAME));
                    Analytics.track(this, "bind", "G+");
                }
                break;
        }

    }

    /**
     * Builds a context menu holding one item, "update phone number". contextMenuListener handles
     * the selection.
     */
    private void showPhoneMenu() {
        ContextMenuDialog dialog = new ContextMenuWithDividerDialog(this, contextMenuListener);
        ArrayList<ContextMenuDialog.ContextMenuItem> dataList = new ArrayList<>();
        ContextMenuDialog.ContextMenuItem menuItem = new ContextMenuDialog.ContextMenuItem();
        menuItem.menuId = R.id.menu_update;
        menuItem.text = getString(R.string.update_phone_number);
        dataList.add(menuItem);
        dialog.addItems(dataList);
        dialog.show();
    }

    /**
     * Asks the server whether a secure session is already active. If it is, the change-phone
     * confirmation appears at once. If not, SecurityVerificationActivity opens and
     * awaitingSecureVerify is set, so the returning result shows the confirmation instead of
     * unbinding. A null model does nothing.
     */
    private void startSecureVerification() {
        ApiClient.getInstance().checkSecureSession(new HttpCallback<SecureActive>() {
            @Override
            public void onSuccess(SecureActive o) {
                onSecureActive(o);
            }

            public void onSecureActive(SecureActive model) {
                if (model != null) {
                    if (model.in_secure_session) {
                        showChangePhoneConfirm();
                    } else {
                        SecurityVerificationActivity.start(AccountSettingActivity.this);
                        awaitingSecureVerify = true;
                    }
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * On success, clears the locally stored number, shows the server's message when it has one,
     * and redraws the phone row as unbound.
     */
    private void unbindPhone() {
        ApiClient.getInstance().unbindPhone(new HttpCallback<BaseResponData>() {
            @Override
            public void onSuccess(BaseResponData model) {
                onPhoneUnbound(model);
            }

            public void onPhoneUnbound(BaseResponData model) {
                if (!TextUtils.isEmpty(userInfo.getMobile_number())) {
                    userInfo.setMobile_number(null);
                }
                if (model != null && !TextUtils.isEmpty(model.message)) {
                    ToastUtil.show(AccountSettingActivity.this, model.message);
                }
                updatePhoneView();
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * Routes menu selections: update starts secure verification, and unbind calls unbindPhone. The
     * dialog is dismissed after any item.
     */
    private ContextMenuDialog.OnContextMenuItemClickListener contextMenuListener = new ContextMenuDialog.OnContextMenuItemClickListener() {
        @Override
        public void onContextMenuItemClicked(ContextMenuDialog.ContextMenuItem menuItem, Dialog dialog) {
            switch (menuItem.menuId) {
                case R.id.menu_update:
                    startSecureVerification();
                    break;
                case R.id.menu_unbind:
                    unbindPhone();
                    break;
            }

            dialog.dismiss();
        }
    };

    /**
     * Set only when secure verification is launched from the update flow. onActivityResult reads
     * it for request 109 and always resets it there, whatever the result code.
     */
    private boolean awaitingSecureVerify = false;

    /**
     * Confirms the phone change. Accepting opens InputPhoneActivity with the "update phone number"
     * title; cancelling does nothing.
     */
    private void showChangePhoneConfirm() {
        ConfirmDialog.show(
                this,
                getString(R.string.ti_shi),
                getString(R.string.whether_change_tel),
                getString(R.string.que_ding),
                getString(R.string.qu_xiao),
                new ConfirmDialog.OnPositive() {
                    @Override
                    public void onPositive() {
                        InputPhoneActivity.start(AccountSettingActivity.this, null, getString(R.string.update_phone_number));
                    }
                },
                new ConfirmDialog.OnNegative() {
                    @Override
                    public void onNegative() {
                    }
                }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideLoading();
    }

    /**
     * Shows the dialog only when it exists and is not already showing, so repeated calls stack
     * nothing.
     */
    private void showLoading() {
        if (loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.show();
    }

    /**
     * Skips the dismiss while the activity is finishing, and when the dialog is absent or already
     * hidden.
     */
    private void hideLoading() {
        if (!isFinishing())
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
    }

    /**
     * Returns the id, as a string, of the first access whose provider equals accessType exactly.
     * It returns null when none matches or the list is null. userInfo must already be loaded.
     */
    public String findAccessId(String accessType) {
        String targetId = null;
        if (userInfo.getAccesses() != null) {
            for (EditMyInfoModel.AccessesBean item : userInfo.getAccesses()) {
                if (item.getProvider().equals(accessType)) {
                    targetId = String.valueOf(item.getId());
                    break;
                }
            }
        }

        return targetId;
    }

    /**
     * Handles the Tencent login result. A non-null result is cast to a JSONObject, and its
     * access_token and openid are sent to bindSocialAccount under "qq_connect". getString throws
     * JSONException when a key is missing; that case is caught and printed, and nothing is bound.
     */
    private class QqAuthListener implements IUiListener {
        @Override
        public void onComplete(Object o) {
            hideLoading();
            if (o != null) {
                JSONObject json = (JSONObject) o;
                try {
                    String accessToken = json.getString("access_token");
                    String uid = json.getString("openid");
                    if (accessToken == null || uid == null) {
                        ToastUtil.show(AccountSettingActivity.this, R.string.load_error, Toast.LENGTH_SHORT);
                    }
                    bindSocialAccount("qq_connect", uid, accessToken, null, null);
                    // Drops the existing local "qq_connect" entry. The bind runs asynchronously,
                    // and its success handler appends the server's new entry before redrawing.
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
     * Receives the Weibo SSO result. A token that parses and has a valid session is stored in
     * WeiboTokenStore, then bound with uid, token and expiry time as a string. Otherwise nothing
     * is sent to the server.
     */
    private class WeiboAuthCallback implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
            if (accessToken != null && accessToken.isSessionValid()) {
                WeiboTokenStore.save(getApplicationContext(), accessToken);
                bindSocialAccount("weibo", accessToken.getUid(), accessToken.getToken(), accessToken.getExpiresTime() + "", null);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(AccountSettingActivity.this, R.string.auth_error, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            hideLoading();
            Toast.makeText(AccountSettingActivity.this, R.string.auth_cancle, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds AuthInfo from the app key, redirect URL and requested scopes, then starts client SSO.
     * The SsoHandler is kept so onActivityResult can forward the result to it.
     */
    private void bindWeibo() {
        AuthInfo authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://api.weibo.com/oauth2/default.html",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        ssoHandler = new SsoHandler(this, authInfo);
        ssoHandler.authorizeClientSso(new WeiboAuthCallback());
    }

    @Override
    public void onWechatAuthReceived(String code) {
        if (code.equalsIgnoreCase("wechat_cancel")) {
            hideLoading();
        } else {
            bindSocialAccount("wechat", null, null, null, code);
        }
    }

    /**
     * Logs in only when the Tencent session is not already valid; with a valid session this call
     * does nothing. Login results arrive at qqListener, which onActivityResult also feeds.
     */
    private void bindQq() {
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
        if (!tencent.isSessionValid()) {
            tencent.login(this, "get_user_info", qqListener);
        }
    }

    /**
     * Swaps the clicked view through ActionViewReplacer while checking access, and restores it in
     * onCompleted. When only_access is true, a toast says that users who log in with a social
     * account have no password reset. Otherwise the reset options screen opens. A null model does
     * nothing.
     */
    private void resetPassword(View v) {
        final ActionViewReplacer replaceView = new ActionViewReplacer();
        replaceView.replace(v, this);
        ApiClient.getInstance().checkCanAccess(new HttpCallback<CanAccessModel>() {
            @Override
            public void onSuccess(CanAccessModel o) {
                onCanAccess(o);
            }

            public void onCanAccess(CanAccessModel model) {
                if (model == null) return;
                boolean only_access = model.only_access;
                if (only_access) {
                    ToastUtil.show(AccountSettingActivity.this, "社交账号登录用户没有重置密码功能", -1);
                } else {
                    SelectResetPSActivity.start(AccountSettingActivity.this);
                }
            }

            @Override
            public void onCompleted() {
                replaceView.restore();
            }
        });
    }

    /**
     * Shows loading, creates ShareHelper on first use and reuses it afterwards, then authorizes
     * the ShareSDK platform. Authorized parameters go to bindThirdParty. On failure a toast
     * appears only for the "onCancel" error code, and loading is hidden in every failure case.
     */
    private void bindPlatform(final Platform platform) {
        showLoading();

        if (shareHelper == null) shareHelper = new ShareHelper();
        shareHelper.authorize(this, platform, new ShareHelper.ShareCallback() {
            @Override
            public void onAuthorized(Map<String, String> parmas, Platform platform) {
                bindThirdParty(parmas, platform);
            }

            @Override
            public void onAuthFailed(Platform platform, String errorCode) {
                if (!TextUtils.isEmpty(errorCode) && errorCode.equals("onCancel")) {
                    ToastUtil.show(AccountSettingActivity.this, getString(R.string.auth_cancle));
                }
                hideLoading();
            }
        });
    }

    /**
     * Accepts either a provider string, as for Weibo, QQ and WeChat, or a ShareSDK Platform, as
     * for Douban and Google+. After the user confirms, the object is passed unchanged to
     * unbindSocial.
     */
    private void confirmUnbind(final Object obj) {
        ConfirmDialog.show(
                this,
                getString(R.string.ti_shi),
                getString(R.string.unbind_social_account),
                getString(R.string.que_ding),
                getString(R.string.qu_xiao),
                new ConfirmDialog.OnPositive() {
                    @Override
                    public void onPositive() {
                        unbindSocial(obj);
                    }
                },
                new ConfirmDialog.OnNegative() {
                    @Override
                    public void onNegative() {

                    }
                }
        );
    }

    /**
     * Resolves the access id in one of two ways. A Platform's name is mapped to a provider through
     * findAccessByPlatform; a string is looked up directly with findAccessId. The server unbind
     * then runs, and onCompleted hides loading.
     */
    private void unbindSocial(final Object obj) {
        showLoading();
        String accessesId = null;
        if (obj instanceof Platform) {
            Platform platform = (Platform) obj;
            EditMyInfoModel.AccessesBean access = findAccessByPlatform(platform.getName());
            // No local access matches this platform, so a toast names the platform and no request
            // is sent.
            if (access == null) {
                ToastUtil.show(this, "没有 platform : " + platform.getName(), -1);
                return;
            }
            accessesId = String.valueOf(access.getId());
        } else {
            accessesId = findAccessId((String) obj);
        }

        ApiClient.getInstance().unbindSocialAccount(accessesId, new HttpCallback<BaseResponData>() {
            @Override
            public void onSuccess(BaseResponData o) {
                onUnbindResult(o);
            }

            public void onUnbindResult(BaseResponData model) {
                // The ShareSDK path removes the entry by platform name, which is mapped to a
                // provider, revokes the local platform authorization and sets RESULT_OK. The
                // string path clears the stored Weibo token or logs out of Tencent, then removes
                // the entry by the literal provider.
                if (obj instanceof Platform) {
                    Platform platform = (Platform) obj;
                    removeAccess(platform.getName(), true);
                    revokePlatformAuth(platform);
                    setResult(RESULT_OK);
                } else {
                    String provider = (String) obj;
                    if (provider.equalsIgnoreCase("weibo")) {
                        WeiboTokenStore.clear(AccountSettingActivity.this);
                    } else if (provider.equalsIgnoreCase("qq_connect")) {
                        if (tencent == null) {
                            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", AccountSettingActivity.this);
                        }
                        tencent.logout(AccountSettingActivity.this);
                    }
                    removeAccess(provider, false);
                }

                // 刷新视图
                refreshSocialAccounts(userInfo.getAccesses());
                ToastUtil.show(AccountSettingActivity.this, getString(R.string.unbind_success), Toast.LENGTH_SHORT);
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }
        });
    }


    /**
     * Google+ is signed out through GoogleAuth. Any other platform has its ShareSDK account
     * removed, but only when its authorization is still valid.
     */
    private void revokePlatformAuth(Platform plat) {
        if (GooglePlus.NAME.equals(plat.getName())) {
            GoogleAuth  googleAuth = new GoogleAuth(this);
            googleAuth.signOut();
        } else {
            if (plat.isAuthValid()) plat.removeAccount(true);
        }
    }

    /**
     * Sends ShareSDK's authorization parameters to the server. On success with no loaded profile,
     * the whole profile is refetched. Otherwise the entry for the returned provider is replaced:
     * for example, binding Douban drops the old Douban entry, appends the new one and re-enables
     * that row.
     */
    private void bindThirdParty(Map<String, String> parmas, final Platform platform) {
        Logger.debug(this, " bind platform : " + platform.getName());
        showLoading();

        ApiClient.getInstance().bindShareSdkAccount(parmas, new HttpCallback<EditMyInfoModel.AccessesBean>() {
            @Override
            public void onSuccess(EditMyInfoModel.AccessesBean o) {
                onBindSuccess(o);
            }

            public void onBindSuccess(EditMyInfoModel.AccessesBean model) {
                if (model != null) {
                    if (userInfo == null) {
                        loadUserInfo();
                    } else {
                        // Passing true makes removeAccess map the provider through
                        // PlatformNameMapper before comparing.
                        removeAccess(model.getProvider(), true);
                        userInfo.getAccesses().add(model);
                        refreshSocialAccounts(userInfo.getAccesses());
                    }

                    setResult(RESULT_OK);
                    ToastUtil.show(AccountSettingActivity.this, R.string.bind_social_success, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Code 1301 shows a dialog with the server's message and a help link. Any other
                // failure code gets the callback's default handling.
                if (code == 1301) {
                    showBindFailureHelp(msg);
                } else {
                    super.onFailure(code, msg);
                }

                Analytics.trackBindFailure(AccountSettingActivity.this, msg);
                // Every bind failure also revokes the local platform authorization, so the next
                // attempt starts from an unauthorized platform.
                revokePlatformAuth(platform);
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }
        });

    }

    /**
     * Fills only the fields whose arguments are non-empty. QQ sends provider, uid and token; Weibo
     * sends those plus expires_at; WeChat sends only provider and authorize_code. On success the
     * local entry for the provider is replaced and the rows are redrawn, as in bindThirdParty, but
     * the provider string is used as given.
     */
    private void bindSocialAccount(String provider, String uid, String accessToken, String expressAt, String authorizeCode) {
        showLoading();
        BindSocialAccountRequestModel r = new BindSocialAccountRequestModel();
        if (!TextUtils.isEmpty(provider)) {
            r.provider = provider;
        }
        if (!TextUtils.isEmpty(uid)) {
            r.uid = uid;
        }
        if (!TextUtils.isEmpty(accessToken)) {
            r.access_token = accessToken;
        }
        if (!TextUtils.isEmpty(expressAt)) {
            r.expires_at = expressAt;
        }
        if (!TextUtils.isEmpty(authorizeCode)) {
            r.authorize_code = authorizeCode;
        }
        ApiClient.getInstance().bindSocialAccount(r, new HttpCallback<EditMyInfoModel.AccessesBean>() {

            @Override
            public void onSuccess(EditMyInfoModel.AccessesBean o) {
                onBindSuccess(o);
            }

            public void onBindSuccess(EditMyInfoModel.AccessesBean model) {
                if (model != null) {
                    if (userInfo == null) {
                        loadUserInfo();
                    } else {
                        removeAccess(model.getProvider(), false);
                        userInfo.getAccesses().add(model);
                        refreshSocialAccounts(userInfo.getAccesses());
                    }

                    setResult(RESULT_OK);
                    ToastUtil.show(AccountSettingActivity.this, R.string.bind_social_success, Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Failure handling matches bindThirdParty: code 1301 opens the help dialog, other
                // codes use the default handling, and the failure is tracked. No platform
                // authorization is revoked here.
                if (code == 1301) {
                    showBindFailureHelp(msg);
                } else {
                    super.onFailure(code, msg);
                }
                Analytics.trackBindFailure(AccountSettingActivity.this, msg);
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }
        });
    }

    /**
     * Shows the server's failure message with an empty title and a "see help" button. Accepting
     * opens the help page and tracks that the help was viewed.
     */
    private void showBindFailureHelp(String msg) {
        ConfirmDialog.show(
                AccountSettingActivity.this,
                "",
                msg,
                getString(R.string.see_help),
                new ConfirmDialog.OnPositive() {
                    @Override
                    public void onPositive() {
                        LinkOpener.open("https://help.example/p/639370fae073", AccountSettingActivity.this);
                        Analytics.track(AccountSettingActivity.this, "view_help_when_bind_failure");
                    }
                },
                new ConfirmDialog.OnNegative() {
                    @Override
                    public void onNegative() {

                    }
                }
        );
    }

    /**
     * Stores the number returned from the phone screen and redraws the row. Without a loaded
     * profile it refetches instead, and the fresh profile carries the number from the server.
     */
    private void setPhoneNumber(String phone) {
        if (userInfo == null) {
            loadUserInfo();
            return;
        }
        userInfo.setMobile_number(phone);
        updatePhoneView();
    }

    /**
     * Maps a ShareSDK platform name to its server provider, then returns the first access with
     * that provider. It returns null when nothing matches or the list is null.
     */
    private EditMyInfoModel.AccessesBean findAccessByPlatform(String platformName) {
        if (userInfo.getAccesses() != null) {
            String searchProvider = PlatformNameMapper.toProvider(platformName);
            for (EditMyInfoModel.AccessesBean item : userInfo.getAccesses()) {
                if (item.getProvider().equals(searchProvider)) return item;
            }
        }
        return null;
    }

    /**
     * Removes at most one entry: the first whose provider matches. When fromShareSDK is true, the
     * given name is first mapped to a server provider. The int index selects List.remove(int), so
     * the entry at that position is removed.
     */
    private void removeAccess(String provider, boolean fromShareSDK) {
        if (userInfo != null && userInfo.getAccesses() != null) {
            String searchProvider = provider;

            if (fromShareSDK) {
                searchProvider = PlatformNameMapper.toProvider(provider);
            }
            int rmIndex = -1;
            for (int i = 0; i < userInfo.getAccesses().size(); i++) {
                if (userInfo.getAccesses().get(i).getProvider().equals(searchProvider)) {
                    rmIndex = i;
                    break;
                }
            }

            if (rmIndex != -1) {
                userInfo.getAccesses().remove(rmIndex);
            }
        }
    }

    /**
     * Counts poll ticks for pollAvatarFile. It starts at 1 and is reset to 1 whenever a poll ends,
     * so the next pick starts fresh.
     */
    private int pollCount = 1;

    // Polls once a second (up to about ten times) until the picked image file has content, then uploads it
    private void pollAvatarFile(final File handleFile) {
        final Timer timer = new Timer();
        // Created on the calling main thread, so handleMessage runs there even though the Timer
        // fires on its own thread. That lets it touch the presenter, the dialog and the toast.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (handleFile.length() > 0) {
                    modifyPresenter.uploadAvatar(handleFile);
                    timer.cancel();
                    pollCount = 1;
                } else if (pollCount > 10) {
                    timer.cancel();
                    pollCount = 1;
                    hideLoading();
                    ToastUtil.show(AccountSettingActivity.this, R.string.load_error, Toast.LENGTH_SHORT);
                } else {
                    pollCount++;
                }
            }
        };
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(0);
            }
        };
        // The first check runs 1000 ms after scheduling and then every 1000 ms, until one branch
        // cancels the timer.
        timer.schedule(task, 1000, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        Tencent.handleResultData(data, qqListener);

        // Request 100 is the image picker. The chosen Uri's path is both uploaded and remembered
        // in avatarPath. Loading appears 100 ms later through the main handler. An empty file
        // starts polling; a file that already has content is uploaded at once.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK) {
                if (data != null && data.getExtras() != null) {
                    Object extra = data.getExtras().get("resultImage");

                    if (extra != null) {
                        Uri imageUri = (Uri) extra;
                        File handleFile = new File(imageUri.getPath());
                        avatarPath = imageUri.getPath();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showLoading();
                            }
                        }, 100);
                        if (handleFile.length() <= 0) {
                            pollAvatarFile(handleFile);
                        } else {
                            modifyPresenter.uploadAvatar(handleFile);
                        }
                    }
                }
            }
        } else if (requestCode == 109) {
            // With RESULT_OK, a verification started from the update flow leads to the
            // change-phone confirmation, and any other case unbinds the phone.
            if (resultCode == RESULT_OK) {
                if (awaitingSecureVerify) {
                    showChangePhoneConfirm();
                } else {
                    unbindPhone();
                }
            }
            awaitingSecureVerify = false;
        } else {
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case 1:
                        // Case 1 writes the edited intro into the model, the row, and the cached
                        // account, which is saved. It then sets RESULT_OK.
                        String profile = data.getStringExtra("profile");
                        if (profileView != null) {
                            userInfo.setIntro(profile);
                            profileView.setText(profile);
                            currentUser.intro = profile;
                            AccountManager.getInstance().saveUser(currentUser);
                            setResult(RESULT_OK);
                        }
                        break;
                    case 2320:
                        if (data != null && resultCode == RESULT_OK) {
                            String phone = data.getStringExtra("phone_number");
                            setPhoneNumber(phone);
                            setResult(RESULT_OK);
                        }
                        break;
                }
            } else if (resultCode == RESULT_CANCELED && requestCode == 1) {
                return;
            }

            super.onActivityResult(requestCode, resultCode, data);
            // Weibo SSO results are forwarded only from this branch, because requests 100 and 109
            // never reach it.
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }

    }

    /**
     * Disables the nickname row while the request runs, so the dialog cannot be reopened and
     * submitted twice.
     */
    public void onNicknameUpdateStart() {
        showLoading();
        findViewById(R.id.item_modify_nickname).setEnabled(false);
    }

    /**
     * Re-enables the row and hides loading in every case. Only on success does it show the new
     * name, set RESULT_OK and post UpdateUserCenterInfoEvent for other screens.
     */
    public void onNicknameUpdated(boolean success, String nickname) {
        hideLoading();
        View nicknameItem = findViewById(R.id.item_modify_nickname);
        nicknameItem.setEnabled(true);
        if (success) {
            nickNameView.setText(nickname);
            setResult(RESULT_OK);
            ToastUtil.show(this, R.string.set_success, Toast.LENGTH_LONG);
            RxBus.getInstance().post(new UpdateUserCenterInfoEvent());
        }
    }

    /**
     * Only disables the avatar row. The loading dialog was already shown by the delayed post in
     * onActivityResult.
     */
    public void onAvatarUpdateStart() {
        findViewById(R.id.item_modify_avatar).setEnabled(false);
    }

    /**
     * On success the avatar is reloaded from the local file in avatarPath rather than from the
     * server, and an UpdateUserCenterInfoEvent is posted.
     */
    public void onAvatarUpdated(boolean success, UserRB user) {
        hideLoading();
        View avatarItem = findViewById(R.id.item_modify_avatar);
        avatarItem.setEnabled(true);
        if (success) {
            ImageView imageView = findViewById(R.id.img_user_avatar);

            ImageLoader.loadAvatar(this, imageView, avatarPath);
            RxBus.getInstance().post(new UpdateUserCenterInfoEvent());
            setResult(RESULT_OK);
            ToastUtil.show(this, R.string.set_success, Toast.LENGTH_LONG);
        }
    }

    /**
     * Sends the user id and the new homepage; an empty string clears the homepage. On success the
     * row, the model and the cached account are all updated, and the account is saved before
     * RESULT_OK is set.
     */
    private void updateHomepage(final String homepage) {
        ApiClient.getInstance().updateHomepage(String.valueOf(userInfo.getId()), homepage, new HttpCallback<UserRB>() {
            @Override
            public void onSuccess(UserRB o) {
                onHomepageUpdated(o);
            }

            public void onHomepageUpdated(UserRB model) {
                homepageView.setText(homepage);
                userInfo.setHomepage(homepage);
                currentUser.homepage = homepage;
                AccountManager.getInstance().saveUser(currentUser);
                ToastUtil.show(AccountSettingActivity.this, R.string.set_success, Toast.LENGTH_LONG);
                setResult(RESULT_OK);
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Any non-empty input works. For length 1 the result is "*", and "12" becomes "*2". An empty
     * string makes the final substring start past the end.
     */
    private String maskPhoneNumber(String mainNumber) {
        int numberLength = mainNumber.length();
        int lessThird = numberLength / 3;
        int maskLength = lessThird + 1;
        StringBuilder maskNumber = new StringBuilder();
        for (int i = 0; i < maskLength; i++) {
            maskNumber.append("*");
        }
        // Masks a run of length/3 + 1 characters starting at index length/3. For an 11-digit
        // number, 3 characters are kept, 4 are masked and 4 remain, so "13812345678" becomes
        // "138****5678". For 5 digits, index 1 starts a 2-character mask: "12345" becomes "1**45".
        // Only the run at that index is masked.
        return mainNumber.substring(0, lessThird) + maskNumber.toString() + mainNumber.substring(lessThird + maskLength);
    }
}
