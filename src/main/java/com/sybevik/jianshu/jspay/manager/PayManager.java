/*
 * Runs the purchase flow: it lets the user pick Alipay or the in-app balance, starts the matching
 * payment for an order and maps the returned activity results to callbacks. Balance requests go
 * through ApiManager and store the result in the BalanceManager singleton, which the pay-method
 * dialog and the insufficiency check read later. startPay stores the order in buyResp, and the
 * result handlers later hand that order to a PayResultCallback and send a tracking event. Charge
 * and order requests use Rx streams tied to the activity's lifecycle. Other requests use
 * DefaultHttpCallback subclasses that hide the progress shown by handlerChangePayChannel.
 */
package com.sybevik.jianshu.jspay.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.common.base.activity.RxAppCompatActivity;
import com.sybevik.jianshu.common.util.AESEncryptUtil;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.error.Error;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.http.models.JianShuBalanceResponse;
import com.sybevik.jianshu.core.http.models.NeedWalletPassword;
import com.sybevik.jianshu.core.http.models.OrderInfoModel;
import com.sybevik.jianshu.core.http.models.article.RewardTargetModel;
import com.sybevik.jianshu.core.nativelib.NativeLibrary;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.jspay.ProgressProcessor;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.util.PriceFormatter;
import com.sybevik.jianshu.jspay.widget.ListDialog;
import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.AuthSignUtils;
import jianshu.foundation.util.SettingsUtil;

import okhttp3.ResponseBody;

/**
 * Holds per-instance state that later calls need: payMethod decides what startPay does and what
 * onInvalid reports, and buyResp carries the order from startPay to the result handlers.
 */
public class PayManager extends ProgressProcessor {

    /**
     * Static, so every instance shares these labels; showPayMethodDialog overwrites index 1 with
     * the formatted cached balance each time it runs.
     */
    private static String[] payMethodLabels = new String[]{"", ""};
    /**
     * Index 1 is written only when the array has more than one slot, so the length check in
     * showPayMethodDialog must stay.
     */
    private static int[] payMethodIcons = new int[]{};

    private Activity activity;
    /**
     * Set by the constructor from the stored setting, then changed by the dialog or setPayMethod.
     */
    private SettingsUtil.PAY_METHOD payMethod;
    /**
     * Null until startPay runs; the result handlers pass it to callbacks as it stands, which may
     * be null.
     */
    private BuyRespModel buyResp;
    private PayTypeListener payTypeListener;

    public PayManager(Activity activity) {
        this(activity, new RewardTargetModel());
    }

    public PayManager(Activity activity, RewardTargetModel rewardResp) {
        this.activity = activity;
        this.payMethod = SettingsUtil.getPayMethod(activity);
        // A stored WX_WALLET choice falls back to ALI_PAY, so startPay's switch, which handles
        // only ALI_PAY and JIAN_SHU_BALANCE, has a case for it.
        if (this.payMethod == SettingsUtil.PAY_METHOD.WX_WALLET) {
            this.payMethod = SettingsUtil.PAY_METHOD.ALI_PAY;
        }
    }

