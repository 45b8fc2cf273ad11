/*
 * Runs the payment flow for a reward to either an article or a user, with the reward dialog itself
 * acting as this activity's screen. onCreate reads the launch extras and picks a dialog by
 * rewardType. On confirm, the "balance" channel is handed to RewardBalanceActivity; any other
 * channel goes through submitPayment, which records analytics, shows a loading dialog and asks the
 * server to create an order. The returned charge string is passed to the Ping++ PaymentActivity
 * under request code 14, and onActivityResult turns its result into toasts and closes the flow.
 * paymentChannel and both dialog fields are written when the user confirms and read back in
 * onActivityResult.
 */
package com.sybevik.jianshu.ui.user.account.manager;

import okhttp3.ResponseBody;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sybevik.jianshu.common.AppContext;
import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.config.ApiEndpoints;
import com.sybevik.jianshu.core.http.models.JianShuBalanceResponse;
import com.sybevik.jianshu.core.http.models.Pay;
import com.sybevik.jianshu.core.http.models.RewardUserResp;
import com.sybevik.jianshu.jspay.widget.PayMethodPicker;
import com.sybevik.jianshu.ui.articleV2.reward.NoteListPresenter;
import com.sybevik.jianshu.ui.articleV2.reward.RewardPayDialog;
import com.sybevik.jianshu.ui.articleV2.reward.RewardRequest;
import com.sybevik.jianshu.ui.articleV2.reward.RewardSuccessDialog;
import com.sybevik.jianshu.ui.articleV2.reward.UserRewardDialog;
import com.sybevik.jianshu.ui.user.account.wallet.activity.RewardBalanceActivity;
import com.sybevik.jianshu.url.UrlSigner;
import com.google.gson.Gson;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;
import com.pingplusplus.android.PaymentActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.util.AppPreferences;
import jianshu.foundation.util.Logger;

/**
 * The activity lives only as long as its dialog: the dismiss listeners on both dialogs call
 * finish(), so any path that dismisses a dialog also ends the activity.
 */
public class RewardManagerActivity extends BaseActivity {

    /**
     * The preset amount shown in either dialog. For user rewards it is also the amount actually
     * charged, because the user path never reads an amount back from the dialog.
     */
    private long defaultMoney = 0;
    /**
     * Starts as "", but onCreate replaces it with getStringExtra, which returns null for
     * launchForUser intents because they carry no article id.
     */
    private String articleId = "";
    private String title = "";
    /**
     * Expected to be "reward_article" or "reward_user". It selects both the dialog and the submit
     * path. A null value makes the String switches throw, and any other value matches no case.
     */
    private String rewardType;
    /**
     * Set to -1 when the intent has no user id, which is the case for article launches.
     */
    private int rewardedUserId;

    /**
     * The channel from the most recent confirm. onActivityResult reads it to choose a message when
     * the payment result is "invalid".
     */
    private String paymentChannel;
    private RewardPayDialog rewardDialog;
    private UserRewardDialog userRewardDialog;
    private LoadingDialog loadingDialog;
    private Activity activity;

    /**
     * The extra keys, including the spelling "manager_rewared_type", must match the keys onCreate
     * reads, or the values arrive as defaults or null.
     */
    public static void launchForArticle(Activity activity, long defaultMoney, String articleId, String title, String rewardType) {
        Intent intent = new Intent(activity, RewardManagerActivity.class);
        intent.putExtra("default_money", defaultMoney);
        intent.putExtra("article_id", articleId);
        intent.putExtra("title", title);
        intent.putExtra("manager_rewared_type", rewardType);
        activity.startActivity(intent);
    }

