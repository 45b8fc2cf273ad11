package com.sybevik.jianshu.ui.login.normal.presenter;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.sybevik.jianshu.common.mvp2.BasePresenter;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.error.Error;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.jslogin.R;
import com.sybevik.jianshu.support.observer.events_observer.WechatAuthReceivedObserver;
import com.sybevik.jianshu.ui.login.normal.contract.LoginCallbacks;
import com.sybevik.jianshu.ui.login.normal.contract.LoginContract;
import com.sybevik.jianshu.ui.login.normal.manager.LoginManager;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

/**
 * Signs in from the login screens: password and phone code through the API, QQ and Weibo through
 * their SDKs. As a WeChat auth observer it hands the WeChat authorize code to its callback.
 */
public class LoginPresenter extends WechatAuthReceivedObserver implements BasePresenter, LoginCallbacks.PresenterView {

    /**
     * Gets the WeChat authorize code (or "wechat_cancel").
     */
    public interface LoginCallback extends WechatAuthReceivedObserver.WechatAuthReceivedListener {
    }

    private final LoginCallback callback;

    public LoginPresenter(LoginCallback callback) {
        super(callback);
        this.callback = callback;
    }

    @Override
    public void start() {
    }

    private LoginCallbacks.LoginView view() {
        return callback instanceof LoginCallbacks.LoginView ? (LoginCallbacks.LoginView) callback : null;
    }

    /**
     * Signs in with the account and password the screen holds; both must be filled in.
     */
    public void login(final Activity activity) {
        final LoginCallbacks.LoginView view = view();
        if (view == null || !(callback instanceof LoginContract.Listener)) {
            return;
        }
        final String account = ((LoginContract.Listener) callback).getAccount();
        String password = ((LoginContract.Listener) callback).getPassword();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            view.showToast(activity.getString(R.string.account_password_empty_g));
            return;
        }
        view.showLoading();
        LoginManager.INSTANCE.loginWithPassword(activity, null, account, password, new LoginCallbacks.LoginResultCallback() {
            @Override
            public void onSuccess(UserRB user) {
                DraftUtil.saveLastLoginAccount(activity, account);
                view.onLoginSuccess(activity, user, 1);
            }

            @Override
            public void onFailure() {
            }

            @Override
            public void onFinished(boolean isSuccess) {
                view.hideLoading();
            }
        });
    }

    public void forgetPassword(Activity activity) {
        if (!(callback instanceof LoginContract.Listener)) {
            return;
        }
        final LoginContract.Listener listener = (LoginContract.Listener) callback;
        LoginManager.INSTANCE.showSelectionDialog(activity, new LoginCallbacks.SelectionCallback() {
            @Override
            public void onSelected(int type) {
                listener.onOptionSelected(type);
            }
        });
    }

    @Override
    public void loginByPhone(final Activity activity, final String phoneNumber, String code, String countryIsoCode) {
        final LoginCallbacks.LoginView view = view();
        if (view == null) {
            return;
        }
        view.showLoading();
        HttpClientManager.getApiService().loginBySmsCode(phoneNumber, code)
                .compose(HttpClientManager.<UserRB>wrapResponse())
                .subscribe(new BaseResponseObserver<UserRB>() {
                    @Override
                    public void onSuccess(UserRB user) {
                        view.hideLoading();
                        if (user != null) {
                            DraftUtil.saveLastLoginAccount(activity, phoneNumber);
                            view.onLoginSuccess(activity, user, 1);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage, List<Error> errorList) {
                        super.onError(errorCode, errorMessage, errorList);
                        view.hideLoading();
                    }
                });
    }

    @Override
    public void loginByQQ(Activity activity) {
        final LoginCallbacks.LoginView view = view();
        if (view == null) {
            return;
        }
        IUiListener listener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                view.hideLoading();
            }

            @Override
            public void onError(UiError error) {
                view.hideLoading();
            }

            @Override
            public void onCancel() {
                view.hideLoading();
            }
        };
        view.setUiListener(listener);
        view.showLoading();
        Tencent.createInstance("YOUR_QQ_APP_ID", activity).login(activity, "all", listener);
    }

    @Override
    public void loginByWeibo(Activity activity) {
        final LoginCallbacks.LoginView view = view();
        if (view == null || view.getSsoHandler() == null) {
            return;
        }
        view.showLoading();
        view.getSsoHandler().authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(Bundle values) {
                view.hideLoading();
            }

            @Override
            public void onWeiboException(WeiboException e) {
                view.hideLoading();
            }

            @Override
            public void onCancel() {
                view.hideLoading();
            }
        });
    }

    /**
     * Douban signs in through its web authorization page, which is not in this build.
     */
    @Override
    public void loginByDouban(Activity activity) {
    }
}
