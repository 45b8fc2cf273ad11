/*
 * Runs one wallet payment, either a reward to a note or user or a product purchase, paid from
 * balance or from shell as the caller chooses, and reports the outcome through setResult. onCreate
 * reads the Intent extras. For "buy_action" it takes the order straight from a BuyRespModel;
 * otherwise requestPayOrder creates an order and stores its guid in orderGuid.
 * checkNeedWalletPassword then either shows the SetPasswordDialog or pays at once, and pay signs
 * the order and submits it. On success onPayResult finishes with RESULT_OK, may first offer
 * password-free payment, and notifies RewardManager.
 */
package com.sybevik.jianshu.jspay.reward;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.AppPreferences;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.HttpClientManager;
import com.sybevik.jianshu.core.http.callback.BaseResponseObserver;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.http.models.NeedWalletPassword;
import com.sybevik.jianshu.core.http.models.OrderInfoModel;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.WalletSetting;
import com.sybevik.jianshu.core.utils.TimeUtils2;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.manager.PayManager;
import com.sybevik.jianshu.jspay.password.SetPasswordDialog;
import com.sybevik.jianshu.jspay.password.SetWalletPasswordActivity;
import com.sybevik.jianshu.jspay.util.PriceFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.SettingsUtil;

import okhttp3.ResponseBody;

/**
 * 奖励文章
 */
public class RewardBalanceActivity extends BaseJianShuActivity {
    /**
     * Replaced by a new instance on every showProgress call; hideProgress dismisses only the
     * latest one.
     */
    private CancelableProgressDialog progressDialog;
    /**
     * Built anew by each showPasswordDialog call and reused by onActivityResult and
     * handlePayError.
     */
    private SetPasswordDialog passwordDialog;
    private PayManager paymentManager;

    /**
     * Amount read from the Intent, or from the BuyRespModel for "buy_action". For balance payments
     * it is divided by 100 for display. Defaults to 1 when the extra is absent.
     */
    private long balanceValue;
    private String noteId;
    private String noteTitle;
    private String productCode;
    private String message;
    /**
     * Order id passed to pay. It comes from the order-creation response or from the BuyRespModel.
     */
    private String orderGuid;
    /**
     * Chooses the order request and the analytics events, and is copied into every result Intent
     * so the caller can tell which flow finished.
     */
    private String rewardType = "";
    private int userId;
    private WalletSetting walletSetting;
    /**
     * Null when the caller put no KEY_DATA extra, which sends every check below down the non-shell
     * (balance) branch.
     */
    private Enum<SettingsUtil.PAY_METHOD> payMethod;
    private BuyRespModel buyInfo;

    private static final String KEY_DATA = "KEY_DATA";
    private static final String PAY_REWARD_TYPE = "pay_reward_type";

    public static final String PAY_MESSAGE = "PAY_MESSAGE";
    public static final String PAY_BALANCE_VALUE = "pay_balance_value";
    public static final String PAY_NOTE_ID = "pay_note_id";
    public static final String PAY_NOTE_TITLE = "pay_note_title";
    /**
     * Set once a password is entered, so the dismiss listener does not treat the dismissal as a
     * cancel. handlePayError clears it again on a password error.
     */
    private boolean passwordSubmitted = false;


    // 购买内容，优惠券
    public final static ArrayList<String> purchaseTypes = new ArrayList<String>() {{
        add("reward_article");
        add("purchase_coupon");
        add("jsb_ht_pay");
        add("common_purchase_type");
        add("purchase_shell_product");
    }};

    private static final String KEY_BUY_INFO = "pay_info";
    private static final String KEY_PRODUCT_CODE = "pay_product_code";
    private static final String KEY_USER_ID = "pay_user_id";


    @Override
    protected boolean isOverrideDefaultTransition() {
        return false;
    }

