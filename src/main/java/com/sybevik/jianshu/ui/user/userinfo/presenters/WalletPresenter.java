/*
 * Loads wallet settings and wallet info from ApiManager and hands the results to
 * UserWalletActivity. Wallet-info requests run one at a time under a loading flag: a call made
 * while one is in flight is dropped. The flag clears in onCompleted, which also tells the activity
 * that the load ended.
 */
package com.sybevik.jianshu.ui.user.userinfo.presenters;

import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.WalletInfoRb;
import com.sybevik.jianshu.core.http.models.WalletSetting;
import com.sybevik.jianshu.ui.user.userinfo.UserWalletActivity;

public class WalletPresenter {

    private final UserWalletActivity activity;
    /**
     * True from the start of a wallet-info request until its onCompleted runs.
     */
    private boolean loading = false;

    public WalletPresenter(UserWalletActivity activity) {
        this.activity = activity;
    }

    /**
     * Has no in-flight guard, so each call sends its own request.
     */
    public void loadWalletSetting(){
        ApiManager.getInstance().getWalletSetting(new DefaultHttpCallback<WalletSetting>() {
            @Override
            public void onSuccess(WalletSetting walletSetting) {
                super.onSuccess(walletSetting);
                if (activity != null) {
                    activity.setWalletSetting(walletSetting);
                }
            }
        });
    }

    public void loadWalletInfo(){
        if (loading) {
            return;
        }
        loading = true;
        ApiManager.getInstance().getWalletInfo(new DefaultHttpCallback<WalletInfoRb>() {

            @Override
            public void onSuccess(WalletInfoRb body) {
                if (activity != null) {
                    activity.onGetDataSuccessed(body, true);
                }
            }

            @Override
            public void onCompleted() {
                loading = false;
                activity.onGetDataCompleted();
            }

            @Override
            public void onFailure(int errorCode, String reason) {
                super.onFailure(errorCode, reason);
            }
        });
    }

}