    /**
     * No article id or title is put here, so title is null in submitPayment and the analytics
     * event for user rewards has no article_name.
     */
    public static void launchForUser(Activity activity, long defaultMoney, String rewardType, int rewardedUserId) {
        Intent intent = new Intent(activity, RewardManagerActivity.class);
        intent.putExtra("default_money", defaultMoney);
        intent.putExtra("manager_rewared_type", rewardType);
        intent.putExtra("manager_rewared_userid", rewardedUserId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an intent there is no reward type or amount to work with, so the activity closes
        // before it shows any dialog.
        if (getIntent() == null) {
            finish();
            return;
        }

        defaultMoney = getIntent().getLongExtra("default_money", 0);
        articleId = getIntent().getStringExtra("article_id");
        title = getIntent().getStringExtra("title");
        rewardType = getIntent().getStringExtra("manager_rewared_type");
        rewardedUserId = getIntent().getIntExtra("manager_rewared_userid", -1);
        // Kept as a field so the anonymous listeners and callbacks below can pass this activity as
        // an Activity.
        activity = this;

        showRewardDialog();
    }

    /**
     * Returns this so calls can be chained. An unmatched rewardType shows no dialog, and the
     * activity is then never finished by a dismiss listener.
     */
    public RewardManagerActivity showRewardDialog() {
        switch (rewardType) {
            case "reward_user":
                showUserRewardDialog();
                break;
            case "reward_article":
                showArticleRewardDialog();
                break;
        }
        return this;
    }

    /**
     * Unlike the user path, the amount and message are read from the dialog when the user
     * confirms, so edits made in the dialog take effect.
     */
    public void showArticleRewardDialog() {
        rewardDialog = new RewardPayDialog(activity, defaultMoney);
        rewardDialog.setOnConfirmClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AppPreferences.PayMethod payMethod = rewardDialog.getPayMethod();
                        String message = rewardDialog.getMessage();
                        long amount = rewardDialog.getAmount();
                        paymentChannel = rewardDialog.getChannel();
                        // The dialog is dismissed before RewardBalanceActivity starts. Its dismiss
                        // listener therefore finishes this activity while the balance screen takes
                        // over.
                        if ("balance".equals(paymentChannel)) {
                            rewardDialog.dismiss();
                            RewardBalanceActivity.startForArticle(activity, amount, articleId, message, rewardType);
                        } else {
                            submitPayment(activity, title, payMethod, articleId, paymentChannel, amount, message);
                        }
                    }
                })
                .setOnBalanceSelectedListener(new RewardPayDialog.OnBalanceSelectedListener() {
                    @Override
                    public void onBalanceSelected() {
                        loadBalanceAndPickMethod(activity, rewardDialog);
                    }
                });
        // This fires on every dismissal, whether by the user, on balance hand-off, after
        // handleRewardResponse or after a successful payment, and each one ends the activity.
        rewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        rewardDialog.show();
    }

    /**
     * The user reward path uses the fixed defaultMoney and an empty message. The dialog supplies
     * only the pay method and channel.
     */
    public void showUserRewardDialog() {
        userRewardDialog = new UserRewardDialog(this, defaultMoney, new UserRewardDialog.OnConfirmListener() {
            @Override
            public void onConfirm(UserRewardDialog dialog) {
                AppPreferences.PayMethod payMethod = dialog.getPayMethod();
                long amount = defaultMoney;
                paymentChannel = dialog.getChannel();
                if ("balance".equals(paymentChannel)) {
                    dialog.dismiss();
                    // An empty message is passed because this dialog offers no message field.
                    RewardBalanceActivity.startForUser(activity, amount, rewardedUserId, "", rewardType);
                } else {
                    // The article id is "" on this path. title is whatever onCreate read, which is
                    // null for user launches.
                    submitPayment(activity, title, payMethod, "", paymentChannel, amount, "");
                }
            }
        });
        userRewardDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        userRewardDialog.show();
    }

    /**
     * Shows the method picker only after the balance request succeeds. On failure a toast appears
     * and the picker does not open.
     */
    private void loadBalanceAndPickMethod(final Activity activity, final RewardPayDialog rewardDialog) {
        CommentApi.getInstance().getBalance(new SimpleCallback<JianShuBalanceResponse>() {
            @Override
            public void onSuccess(JianShuBalanceResponse jianShuBalanceResponse) {
                handleBalance(jianShuBalanceResponse);
            }

            void handleBalance(JianShuBalanceResponse resp) {
                long balance = resp.balance;
                // The balance arrives as an integer in hundredths. For example, 1234 becomes 12.34
                // before it is formatted into the jianshu_balance string.
                double balanceWithDecimal = balance * 1.0d / 100;
                String fmtBalance = String.format(activity.getString(R.string.jianshu_balance), balanceWithDecimal);
                // The activity is passed twice, once as the Activity that owns the picker and once
                // as the Context used for strings and theme.
                showPayMethodPicker(activity, rewardDialog, activity, fmtBalance);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                ToastUtils.show(activity, R.string.get_jianshu_balance_failed, Toast.LENGTH_SHORT);
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    private void showPayMethodPicker(final Activity activity, final RewardPayDialog rewardDialog, final Context context, final String fmtBalance) {
        // The order of these labels must match the images array and the position mapping in
        // onItemClick: 0 is WX_WALLET, 1 is ALI_PAY and 2 is the balance entry.
        String[] methods = new String[]{context.getString(R.string.wx_wallet), context.getString(R.string.alipay),
                fmtBalance};
        Resources.Theme theme = context.getTheme();
        // The wallet icon is resolved from a theme attribute into the inherited shared TypedValue,
        // so it follows the current theme. Its resourceId is copied at once because that field is
        // reused.
        theme.resolveAttribute(com.sybevik.jianshu.R.attr.icon_pay_wallet, mActivityGlobalTypedValue, true);
        int resId6 = mActivityGlobalTypedValue.resourceId;

        int[] images = new int[]{com.sybevik.jianshu.R.drawable.icon_pay_wechat, com.sybevik.jianshu.R.drawable.icon_pay_alipay, resId6};

        PayMethodPicker.create(activity,
                context.getString(com.sybevik.jianshu.R.string.select_pay_method),
                methods,
                images,
                new PayMethodPicker.OnItemClickListener() {

                    @Override
                    public void onItemClick(Dialog dialog, View view, int position) {
                        String payMethod;
                        // Any position other than 0 or 1 counts as the balance option, which is
                        // the third entry built above.
                        if (position == 0) {
                            payMethod = AppPreferences.PayMethod.WX_WALLET.name();
                        } else if (position == 1) {
                            payMethod = AppPreferences.PayMethod.ALI_PAY.name();
                        } else {
                            payMethod = AppPreferences.PayMethod.JIAN_SHU_BALANCE.name();
                        }
                        // The enum's name() string is passed, not the enum itself. The dialog then
                        // updates its own selection, and confirm later reads that selection back
                        // through getPayMethod and getChannel.
                        rewardDialog.selectPayMethod(payMethod);
                    }
                }).

                show();
    }

    /**
     * This is the shared entry point for non-balance confirms from both dialogs. It tracks the
     * event, shows loading, then dispatches on rewardType.
     */
    private void submitPayment(final Activity context, String title, AppPreferences.PayMethod payMethod, final String articleId, String paymentChannel, long amount,
                               final String message) {
        Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(title)) {
            param.put("article_name", title);
        }
        // The amount is sent as text with a unit suffix. For example, 500 is tracked as "500 分".
        param.put("count_reward", String.valueOf(amount) + " 分");
        param.put("payment_terms", paymentChannel);

        Analytics.track(context, "reward_note", param);

        // The loading dialog is hidden later by the request callbacks. On the user path that
        // happens in onFailure or after the charge request completes.
        showLoading();

        final String paymentType = paymentChannel;

        switch (rewardType) {
            case "reward_article":
                submitArticleReward(context, paymentType, payMethod, articleId, message, amount);
                break;
            case "reward_user":
                submitUserReward(context, paymentType, payMethod, amount);
                break;
        }
    }

    /**
     * This is the first of two requests for a user reward. It creates the reward on the server,
     * and the returned guid is then used to request a payment charge.
     */
    private void submitUserReward(final Activity context, final String paymentType, final AppPreferences.PayMethod payMethod, long amount) {
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", String.valueOf(amount));
        CommentApi.getInstance().rewardUser(params, rewardedUserId, new SimpleCallback<RewardUserResp>() {
            @Override
            public void onSuccess(RewardUserResp rewardUserResp) {
                handleRewardUser(rewardUserResp);
            }

            void handleRewardUser(RewardUserResp resp) {
                String id = resp.getGuid();
                // Loading stays visible across this second request. requestPaymentCharge hides it
                // when that request completes.
                requestPaymentCharge(id, paymentType);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                // Only failure hides loading here. On success the loading dialog stays up while
                // the charge request runs.
                super.onFailure(errCode, msg);
                hideLoading();
            }

            @Override
            public void onCompleted() {

            }
        });
    }

    /**
     * A charge is requested only for a non-empty reward id. With an empty id no request is made
     * and nothing here hides the loading dialog.
     */
    private void requestPaymentCharge(String id, String paymentType) {
        if (!TextUtils.isEmpty(id)) {
            CommentApi.getInstance().payCharge(id, paymentType, new SimpleCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody httpResponseBody) {
                    handleCharge(httpResponseBody);
                }

                void handleCharge(ResponseBody responseBody) {
                    try {
                        // The whole response body, trimmed, is the charge payload that
                        // PaymentActivity expects. A read failure is reported as a failed reward.
                        String result = responseBody.string().trim();
                        startPayment(result);
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtils.show(RewardManagerActivity.this, R.string.reward_failed, Toast.LENGTH_LONG);
                    }
                }

                @Override
                public void onFailure(int errCode, String msg) {
                    super.onFailure(errCode, msg);
                }

                @Override
                public void onCompleted() {
                    // Loading is hidden here, not in onSuccess, so it is dismissed after the
                    // charge request finishes, whether it succeeded or not.
                    hideLoading();
                }
            });
        }
    }

    /**
     * Two routes exist. The "balance" channel posts directly to a signed rewards URL and gets the
     * final outcome back. Any other channel asks the server for a charge that must then be paid
     * through PaymentActivity.
     */
    private void submitArticleReward(final Activity context, String paymentChannel, final AppPreferences.PayMethod payMethod, final String articleId, final String message, final long amount) {
        if (paymentChannel.equals("balance")) {
            // The URL is built from the field this.articleId. The confirm handler passes that same
            // field in as the articleId parameter, so both hold the same id.
            String url = UrlSigner.sign(ApiEndpoints.BASE_URL + "/v2/notes/" + this.articleId + "/rewards?");
            RewardRequest request = new RewardRequest(url);
            request.addParam("amount", String.valueOf(amount));
            request.addParam("channel", paymentChannel);
            request.addParam("message", message);

            request.execute(new RewardRequest.SuccessListener() {
                @Override
                public void onSuccess(String rst) {
                    // Loading is dismissed before parsing, so it also closes when
                    // handleRewardResponse fails on a malformed body.
                    hideLoading();
                    if (Logger.isEnabled()) {
                        Logger.debug("HttpWorker", "response " + rst);
                    }

                    handleRewardResponse(rst);
                }
            }, new RewardRequest.ErrorListener() {
                @Override
                public void onError(ErrorType type, int errorCode, String message) {
                    hideLoading();
                    handleRewardError(type, errorCode, message);
                }
            });
        } else {
            CommentApi.getInstance().rewardArticle(articleId, String.valueOf(amount),
                    message, paymentChannel, new SimpleCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody responseBody) {
                            handleResponse(responseBody);
                        }

                        void handleResponse(ResponseBody responseBody) {
                            // The branch depends on the pay method chosen in the dialog, not on
                            // the channel string. Only the two external wallet methods start
                            // PaymentActivity, and the balance method leaves the body unused.
                            switch (payMethod) {
                                case WX_WALLET:
                                case ALI_PAY:
                                    try {
                                        String result = responseBody.string().trim();
                                        startPayment(result);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        ToastUtils.show(RewardManagerActivity.this, R.string.reward_failed, Toast.LENGTH_LONG);
                                    }
                                    break;
                                case JIAN_SHU_BALANCE:

                                    break;
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String msg) {
                            super.onFailure(errCode, msg);
                        }

                        @Override
                        public void onCompleted() {
                            // Loading is dismissed once the request finishes, whether it succeeded
                            // or not.
                            hideLoading();
                        }
                    });
        }
    }

    /**
     * Maps each failure type of the direct balance request to a toast. The application context is
     * used, so the toasts do not depend on this activity's window.
     */
    public void handleRewardError(RewardRequest.ErrorListener.ErrorType type, int errorCode, String message) {
        if (type == RewardRequest.ErrorListener.ErrorType.CONNECT_TIME_OUT) {
            ToastUtils.showMessage(AppContext.getContext(), "连接超时,赞赏失败", Toast.LENGTH_LONG);
        } else if (type == RewardRequest.ErrorListener.ErrorType.READ_TIME_OUT) {
            NoteListPresenter.showTimeoutTip(AppContext.getContext());
        } else if (type == RewardRequest.ErrorListener.ErrorType.CUSTOM_DEFINE) {
            String errString;
            try {
                if (Logger.isEnabled()) {
                    Logger.debug("Http", "message " + message);
                }
                // A 500 status shows a fixed message without parsing. Any other code expects the
                // message to be a JSON body that Gson maps onto Pay.RewardError, and the first
                // entry of its error list becomes the toast text.
                if (errorCode == 500) {
                    errString = "支付出错，请重试";
                    ToastUtils.showMessage(AppContext.getContext(), errString, Toast.LENGTH_LONG);
                } else {
                    final Gson gson = new Gson();
                    final String errMessage = message;
                    Pay.RewardError rewardError = gson.fromJson(errMessage, Pay.RewardError.class);
                    String errorMessage = rewardError.error.get(0).message;
                    errString = errorMessage;
                    ToastUtils.showMessage(AppContext.getContext(), errString, Toast.LENGTH_LONG);
                }
            } catch (Exception ex) {
                // Any exception while parsing falls back to the generic reward_failed string, for
                // example malformed JSON, a missing error list or an empty one.
                errString = AppContext.getContext().getString(R.string.reward_failed);
                ToastUtils.showMessage(AppContext.getContext(), errString, Toast.LENGTH_LONG);
            }
        } else {
            ToastUtils.showMessage(AppContext.getContext(), "赞赏失败", Toast.LENGTH_LONG);
        }
    }

    /**
     * The success dialog appears only when the server's message exactly equals the localized
     * pay_success string. The reward dialog is dismissed either way, which also finishes this
     * activity.
     */
    private void handleRewardResponse(String result) {
        try {
            Gson gson = new Gson();
            Pay.RewardResponse rewardResponse = gson.fromJson(result, Pay.RewardResponse.class);
            if (rewardResponse.message.equals(activity.getString(R.string.pay_success))) {
                RewardSuccessDialog.show(activity, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            }
            if (rewardDialog != null) {
                rewardDialog.dismiss();
            }
        } catch (Exception e) {
            // This also catches a null message in the response, since calling equals on it throws.
            ToastUtils.showMessage(activity, activity.getString(R.string.reward_failed), Toast.LENGTH_LONG);
        }

    }

    private void startPayment(String result) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        // Ping++ reads the charge from this extra key. Request code 14 is the value
        // onActivityResult checks for.
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", result);
        activity.startActivityForResult(intent, 14);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        //支付完成后处理结果
        if (requestCode == 14) {
            if (resultCode == Activity.RESULT_OK) {
                // Ping++ reports one of "success", "fail", "invalid" or "cancel" under pay_result.
                // Any other value falls through to the generic failure toast.
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    // The account data is refreshed after a successful payment so that it can pick
                    // up the new state.
                    AccountManager.INSTANCE.refresh();

                    // Only the dialog of the current reward type is dismissed. Its dismiss
                    // listener finishes the activity, and the isActive check below guards the
                    // explicit finish.
                    switch (rewardType) {
                        case "reward_user":
                            if (userRewardDialog != null) {
                                userRewardDialog.dismiss();
                            }
                            break;
                        case "reward_article":
                            if (rewardDialog != null) {
                                rewardDialog.dismiss();
                            }
                            break;
                    }

                    ToastUtils.showMessage(activity, "打赏成功");

                    if (isActive()) {
                        finish();
                    }

                } else if (result.equals("fail")) {
                    ToastUtils.show(this, R.string.reward_failed, Toast.LENGTH_LONG);
                    if (Logger.isEnabled()) {
                        String error_msg = data.getExtras().getString("error_msg");
                        String extra_msg = data.getExtras().getString("extra_msg");
                        Logger.debug("MSGG", "result " + result + ", errorMsg " + error_msg + ", extraMsg " + extra_msg);
                    }
                } else if (result.equals("invalid")) {
                    // "invalid" is treated as a missing payment plugin, with one message per
                    // external channel. Any other channel leaves i at 0.
                    if (paymentChannel != null) {
                        int i = 0;
                        if (paymentChannel.equals("alipay")) {
                            i = R.string.not_installed_alipay_plugin;
                        } else if (paymentChannel.equals("wx")) {
                            i = R.string.not_installed_wx_plugin;
                        }
                        ToastUtils.show(this, i, Toast.LENGTH_LONG);
                    }
                } else if (result.equals("cancel")) {
                    ToastUtils.show(this, R.string.canceled_pay, Toast.LENGTH_LONG);
                } else {
                    ToastUtils.show(this, R.string.reward_failed, Toast.LENGTH_LONG);
                }
            } else {
                ToastUtils.show(this, R.string.reward_failed, Toast.LENGTH_LONG);
            }
        } else if (requestCode == 997) {
            if (rewardDialog != null && !rewardDialog.isShowing()) {
                if (resultCode == Activity.RESULT_OK) {
                    rewardDialog.dismiss();
                    this.finish();
                } else {
                    rewardDialog.show();
                }
            }
        }
    }


    public void showLoading() {
        // A new dialog is created on every call and replaces the field, so hideLoading can only
        // dismiss the one created most recently.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    public void hideLoading() {
        // The null check covers callbacks that arrive before any loading dialog has been created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