    /**
     * Wraps the balance call and forwards completion and success to the caller's callback, each
     * only when that callback is non-null.
     */
    public static void requestBalance(final DefaultHttpCallback<JianShuBalanceResponse> callback) {
        ApiManager.getInstance().getBalance(new DefaultHttpCallback<JianShuBalanceResponse>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onSuccess(JianShuBalanceResponse model) {
                if (model != null && callback != null) {
                    callback.onSuccess(model);
                }
                // Runs even when model is null, so a null response also replaces the cached
                // balance.
                BalanceManager.Companion.getInstance().setJshuBalance(model);
            }
        });
    }

    /**
     * Fetches the balance and, if a listener is given, opens the selector with the balance text.
     * The callback must not be null, because onCompleted calls it without a check.
     */
    public static void queryBalanceAndNotify(
            final Context context,
            final PayMethodUpdateListener listener,
            final DefaultHttpCallback<JianShuBalanceResponse> callback) {
        requestBalance(new DefaultHttpCallback<JianShuBalanceResponse>() {
            @Override
            public void onSuccess(JianShuBalanceResponse model) {
                super.onSuccess(model);
                // Divides the stored integer by 100 before formatting it into the jianshu_balance
                // string, so 1234 becomes 12.34.
                double amount = model.balance * 1.0 / 100;
                String amountStr = String.format(context.getString(R.string.jianshu_balance), amount);
                if (listener != null) {
                    showPayMethodSelector(context, listener, amountStr);
                }
            }

            @Override
            public void onCompleted() {
                callback.onCompleted();
            }
        });
    }

    /**
     * Builds a local two-row dialog instead of using the static arrays. The chosen row is turned
     * into an enum name string for the listener.
     */
    private static void showPayMethodSelector(Context context, final PayMethodUpdateListener listener, final String amount) {
        String[] payMethodLabels = {context.getString(R.string.alipay), amount};

        Resources.Theme t = context.getTheme();
        TypedValue value = new TypedValue();
        t.resolveAttribute(R.attr.icon_pay_wallet, value, true);
        int[] payMethodIcons = {
        };

        ListDialog.OnItemSelectedListener walletSelectedListener = new ListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Dialog dialog, View root, int position) {
                String payMethodAlias;
                // Any row other than 0 means the balance, so new rows would need their own branch
                // here.
                if (position == 0) {
                    payMethodAlias = SettingsUtil.PAY_METHOD.ALI_PAY.name();
                } else {
                    payMethodAlias = SettingsUtil.PAY_METHOD.JIAN_SHU_BALANCE.name();
                }
                listener.onUpdatePayMethod(payMethodAlias);
            }
        };

        String title = context.getString(R.string.select_pay_method);
        Dialog dialog = ListDialog.createDialog(context, title, payMethodLabels, payMethodIcons, walletSelectedListener);
        dialog.show();
    }

    /**
     * Shows progress before the query; the callback's onCompleted hides it, so the two calls stay
     * paired.
     */
    public void handlerChangePayChannel(final PayMethodUpdateListener listener) {
        showProgress(activity);
        queryBalanceAndNotify(activity, listener, new DefaultHttpCallback<JianShuBalanceResponse>() {
            @Override
            public void onCompleted() {
                hideProgress();
            }
        });
    }

    /**
     * Uses only the cached balance, with no network call, so it shows whatever requestBalance last
     * stored.
     */
    public void showPayMethodDialog() {

        Long jshuBalance = BalanceManager.Companion.getInstance().getJshuBalance();
        // Takes the possibly-null cached value; the dialog shows whatever formatNullableCents
        // returns for null.
        payMethodLabels[1] = PriceFormatter.formatNullableCents(jshuBalance);

        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.icon_pay_wallet, value, true);
        if (payMethodIcons.length > 1) payMethodIcons[1] = value.resourceId;

        ListDialog.OnItemSelectedListener walletSelectedListener = new ListDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(Dialog dialog, View root, int position) {
                if (position == 0) {
                    payMethod = SettingsUtil.PAY_METHOD.ALI_PAY;
                } else {
                    payMethod = SettingsUtil.PAY_METHOD.JIAN_SHU_BALANCE;
                }
                // Persisting the choice means the next PayManager built on this activity starts
                // with it, and payTypeListener hears of it right after.
                SettingsUtil.setPayMethod(activity, payMethod);
                if (payTypeListener != null) {
                    payTypeListener.onChangePayType(payMethod);
                }
            }
        };

        String title = activity.getString(R.string.select_pay_method);
        Dialog dialog = ListDialog.createDialog(activity, title, payMethodLabels, payMethodIcons, walletSelectedListener);
        dialog.show();
    }

    /**
     * 根据支付方式选择需要显示的值
     */
    public static String choosePayValue(SettingsUtil.PAY_METHOD payMethod, String alipayValue, String wxpayValue, String balanceValue) {
        // Falls back to the empty string for any method the switch does not list; no branch
        // returns wxpayValue.
        String payValue = "";
        switch (payMethod) {
            case ALI_PAY:
                payValue = alipayValue;
                break;
            case JIAN_SHU_BALANCE:
                payValue = balanceValue;
                break;
        }

        return payValue;
    }

    public void startPay(BuyRespModel respModel) {
        // Stored before the null check, so a null order also clears the previous one. Methods
        // outside the two cases start no payment.
        this.buyResp = respModel;
        if (buyResp == null) {
            return;
        }
        switch (payMethod) {
            case ALI_PAY:
                startAliPay();
                break;
            case JIAN_SHU_BALANCE:
                postBalancePay();
                break;
        }
    }

    private void startAliPay() {
        // Requests the charge JSON for the order's guid and passes it to Pingpp.createPayment.
        // Progress is hidden on completion whether the request succeeds or fails.
        ApiManager.getInstance().getNoteExport(buyResp.getGuid(), new DefaultHttpCallback<ResponseBody>() {
            @Override
            public void onCompleted() {
                super.onCompleted();
                hideProgress();
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                super.onFailure(statusCode, errorMessage);
            }

            @Override
            public void onSuccess(ResponseBody response) {
                super.onSuccess(response);
                try {
                    // The response body can be read only once. If reading it throws, the error is
                    // only printed and no payment starts.
                    String chargeJson = response.string();
                    Pingpp.createPayment(activity, chargeJson);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void postBalancePay() {
        // Hands the order to the bus route for balance payment under the buy_action tag; this
        // class does not wait for any result here.
        BusinessBus.post(activity, "mainApps/toBalancePay", buyResp, "buy_action");
    }

    /**
     * 加密支付数据
     */
    public static String encryptPayData(String jsonData, String guid, String tag) {
        // Stays empty when guid is empty, so the caller gets the empty string and nothing is
        // encrypted.
        String payData = "";
        // The key is built from the tag, the native seed and the current user's mobile token, then
        // passed through AuthSignUtils.deriveKey before AES encryption.
        String key = AESEncryptUtil.generateAESKey(tag, NativeLibrary.getKeySeed(), UserSessionManager.getInstance().getCurrentUser().mobile_token);

        if (!TextUtils.isEmpty(guid)) {
            // guid+json 串，用加号作为分割
            payData = AESEncryptUtil.aesEncrypt(guid + "+" + jsonData, AuthSignUtils.deriveKey(key));
        }

        return payData;
    }

    public boolean isBalancePay() {
        return SettingsUtil.PAY_METHOD.JIAN_SHU_BALANCE == payMethod;
    }

    /**
     * The context must be an RxAppCompatActivity because of the cast below; the subscription ends
     * when that activity is destroyed.
     */
    public void requestCharge(@NonNull Context context,
                              String id, String type, String platform,
                              BaseResponseObserver observer) {
        HttpClientManager
                .getApiService()
                .getCharge(id, type, platform)
                .compose(HttpClientManager.wrapResponse())
                .compose(((RxAppCompatActivity) context).bindUntilDestroy())
                .subscribe(observer);
    }

    public void requestOrder(@NonNull Context context,
                             String id, String type, String platform,
                             final BaseResponseObserver observer) {
        HttpClientManager
                .getApiService()
                .getOrder(id, type, platform)
                .compose(HttpClientManager.wrapResponse())
                .compose(((RxAppCompatActivity) context).bindUntilDestroy())
                .subscribe(new BaseResponseObserver<OrderInfoModel>() {
                    @Override
                    public void onComplete() {
                        observer.onComplete();
                    }

                    @Override
                    public void onError(int statusCode, String errorMessage, List<Error> errors) {
                        observer.onError(statusCode, errorMessage, errors);
                    }

                    @Override
                    public void onSuccess(OrderInfoModel model) {
                        observer.onSuccess(model);
                    }
                });
    }

    public void payWithCharge(String jsonData, String guid, String id) {
        // Returns at once on empty data, before any request, so no callback runs to hide progress.
        if (TextUtils.isEmpty(jsonData)) {
            return;
        }

        ApiManager.getInstance().uploadFile(jsonData, guid, new DefaultHttpCallback<ResponseBody>() {
            @Override
            public void onCompleted() {
                hideProgress();
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                super.onFailure(statusCode, errorMessage);
            }

            @Override
            public void onSuccess(ResponseBody response) {
                try {
                    // Trims whitespace around the charge JSON before passing it to the payment
                    // activity. A read failure shows the pay_fail toast.
                    String chargeJson = response.string().trim();
                    startPaymentActivity(activity, chargeJson);
                } catch (IOException e) {
                    e.printStackTrace();
                    SafeToast.showShort(activity, activity.getString(R.string.pay_fail));
                }
            }
        });
    }

    public Observable<JianShuBalanceResponse> getBalance() {
        return ApiManager.getInstance().getBalanceObservable();
    }

    public static void startPaymentActivity(Activity activity, String chargeJson) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        // Passes the charge under the payment activity's extra key, with request code 14 for the
        // result.
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", chargeJson);
        activity.startActivityForResult(intent, 14);
    }

    public void handlePaymentResult(int requestCode, int resultCode, Intent data, PayResultCallback callback) {
        // Reads pay_result from the extras. For example, "fail" calls onFial with error_msg and
        // extra_msg, and any text not listed calls onUnknown. A non-OK result or missing data
        // counts as a cancel.
        if (resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getExtras().getString("pay_result");
            if ("success".equals(result)) {
                // The callback gets buyResp even if it is null; the tracking event is sent only
                // for a non-null order.
                callback.onSuccess(buyResp);
                if (buyResp != null) {
                    PayTrackEventManager.Companion.sendBuyContentEvent(buyResp.getAmount(),
                            buyResp.getGuid());
                }
            } else if ("fail".equals(result)) {
                callback.onFial(data.getExtras().getString("error_msg"),
                        data.getExtras().getString("extra_msg"));
            } else if ("cancel".equals(result)) {
                callback.onCancel();
            } else if ("invalid".equals(result)) {
                callback.onInvalid(payMethod);
            } else {
                callback.onUnknown();
            }
        } else {
            callback.onCancel();
        }
    }

    public void handleWalletResult(int requestCode, int resultCode, Intent data, PayResultCallback callback) {
        // RESULT_OK means success. Otherwise, with data present, a non-empty pay_error is reported
        // with an empty second message, and an empty one triggers no callback. Without data it
        // counts as a cancel.
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(buyResp);
            if (buyResp != null) {
                PayTrackEventManager.Companion.sendBuyContentEvent(buyResp.getAmount(),
                        buyResp.getGuid());
            }
        } else if (data != null) {
            String errorMsg = data.getStringExtra("pay_error");
            if (!TextUtils.isEmpty(errorMsg)) {
                callback.onFial(errorMsg, "");
            }
        } else {
            callback.onCancel();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data, PayResultCallback callback) {
        // A null callback drops the result, and request codes other than these two are ignored.
        if (callback == null) {
            return;
        }

        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            handlePaymentResult(requestCode, resultCode, data, callback);
        } else if (requestCode == 997) {
            handleWalletResult(requestCode, resultCode, data, callback);
        }
    }

    public SettingsUtil.PAY_METHOD getPayMethod() {
        return payMethod;
    }

    public void setPayMethod(SettingsUtil.PAY_METHOD payMethod) {
        this.payMethod = payMethod;
    }

    public boolean isBalanceInsufficient(long amount) {
        // True only in balance mode, when the cached balance is missing or below the amount. For
        // example, amount 500 with balance 300 gives true, and 300 with 300 gives false.
        Long jshuBalance = BalanceManager.Companion.getInstance().getJshuBalance();
        return isBalancePay()
                && (jshuBalance == null || amount > jshuBalance);
    }

    public void setPayTypeListener(PayTypeListener listener) {
        payTypeListener = listener;
    }

    /**
     * Receives the outcomes that onActivityResult maps. Each handled result calls one method,
     * except a wallet error with empty text, which calls none.
     */
    public interface PayResultCallback {
        void onSuccess(BuyRespModel model);

        void onFial(String error, String msg);

        void onInvalid(SettingsUtil.PAY_METHOD paymethod);

        void onCancel();

        void onUnknown();
    }

    public interface PayMethodUpdateListener {
        void onUpdatePayMethod(String method);
    }

    public interface PayTypeListener {
        void onChangePayType(SettingsUtil.PAY_METHOD method);
    }

    public void checkWalletPassword(long userId, final HttpCallback<NeedWalletPassword> callback) {
        // Forwards success, completion and failure to the caller's callback when it is non-null;
        // on failure the base class handling runs first.
        ApiManager.getInstance().getNeedWalletPassword(userId, new DefaultHttpCallback<NeedWalletPassword>() {
            @Override
            public void onSuccess(NeedWalletPassword model) {
                if (callback != null) {
                    callback.onSuccess(model);
                }
            }

            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
                super.onFailure(statusCode, errorMessage);
                if (callback != null) {
                    callback.onFailure(statusCode, errorMessage);
                }
            }
        });
    }

}
