/*
 * Serves as the shared base for login screens: it wires the QQ, WeChat, Weibo and Douban icons and
 * turns successful WeChat, QQ and Douban logins into one common onLoginSuccess path. getRootView
 * and getLoginPresenter return null in this class, and initViews reads its icons from getRootView.
 * onAttach stores the activity, and initViews uses it to build the Weibo SsoHandler, so initViews
 * has to run after attach. A WeChat click registers the injected LoginPresenter with EventBasket,
 * onWechatAuthReceived exchanges the returned code with the server, and the observer is
 * unregistered on cancel or in onDetach. Results from other screens come back through
 * onActivityResult, which passes them to the Tencent and Weibo SDKs first and then switches on the
 * request code.
 */
package com.sybevik.jianshu.ui.login.normal.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.mvp2.BasePresenter;
import com.sybevik.jianshu.common.base.fragment.BaseJianShuFragment;
import com.sybevik.jianshu.common.events.login.LoginStatusChangedEvent;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.view.rounded_imageview.RoundedImageView;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.core.report.ErrorReporter;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.WeChatLoginRequestModel;
import com.sybevik.jianshu.jslogin.R;
import com.sybevik.jianshu.support.observer.EventBasket;
import com.sybevik.jianshu.ui.login.LoginActivity;
import com.sybevik.jianshu.ui.login.normal.QQAuthorizeActivity;
import com.sybevik.jianshu.ui.login.normal.contract.LoginCallbacks;
import com.sybevik.jianshu.ui.login.normal.presenter.LoginPresenter;
import com.obrovan.jshulib.Analytics;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.web.WeiboSdkWebActivity;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import haruki.jianshu.com.jsshare.wechat.login.WeChatLoginManager;
import jianshu.foundation.event.EventDispatcher;
import jianshu.foundation.router.Router;
import jianshu.foundation.util.AppPreferences;
import jianshu.foundation.util.ChannelHelper;
import jianshu.foundation.util.Logger;

public abstract class BaseLoginFragment extends BaseJianShuFragment implements View.OnClickListener, LoginCallbacks.LoginView, LoginPresenter.LoginCallback {
    /**
     * Registered with EventBasket only when the WeChat icon is clicked and WeChat is installed. It
     * is unregistered on a WeChat cancel and in onDetach. While it is null, registering and
     * unregistering are both skipped.
     */
    private LoginPresenter wechatAuthObserver;
    protected LoadingDialog loadingDialog = null;
    protected RoundedImageView wechatIcon;
    protected RoundedImageView qqIcon;
    protected RoundedImageView weiboIcon;
    protected RoundedImageView doubanIcon;
    /**
     * Set in onAttach. It is used for the Weibo handler, the channel lookup, toasts and analytics,
     * and it is the activity finished after a login.
     */
    private Activity activity;
    /**
     * Handed to Tencent.onActivityResultData and stays null until setUiListener is called.
     */
    private IUiListener uiListener;

    private SsoHandler ssoHandler;
    private String source = "";

    @Override
    public void setLoginType(int type) {

    }

    /**
     * Only an observer set here gets registered when the WeChat icon is clicked, so it has to be
     * set before that click.
     */
    public void setWechatAuthObserver(LoginPresenter wechatAuthReceivedObserver) {
        wechatAuthObserver = wechatAuthReceivedObserver;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host context is not an Activity.
        this.activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        // Dropping the registration here stops a WeChat login that is still pending from reaching
        // this fragment after it leaves its activity.
        if (wechatAuthObserver != null) {
            if (Logger.isEnabled()) {
                Logger.debug(TAG, "mWechatAuthReceivedObserver onDetach");
            }
            if (wechatAuthObserver != null) {
                EventBasket.getInstance().unregister(wechatAuthObserver);
            }
        }
        super.onDetach();
    }

    protected void initViews() {
        loadingDialog = new LoadingDialog(getActivity(), false);

        // All four icons share this fragment as their click listener, and onClick tells them apart
        // by view id.
        doubanIcon = (RoundedImageView) getRootView().findViewById(R.id.iv_douban);
        qqIcon = (RoundedImageView) getRootView().findViewById(R.id.iv_qq);
        wechatIcon = (RoundedImageView) getRootView().findViewById(R.id.iv_wechat);
        weiboIcon = (RoundedImageView) getRootView().findViewById(R.id.iv_weibo);

        doubanIcon.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);

        // This is built from the activity stored in onAttach. onActivityResult forwards
        // authorization results to it.
        ssoHandler = new SsoHandler(activity,
                new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://api.weibo.com/oauth2/default.html",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));

    }

    @Override
    public SsoHandler getSsoHandler() {
        return ssoHandler;
    }


    /**
     * Returns null in this class, while initViews calls findViewById on the result, so the
     * inflated layout must be available here before initViews runs.
     */
    protected View getRootView() {
        return null;
    }