    @Override
    protected boolean isStatusBarSwitchTheme() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 11) {
                showPasswordDialog();
            } else if (requestCode == 109) {
                SetWalletPasswordActivity.startSetPassword(this, true);
            }
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == 11) {
                finish();
            } else if (requestCode == 109) {
                passwordDialog.show();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
            return;
        }

        paymentManager = new PayManager(this);
        // A missing amount extra falls back to 1.
        balanceValue = getIntent().getLongExtra(PAY_BALANCE_VALUE, 1);
        noteId = getIntent().getStringExtra(PAY_NOTE_ID);
        noteTitle = getIntent().getStringExtra(PAY_NOTE_TITLE);
        message = getIntent().getStringExtra(PAY_MESSAGE);
        productCode = getIntent().getStringExtra(KEY_PRODUCT_CODE);
        rewardType = getIntent().getStringExtra(PAY_REWARD_TYPE);
        // Unchecked cast of the serialized PAY_METHOD. It yields null when the extra is missing.
        payMethod = (Enum<SettingsUtil.PAY_METHOD>) getIntent().getSerializableExtra(KEY_DATA);
        userId = getIntent().getIntExtra(KEY_USER_ID, -1);
        setTransparentStatusBar();


        // "buy_action" already carries an order, so no order is created. Amount and guid come from
        // the BuyRespModel, and the password check starts immediately.
        if ("buy_action".equals(rewardType)) {
            buyInfo = (BuyRespModel) getIntent().getSerializableExtra(KEY_BUY_INFO);
            balanceValue = buyInfo.getAmount();
            checkNeedWalletPassword(buyInfo.getAmount());
            orderGuid = buyInfo.getGuid();
        } else {
            requestPayOrder();
        }

    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the dialog window from staying attached to a destroyed activity.
        if (passwordDialog != null) {
            passwordDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The progress dialog is dropped whenever the activity leaves the foreground.
        hideProgress();
    }


    @Override
    protected void setTheme(ThemeManager.THEME theme) {
        if (ThemeManager.THEME.NIGHT.equals(theme)) {
            setTheme(R.style.theme_transparent_night);
        } else {
            setTheme(R.style.theme_transparent_day);
        }
    }

    private void hideProgress() {
        if (null != progressDialog) {
            progressDialog.dismiss();
        }
    }

    /**
     * Unlike finishCanceled, this adds a "pay_error" extra so the caller can tell a failure from a
     * user cancel. Both return RESULT_CANCELED.
     */
    private void finishWithError(String error) {
        Intent i = new Intent();
        i.putExtra(PAY_REWARD_TYPE, rewardType);
        i.putExtra("pay_error", error);
        setResult(Activity.RESULT_CANCELED, i);
        finish();
    }

    private void finishCanceled() {
        Intent i = new Intent();
        i.putExtra(PAY_REWARD_TYPE, rewardType);
        setResult(Activity.RESULT_CANCELED, i);
        finish();
    }

    private void onPayComplete() {
        hideProgress();
        // hide() rather than dismiss(): Dialog.hide does not fire the OnDismissListener, so
        // finishCanceled is not triggered while the result is still being handled.
        if (passwordDialog != null && passwordDialog.isShowing()) {
            passwordDialog.hide();
        }
    }

    /**
     * Creates the server-side order, and the observer hands its guid to the password check. With
     * shell, reward_user goes to rewardUserByShell and every other type to
     * paymentManager.requestCharge. With balance, the switch picks one of four endpoints by
     * rewardType. An error hides progress and finishes with the server message.
     */
    private void requestPayOrder() {
        BaseResponseObserver<OrderInfoModel> observer = new BaseResponseObserver<OrderInfoModel>() {
            @Override
            public void onSuccess(OrderInfoModel response) {
                // A null order ends the callback silently, leaving the activity open with no
                // password step.
                if (response == null) {
                    return;
                }
                orderGuid = response.guid;
                // With shell the password check is sent an amount of 0; with balance it gets the
                // order amount, e.g. balanceValue 500 sends 500.
                long amount = payMethod == SettingsUtil.PAY_METHOD.JIAN_SHU_SHELL ? 0 : (int) balanceValue;
                checkNeedWalletPassword(amount);
            }

            @Override
            public void onError(int code, String msg, List<com.sybevik.jianshu.core.http.error.Error> errorList) {
                super.onError(code, msg, errorList);
                hideProgress();
                finishWithError(msg);
            }
        };

        if (payMethod == SettingsUtil.PAY_METHOD.JIAN_SHU_SHELL) {
            if (isRewardUser()) {
                HashMap<String, String> params = new HashMap<>();
                // The amount is sent as the raw long, e.g. 500 becomes "500". The message key is
                // added only when the message is non-empty.
                params.put("amount", String.valueOf(balanceValue));
                if (!TextUtils.isEmpty(message)) {
                    params.put("message", String.valueOf(message));
                }
                HttpClientManager.getApiService().rewardUserByShell(params, userId)
                                .compose(HttpClientManager.wrapResponse())
                                .compose(bindUntilDestroy()).subscribe(observer);
            } else {
                // requestCharge receives the amount as the string built by
                // PriceFormatter.toWeiString, not as the raw long.
                String moneyWei = PriceFormatter.toWeiString(balanceValue);
                paymentManager.requestCharge(this, productCode, moneyWei, message, observer);
            }
        } else {
            switch (rewardType) {
                case "reward_user":
                    HashMap<String, String> params = new HashMap<>();
                    params.put("amount", String.valueOf(balanceValue));
                    if (!TextUtils.isEmpty(message)) {
                        params.put("message", String.valueOf(message));
                    }
                    HttpClientManager.getApiService().rewardUserByBalance(params, userId)
                                    .compose(HttpClientManager.wrapResponse())
                                    .compose(bindUntilDestroy()).subscribe(observer);
                    break;
                case "reward_article": // 奖励文章
                    HttpClientManager.getApiService().rewardNote(noteId, balanceValue, message)
                                    .compose(HttpClientManager.wrapResponse())
                                    .compose(bindUntilDestroy()).subscribe(observer);
                    break;
                case "purchase_coupon":// 优惠券
                    // The coupon order always uses the fixed "timing_publish" argument and ignores
                    // productCode.
                    HttpClientManager.getApiService().buyCoupon("timing_publish")
                                    .compose(HttpClientManager.wrapResponse())
                                    .compose(bindUntilDestroy()).subscribe(observer);
                    break;
                case "common_purchase_type":
                    HttpClientManager.getApiService().createProductOrder(productCode)
                                    .compose(HttpClientManager.wrapResponse())
                                    .compose(bindUntilDestroy()).subscribe(observer);
                    break;
            }
        }
    }

    /**
     * With shell, the password dialog is always shown, whatever the response says. With balance it
     * is shown only when need_wallet_password is true; otherwise pay runs with a null password.
     * Failure code 2203 opens SetWalletPasswordActivity with false instead.
     */
    private void checkNeedWalletPassword(long amount) {
        paymentManager.checkWalletPassword(amount, new DefaultHttpCallback<NeedWalletPassword>() {
            @Override
            public void onSuccess(NeedWalletPassword response) {
                if (payMethod == SettingsUtil.PAY_METHOD.JIAN_SHU_SHELL) {
                    showPasswordDialog();
                } else {
                    if (response.need_wallet_password) {
                        showPasswordDialog();
                    } else {
                        pay(orderGuid, null);
                    }
                }
            }

            @Override
            public void onCompleted() {
                hideProgress();
                // Both this activity's progress dialog and the one owned by PayManager are
                // cleared, whichever one was showing.
                paymentManager.hideProgress();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                if (code == 2203) {
                    SetWalletPasswordActivity.startSetPassword(RewardBalanceActivity.this, false);
                }
            }
        });
    }

    private void showProgress() {
        progressDialog = new CancelableProgressDialog(this);
        progressDialog.show();
    }

    private boolean isRewardUser() {
        return "reward_user".equals(rewardType);
    }

    private boolean isInPurchaseTypes() {
        return purchaseTypes.contains(rewardType);
    }

    /**
     * The flag is reset before the new dialog is built, so dismissing it without entering a
     * password finishes as canceled. Shell prices use PriceFormatter.formatMilliUnits plus "贝".
     * Balance prices are balanceValue / 100 as a double string, e.g. 250 gives "2.5" and 200 gives
     * "2.0".
     */
    private void showPasswordDialog() {
        passwordSubmitted = false;
        passwordDialog = new SetPasswordDialog(this);
        passwordDialog.setInputListener(new SetPasswordDialog.OnInputFinishListener() {
            @Override
            public void onInputFinish(String password) {
                passwordSubmitted = true;
                pay(orderGuid, password);
            }
        });
        passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!passwordSubmitted) {
                    finishCanceled();
                }
            }
        });
        passwordDialog.show();

        String currency;
        String price;
        if (payMethod == SettingsUtil.PAY_METHOD.JIAN_SHU_SHELL) {
            currency = "简书贝支付：";
            price = PriceFormatter.formatMilliUnits(balanceValue) + "贝";
        } else {
            currency = "余额支付：";
            price = String.valueOf(balanceValue * 1d / 100);
        }
        passwordDialog.setPayText(currency);
        passwordDialog.configure(this.getString(R.string.please_enter_password), R.drawable.pic_pay_password, price);
    }

    private void setTransparentStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            DeviceUiUtils.setTranslucentStatusBar(this);
        }
    }

    /**
     * Signs the order with a fresh timestamp and the password (null when none was needed). The
     * same timestamp goes into both the sign and the request, so they must come from this one
     * call. Shell payments whose type is in purchaseTypes use requestOrder, other shell payments
     * use getResponseBodyByFour with "jsb_balance", and balance payments use submitRequest.
     */
    private void pay(String orderId, String password) {
        final String timestamp = TimeUtils2.currentTimestamp();
        String sign = PayManager.encryptPayData(orderId, password, timestamp);
        showProgress();
        if (payMethod == SettingsUtil.PAY_METHOD.JIAN_SHU_SHELL) {
            if (isInPurchaseTypes()) {
                paymentManager.requestOrder(this, timestamp, orderId, sign, new BaseResponseObserver() {
                    @Override
                    public void onSuccess(Object response) {
                        // This path has no ResponseBean, so null is passed and no server message
                        // toast is shown.
                        onPayResult(null);
                    }

                    @Override
                    public void onError(int errorCode, String message, List errorList) {
                        hideProgress();
                        // Code 802 shows the tip_of_jsd_is_not_enough toast in place of the
                        // default error handling. Every error code still goes on to
                        // handlePayError.
                        if (errorCode == 802) {
                            SafeToast.showShort(RewardBalanceActivity.this, RewardBalanceActivity.this.getString(R.string.tip_of_jsd_is_not_enough));
                        } else {
                            super.onError(errorCode, message, errorList);
                        }
                        handlePayError(errorCode);
                    }

                    @Override
                    public void onComplete() {
                        onPayComplete();
                    }
                });
            } else {
                ApiManager.getInstance().getResponseBodyByFour(timestamp, orderId, "jsb_balance", sign, new DefaultHttpCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody response) {
                        super.onSuccess(response);
                        try {
                            // The raw body is trimmed and parsed into ResponseBean here. If
                            // parsing throws, the exception is only printed and onPayResult is not
                            // reached.
                            String json = response.string().trim();
                            ResponseBean bean = JsonUtils.fromJson3(json, ResponseBean.class);
                            onPayResult(bean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        super.onFailure(code, message);
                        handlePayError(code);
                    }

                    @Override
                    public void onCompleted() {
                        onPayComplete();
                    }
                });
            }
        } else {
            ApiManager.getInstance().submitRequest(timestamp, orderId, sign, new DefaultHttpCallback<ResponseBean>() {
                @Override
                public void onSuccess(ResponseBean response) {
                    onPayResult(response);
                }

                @Override
                public void onFailure(int code, String message) {
                    super.onFailure(code, message);
                    handlePayError(code);
                }

                @Override
                public void onCompleted() {
                    onPayComplete();
                }
            });
        }
    }

    /**
     * Shows any server message, then finishes with RESULT_OK and posts an analytics event named by
     * currency and by whether rewardType is "reward_article". finish() does not stop the method,
     * so the events after finishWithSuccess still post. With balance, when
     * AppPreferences.isFirstPayBalanceSuccess() is true, finishing is deferred to
     * fetchWalletSetting. The RewardManager listener is notified on every call.
     */
    private void onPayResult(ResponseBean bean) {
        if (bean != null && !TextUtils.isEmpty(bean.message)) {
            SafeToast.showShort(this, bean.message);
        }
        if (payMethod == SettingsUtil.PAY_METHOD.JIAN_SHU_SHELL) {
            finishWithSuccess();
            // 埋点
            if ("reward_article".equals(rewardType)) {
                BusinessBus.post(this, "middle/send_analysis_envent", "reward_note_shell_success", noteTitle);
            } else {
                BusinessBus.post(this, "middle/send_analysis_envent", "analysis_reward_writer_shell_success");
            }
        } else {
            if (AppPreferences.isFirstPayBalanceSuccess()) {
                fetchWalletSetting();
            } else {
                finishWithSuccess();
            }
            // 埋点
            if ("reward_article".equals(rewardType)) {
                BusinessBus.post(this, "middle/send_analysis_envent", "reward_note_sugar_success", noteTitle);
            } else {
                BusinessBus.post(this, "middle/send_analysis_envent", "analysis_reward_writer_sugar_success");
            }
        }
        RewardManager.INSTANCE.notifyPaySuccessListener();
    }

    private void handlePayError(int code) {
        // On code 815 the dialog stays open for another attempt, and the flag is cleared so a
        // later dismissal counts as a cancel. Any other code finishes with the activity's message
        // field as pay_error.
        if (code == 815) {
            passwordSubmitted = false;
            passwordDialog.onPasswordError(this);
        } else {
            finishWithError(message);
        }
    }

    private void finishWithSuccess() {
        Intent i = new Intent();
        i.putExtra(PAY_REWARD_TYPE, rewardType);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * The decision waits for onCompleted, after onSuccess has stored the setting. If the request
     * failed, walletSetting stays null and the activity simply finishes with success. The
     * first-pay flag is reset only when the password-free dialog is actually shown.
     */
    private void fetchWalletSetting() {
        ApiManager.getInstance().getWalletSetting(new DefaultHttpCallback<WalletSetting>() {
            @Override
            public void onCompleted() {
                if (walletSetting != null && !walletSetting.password_free_enabled) {
                    showPasswordFreeDialog(walletSetting);
                    AppPreferences.resetFirstPayBalanceSuccess();
                } else {
                    finishWithSuccess();
                }
            }

            @Override
            public void onSuccess(WalletSetting response) {
                if (response != null) {
                    walletSetting = response;
                }
            }
        });
    }

    @SuppressLint("DefaultLocale")
    private void showPasswordFreeDialog(final WalletSetting setting) {
        // The limit is divided by 100 and shown with two decimals, e.g. 50000 gives "500.00".
        String limit = String.format("%.2f", (setting.password_free_limit * 1d / 100));
        String content = getString(R.string.enable_free_password_tips, limit);
        DialogUtils.showConfirmDialog(this, null, content,
                getString(R.string.open), getString(R.string.qu_xiao),
                new DialogUtils.PositiveCallback() {
                    @Override
                    public void onPositiveClicked() {
                        // to create password free
                        savePasswordFreeSetting(setting);
                        // The update request from savePasswordFreeSetting is not awaited; the
                        // activity finishes right away, and the request's toast may show after it.
                        finishWithSuccess();
                    }
                }, new DialogUtils.NegativeCallback() {
                    @Override
                    public void onNegativeCallback() {
                        SafeToast.showShort(RewardBalanceActivity.this, getString(R.string.disable_free_password_str));
                        finishWithSuccess();
                    }
                });
    }

    private void savePasswordFreeSetting(WalletSetting setting) {
        // walletSetting and setting are the same object when called from showPasswordFreeDialog,
        // so the enabled flag set here is what updateWalletSetting sends.
        walletSetting.password_free_enabled = true;
        ApiManager.getInstance().updateWalletSetting(setting, new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean responseBean) {
                if (responseBean != null && !TextUtils.isEmpty(responseBean.message)) {
                    SafeToast.showShort(RewardBalanceActivity.this, responseBean.message);
                }
            }
        });
    }

    /**
     * Each starter uses request code 997. This one always pays with shell under reward type
     * "jsb_ht_pay", so paymentManager.requestCharge creates the order.
     */
    public static void startForProductPay(Activity activity, String productCode, long balanceValue, String message) {
        Intent i = new Intent(activity, RewardBalanceActivity.class);
        i.putExtra(KEY_PRODUCT_CODE, productCode);
        i.putExtra(PAY_BALANCE_VALUE, balanceValue);
        i.putExtra(PAY_MESSAGE, message);
        i.putExtra(KEY_DATA, SettingsUtil.PAY_METHOD.JIAN_SHU_SHELL);
        i.putExtra(PAY_REWARD_TYPE, "jsb_ht_pay");
        activity.startActivityForResult(i, 997);
    }

    public static void startWithNote(Activity activity, long balanceValue, String noteId, String message, String noteTitle, String productCode, SettingsUtil.PAY_METHOD method, String rewardType) {
        final Intent i = new Intent(activity, RewardBalanceActivity.class);
        i.putExtra(PAY_BALANCE_VALUE, balanceValue);
        i.putExtra(PAY_NOTE_ID, noteId);
        i.putExtra(PAY_NOTE_TITLE, noteTitle);
        i.putExtra(PAY_MESSAGE, message);
        i.putExtra(KEY_PRODUCT_CODE, productCode);
        i.putExtra(KEY_DATA, method);
        i.putExtra(PAY_REWARD_TYPE, rewardType);
        activity.startActivityForResult(i, 997);
    }

    /**
     * No pay method is put, so the balance branches apply. The BuyRespModel is read only when
     * rewardType is "buy_action".
     */
    public static void startForBuy(Activity activity, BuyRespModel buyRespModel, String rewardType) {
        final Intent i = new Intent(activity, RewardBalanceActivity.class);
        i.putExtra(KEY_BUY_INFO, buyRespModel);
        i.putExtra(PAY_REWARD_TYPE, rewardType);
        activity.startActivityForResult(i, 997);
    }

    /**
     * No pay method is put, so this flow pays from balance. Only the types with a case in
     * requestPayOrder's switch create an order.
     */
    public static void startForNoteReward(Activity activity, long balanceValue, String noteId, String message, String rewardType) {
        final Intent i = new Intent(activity, RewardBalanceActivity.class);
        i.putExtra(PAY_BALANCE_VALUE, balanceValue);
        i.putExtra(PAY_NOTE_ID, noteId);
        i.putExtra(PAY_MESSAGE, message);
        i.putExtra(PAY_REWARD_TYPE, rewardType);
        activity.startActivityForResult(i, 997);
    }

    public static void startForShellProduct(Activity activity, long balanceValue, String productCode, String rewardType) {
        final Intent i = new Intent(activity, RewardBalanceActivity.class);
        i.putExtra(PAY_BALANCE_VALUE, balanceValue);
        i.putExtra(KEY_PRODUCT_CODE, productCode);
        i.putExtra(KEY_DATA, SettingsUtil.PAY_METHOD.JIAN_SHU_SHELL);
        i.putExtra(PAY_REWARD_TYPE, rewardType);
        activity.startActivityForResult(i, 997);
    }

    public static void startForProductWithMethod(Activity activity, long balanceValue, String productCode, SettingsUtil.PAY_METHOD paymentType, String rewardType) {
        final Intent i = new Intent(activity, RewardBalanceActivity.class);
        i.putExtra(PAY_BALANCE_VALUE, balanceValue);
        i.putExtra(KEY_PRODUCT_CODE, productCode);
        i.putExtra(KEY_DATA, paymentType);
        i.putExtra(PAY_REWARD_TYPE, rewardType);
        activity.startActivityForResult(i, 997);
    }


    /**
     * The reward type is fixed to "common_purchase_type", so with balance the order comes from
     * createProductOrder(productCode).
     */
    public static void startForCommonPurchase(Activity activity, long balanceValue, String productCode, SettingsUtil.PAY_METHOD paymentType) {
        final Intent i = new Intent(activity, RewardBalanceActivity.class);
        i.putExtra(PAY_BALANCE_VALUE, balanceValue);
        i.putExtra(KEY_PRODUCT_CODE, productCode);
        i.putExtra(KEY_DATA, paymentType);
        i.putExtra(PAY_REWARD_TYPE, "common_purchase_type");
        activity.startActivityForResult(i, 997);
    }

    public static void startForUserRewardWithMethod(final Activity activity, final long balanceValue, final int userId, final String rewardType, SettingsUtil.PAY_METHOD paymentType, String message) {
        final Intent i = new Intent(activity, RewardBalanceActivity.class);
        i.putExtra(PAY_BALANCE_VALUE, balanceValue);
        i.putExtra(KEY_USER_ID, userId);
        i.putExtra(PAY_REWARD_TYPE, rewardType);
        i.putExtra(PAY_MESSAGE, message);
        i.putExtra(KEY_DATA, paymentType);
        activity.startActivityForResult(i, 997);
    }

    /**
     * Sends no message and no pay method, so the reward goes through rewardUserByBalance when
     * rewardType is "reward_user".
     */
    public static void startForUserReward(final Activity activity, final long balanceValue, final int userId, final String rewardType) {
        final Intent i = new Intent(activity, RewardBalanceActivity.class);
        i.putExtra(PAY_BALANCE_VALUE, balanceValue);
        i.putExtra(KEY_USER_ID, userId);
        i.putExtra(PAY_REWARD_TYPE, rewardType);
        activity.startActivityForResult(i, 997);
    }
}
