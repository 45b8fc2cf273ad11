package com.sybevik.jianshu.ui.login.normal.contract;

import android.app.Activity;

import com.sybevik.jianshu.common.mvp2.BasePresenter;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.tauth.IUiListener;

/**
 * The login screens and their presenters.
 */
public interface LoginCallbacks {

    interface LoginView {
        void setLoginType(int type);

        SsoHandler getSsoHandler();

        void onLoginSuccess(Activity activity, UserRB user, int fromFlag);

        void setUiListener(IUiListener listener);

        void showLoading();

        void hideLoading();

        void setPresenter(BasePresenter presenter);

        void showToast(String toast);

        PresenterView getPresenter();
    }

    interface PresenterView {
        void loginByPhone(Activity activity, String phoneNumber, String code, String countryIsoCode);

        void loginByQQ(Activity activity);

        void loginByWeibo(Activity activity);

        void loginByDouban(Activity activity);
    }

    interface LoginResultCallback {
        void onSuccess(UserRB user);

        void onFailure();

        void onFinished(boolean isSuccess);
    }

    interface SelectionCallback {
        void onSelected(int type);
    }
}