    @Override
    public void onLoginSuccess(Activity activity, UserRB user, int fromFlag) {
        // callbackId can only be non-null when the host is a LoginActivity.
        String callbackId = null;
        if (activity instanceof LoginActivity) {
            callbackId = ((LoginActivity) activity).callbackId;
        }
        Router.invoke(AppContext.getContext(), "mainApps/bindPush", user.id + "");
        // The user is stored in UserManager before LoginStatusChangedEvent is posted, and the
        // subscription push flags are saved from the same UserRB.
        UserManager.getInstance().login(user);
        saveUser(user);
        EventDispatcher.getInstance().post(new LoginStatusChangedEvent(true));
        AppPreferences.setSubscriptionPushEnabled(activity, user.enable_subscription_push);
        AppPreferences.setDefaultSubscriptionPush(activity, user.default_subscription_push);
        hideLoading();


        // A non-empty callbackId is returned under KEY_DATA with RESULT_OK, and both onboarding
        // screens are skipped. Otherwise fromFlag 2, which the WeChat, QQ, Douban and QQ-result
        // paths here all pass, routes a user whose nickname is a slug to complete-info; failing
        // that, a newly registered user goes to recommendations.
        if (!TextUtils.isEmpty(callbackId)) {
            Intent intent = new Intent();
            intent.putExtra("KEY_DATA", callbackId);
            activity.setResult(Activity.RESULT_OK, intent);
        } else if (fromFlag == 2) {
            if (user.is_nickname_slug) {
                UserManager.getInstance().setNeedCompleteInfo(true);
                Router.invoke(activity, "mainApps/launchUserCompleteInfoActivity");
            } else if (user.is_newly_registered) {
                Router.invoke(activity, "mainApps/launchSpecialRecommendActivity");
            }
        }

        // The host app's activity stack is fetched through the router. A null result skips the
        // check below, as does any size other than 2.
        List<Activity> appActivityStacks = (List<Activity>) Router.invoke(this.activity, "mainApps/get_app_activity_stacks");

        // With only the auth page left below this one, finishing would leave no main screen
        if (appActivityStacks != null && appActivityStacks.size() == 2) {
            boolean isLaunchMain = false;
            // isLaunchMain ends true if either of the two entries is a Weibo SDK web page or a
            // QQAuthorizeActivity.
            for (Activity appActivityStack : appActivityStacks) {
                isLaunchMain = isWebAuthActivity(appActivityStack);
                if (isLaunchMain) {
                    break;
                }
            }
            if (isLaunchMain) {
                Router.invoke(this.activity, "mainApps/launchMainActivity");
            }
        }

        // The attached activity is finished on every path, including the callbackId path right
        // after its result is set.
        this.activity.finish();
    }

    private boolean isWebAuthActivity(Activity activity) {
        return activity != null && (activity instanceof WeiboSdkWebActivity
                || activity instanceof QQAuthorizeActivity);
    }

    private void saveUser(UserRB user) {
        // This only identifies the user to Analytics; the login state itself is held by
        // UserManager.login above.
        Analytics.identifyUser(user);
    }

    @Override
    public void setUiListener(IUiListener listener) {
        this.uiListener = listener;
    }

    @Override
    public void hideLoading() {
        // The null check covers a call made before initViews has created the dialog.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void showLoading() {
        // Creates a dialog with the one-argument constructor if initViews has not run yet, and
        // never calls show on a dialog that is already showing.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        // The dialog is dismissed here so it does not outlive the fragment when a request is still
        // running.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void setPresenter(BasePresenter presenter) {

    }

    @Override
    public void onWechatAuthReceived(final String authorizeCode) {
        if (Logger.isEnabled()) {
            Logger.debug(TAG, "mWechatAuthReceivedObserver onWechatAuthReceived");
        }
        // The literal "wechat_cancel", compared ignoring case, ends the attempt without any server
        // call: the observer is dropped and the loading dialog is hidden. Any other string is
        // treated as an authorize code.
        if (authorizeCode.equalsIgnoreCase("wechat_cancel")) {
            if (wechatAuthObserver != null) {
                EventBasket.getInstance().unregister(wechatAuthObserver);
            }
            hideLoading();
        } else {
            // Each stage of the WeChat exchange is reported under its own wechat_type (received,
            // success, failed), together with the code and a millisecond timestamp.
            Map<String, String> params = new HashMap<>();
            params.put("logs[][wechat_type]", "onWechatAuthReceived");
            params.put("logs[][authorize_code]", authorizeCode);
            params.put("logs[][x_timestamp]", String.valueOf(System.currentTimeMillis()));
            ErrorReporter.report(params);

            WeChatLoginRequestModel requestModel = new WeChatLoginRequestModel();
            requestModel.provider = "wechat";
            requestModel.authorize_code = authorizeCode;
            String channel = ChannelHelper.getChannel(activity);
            // package_source is left unset when the channel is null or empty.
            if (!TextUtils.isEmpty(channel)) {
                requestModel.package_source = channel;
            }

            CommentApi.getInstance().wechatLogin(requestModel, new SimpleCallback<UserRB>() {
                        @Override
                        public void onSuccess(UserRB user) {
                            Map<String, String> params = new HashMap<>();
                            params.put("logs[][wechat_type]", "onWechatAuthSuccess");
                            params.put("logs[][authorize_code]", authorizeCode);
                            params.put("logs[][x_timestamp]", String.valueOf(System.currentTimeMillis()));
                            ErrorReporter.report(params);


                            // A null body counts as a failed login: it shows login_fail and
                            // onLoginSuccess is not called.
                            if (user == null) {
                                ToastUtils.show(activity, R.string.login_fail, Toast.LENGTH_SHORT);
                            } else {
                                // is_newly_registered decides whether a register or a login is
                                // tracked. Both branches then run DraftUtil.onLogin and
                                // onLoginSuccess with fromFlag 2.
                                if (user.is_newly_registered) {
                                    Analytics.trackRegister(activity, "微信");
                                } else {
                                    Analytics.trackLogin(activity, "微信");
                                }
                                DraftUtil.onLogin(activity, "微信");
                                onLoginSuccess(activity, user, 2);
                            }
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            // The super call keeps SimpleCallback's default failure handling, and
                            // the report adds the HTTP message and status code.
                            super.onFailure(code, msg);
                            Map<String, String> params = new HashMap<>();
                            params.put("logs[][wechat_type]", "onWechatAuthFailed");
                            params.put("logs[][authorize_code]", authorizeCode);
                            params.put("logs[][x_timestamp]", String.valueOf(System.currentTimeMillis()));
                            params.put("logs[][resp_networkResponse]", "networkResponse:" + msg);
                            params.put("logs[][resp_body]", "statusCode:" + code);
                            ErrorReporter.report(params);
                        }

                        @Override
                        public void onCompleted() {
                            // This dismisses the dialog shown when the WeChat icon was clicked.
                            hideLoading();
                        }
                    }
            );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Tencent login and app bar request codes
        if (requestCode == 11101 ||
                requestCode == 10102) {
            // Only these two request codes reach the Tencent SDK, along with the listener from
            // setUiListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, uiListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to Weibo only while the handler has an auth listener set, and this
        // happens for every request code.
        if (ssoHandler != null && ssoHandler.getWeiboAuthListener() != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

        switch (requestCode) {
            case 2001:
                if (resultCode == Activity.RESULT_OK) {
                    // A RESULT_OK result is expected to carry extras. The QQ user is read from
                    // qq_authority_intent, and a null user is ignored.
                    UserRB user = (UserRB) data.getExtras().get("qq_authority_intent");
                    if (user != null) {
                        onLoginSuccess(activity, user, 2);
                    }
                }
                break;
            case 2003:
                if (resultCode == Activity.RESULT_OK) {
                    // The same pattern as the QQ case, reading the Douban user from
                    // douban_authority_intent.
                    UserRB doubanUser = (UserRB) data.getExtras().get("douban_authority_intent");
                    if (doubanUser != null) {
                        onLoginSuccess(activity, doubanUser, 2);
                    }
                }
                break;
            case 2280:
                if (resultCode == Activity.RESULT_OK) {
                    // This only closes the host activity; no login handling runs.
                    getActivity().finish();
                }
                break;
            case 2320:
                // Both code and phone_number must be non-empty. The country ISO code may be null
                // or empty and is passed on unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String code = data.getStringExtra("code");
                    String phoneNumber = data.getStringExtra("phone_number");
                    String countryIsoCode = data.getStringExtra("extra_country_iso");
                    if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(phoneNumber)) {
                        loginWithPhone(phoneNumber, code, countryIsoCode);
                    }
                }
            default:
                break;
        }
    }

    private void loginWithPhone(String phoneNumber, String code, String countryIsoCode) {
        Analytics.trackLogin(getActivity(), "手机");
        // Unlike onClick, this does not check getLoginPresenter for null before using it.
        getLoginPresenter().loginByPhone(getActivity(), phoneNumber, code, countryIsoCode);
    }

    protected LoginCallbacks.PresenterView getLoginPresenter() {
        return null;
    }

    @Override
    public void onClick(View v) {

        // With no presenter every icon is ignored, including WeChat, which itself never calls the
        // presenter.
        if(getLoginPresenter()==null){
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_qq) {
            getLoginPresenter().loginByQQ(getActivity());
        } else if (id == R.id.iv_wechat) {
            // WeChat bypasses the presenter. The observer is registered before the SDK login
            // starts, and the loading dialog stays up until a cancel or the end of the server
            // request hides it.
            if (WeChatLoginManager.INTANCE.getWXApi(getActivity(), true).isWXAppInstalled()) {
                if (wechatAuthObserver != null) {
                    EventBasket.getInstance().register(wechatAuthObserver);
                }

                WeChatLoginManager.INTANCE.login(getActivity(), loadingDialog);
                showLoading();
            } else {
                if(activity!=null){
                    ToastUtils.show(activity, activity.getString(R.string.wechat_not_install));
                }
            }
        } else if (id == R.id.iv_weibo) {
            getLoginPresenter().loginByWeibo(getActivity());
        } else if (id == R.id.iv_douban) {
            // Douban receives the activity stored in onAttach, while the other providers receive
            // getActivity().
            getLoginPresenter().loginByDouban(activity);
        }

    }

    @Override
    public void showToast(String toast) {
        ToastUtils.show(getContext(), toast, Toast.LENGTH_SHORT);
    }
}
