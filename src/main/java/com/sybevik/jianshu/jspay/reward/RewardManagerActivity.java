/*
 * Runs the reward payment flow for either an article or a user, and the reward type extra read in
 * onCreate picks which. The dialog that is shown collects a pay method. A balance choice hands off
 * to RewardBalanceActivity. Any other channel logs an analytics event, shows a progress dialog and
 * requests an order: article rewards go through requestWalletPayment and user rewards through
 * requestOrderInfo. The payment outcome comes back through onActivityResult, which hides progress,
 * shows a toast and on success notifies RewardManager listeners. Each dialog's dismiss listener
 * finishes the activity, so the screen lasts only as long as its dialog.
 */
package com.sybevik.jianshu.jspay.reward;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.OrderInfoModel;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.manager.PayManager;
import com.sybevik.jianshu.jspay.util.PayUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.SettingsUtil;

import okhttp3.ResponseBody;

public class RewardManagerActivity extends BaseJianShuActivity {

    /**
     * Preselected amount in fen. User rewards always pay exactly this amount, while article
     * rewards read the amount from the sheet at click time.
     */
    private long defaultMoney=0;       //默认红包金额 单位分
    /**
     * Both defaults are overwritten in onCreate by getStringExtra, which gives null when the extra
     * is absent, as it is after launch().
     */
    private String title = "";
    private String articleId="";
    /**
     * Channel of the last confirmed pay method, kept so onActivityResult can choose the
     * not-installed message for an invalid result.
     */
    private String payChannel;

    /**
     * Expected to be reward_article or reward_user. It selects the dialog, the order request and
     * which dialog is dismissed on success.
     */
    private String rewardType;
    /**
     * -1 when the extra is missing. It is sent with the order request for user rewards only.
     */
    private int userId;

    /**
     * Only the dialog matching rewardType is built, and the other stays null, which is why
     * onActivityResult null-checks both.
     */
    private RewardDialog payMethodSheet;
    private RewardDialog2 payMethodDialog;
    private CancelableProgressDialog progressDialog;

    private PayManager payManager;
    private Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an intent there are no reward extras to read, so the screen closes at once.
        if (getIntent() == null) {
            finish();
            return;
        }
        payManager = new PayManager(this);
        defaultMoney = getIntent().getLongExtra("default_money", 0); //分
        articleId = getIntent().getStringExtra("article_id");
        title = getIntent().getStringExtra("title");
        rewardType = getIntent().getStringExtra("manager_rewared_type");
        userId = getIntent().getIntExtra("manager_rewared_userid", -1);
        // Kept so the anonymous listeners and callbacks below can pass this activity on.
        activity = this;
        dispatchByRewardType();
    }

    /**
     * 显示打赏用户的view
     */
    public void showPayMethodDialog() {

        // Whatever the dialog shows, the amount paid is defaultMoney, and an empty article id and
        // message are sent.
        payMethodDialog = new RewardDialog2(this, defaultMoney, new RewardDialog2.ChargeListener() {
            @Override
            public void onConfirm(RewardDialog2 dialog) {
                final SettingsUtil.PAY_METHOD payMethod = dialog.getPayMethod();
                final long rewardAmount = defaultMoney;
                payChannel = PayUtils.Companion.channelOfPay(payMethod);

                // Balance payments are completed by RewardBalanceActivity. The dismiss listener
                // set below then finishes this activity.
                if (PayUtils.Companion.isJianShuBalanceChannel(payChannel)) {
                    dialog.dismiss();
                    RewardBalanceActivity.startForUserReward(activity, rewardAmount, userId, rewardType);
                } else {
                    payWithMethod(activity,title,payMethod, "", payChannel,rewardAmount, "");
                }
            }
        });
        // Closing the dialog in any way, including cancelling it, ends the activity.
        payMethodDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        payMethodDialog.show();
    }

    /**
     * 弹出打赏文章的弹框
     */
    public void showPayMethodSheet() {
        payMethodSheet = new RewardDialog(activity, defaultMoney);
        payMethodSheet.setPayListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SettingsUtil.PAY_METHOD payMethod = payMethodSheet.getPayMethod();
                String message = payMethodSheet.getMessage();
                // Unlike the user dialog, the sheet supplies its own amount and message.
                long rewardAmount = payMethodSheet.getRewardAmount();
                payChannel = PayUtils.Companion.channelOfPay(payMethodSheet.getPayMethod());

                if (PayUtils.Companion.isJianShuBalanceChannel(payChannel)) {
                    payMethodSheet.dismiss();
                    RewardBalanceActivity.startForNoteReward(activity, rewardAmount, articleId, message, rewardType);
                } else {
                    payWithMethod(activity, title, payMethod, articleId, payChannel, rewardAmount, message);
                }
            }
        });

        // Each change of pay method queries the balance again and passes the sheet to be notified
        // with it.
        payMethodSheet.setPayMethodChangeListener(new RewardDialog.PayMethodChangeListener() {
            @Override
            public void onChanged() {
                PayManager.queryBalanceAndNotify(activity, payMethodSheet, null);
            }
        });

        payMethodSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        payMethodSheet.show();
    }

    public RewardManagerActivity dispatchByRewardType() {
        switch (rewardType) {
            case "reward_article":
                showPayMethodSheet();
                break;
            case "reward_user":
                showPayMethodDialog();
                break;
            // Any other type shows no dialog, and the activity stays open.
            default:
                break;
        }
        return this;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 14 carries the outcome in a pay_result extra. Progress is hidden first,
        // whatever the outcome.
        if (requestCode == 14) {
            hideProgress();
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getExtras().getString("pay_result");
                if (result.equals("success")) {
                    // 支付成功，更新主界面
                    RewardManager.INSTANCE.notifyPaySuccessListener();
                    // The dialog matching rewardType is dismissed, and its dismiss listener
                    // finishes the activity.
                    switch (rewardType){
                        case "reward_article":
                            if(null != payMethodSheet) payMethodSheet.dismiss();
                            break;
                        case "reward_user":
                            if(null != payMethodDialog) payMethodDialog.dismiss();
                            break;
                    }
                    SafeToast.showShort(activity, activity.getString(R.string.pity_success));

                    if (isActive()) {
                        finish();
                    }
                } else if (result.equals("fail")) {
                    SafeToast.showResId(this, R.string.reward_fail);
                    // Error details are logged only when logging is enabled. The user sees only
                    // the generic failure toast.
                    if (LogUtil.isEnabled()) {
                        String errorMsg = data.getExtras().getString("error_msg"); // 错误信息
                        String extraMsg = data.getExtras().getString("extra_msg"); // 错误信息
                        LogUtil.logInfo("MSGG", "result " + result + ", errorMsg " + errorMsg + ", extraMsg " + extraMsg);
                    }
                } else if (result.equals("invalid")) {
                    // The message follows the channel stored at confirm time: an Alipay channel
                    // gets the Alipay message and a WeChat channel gets the WeChat one.
                    if (payChannel != null) {
                        int resId = 0;
                        if (PayUtils.Companion.isAliPayChannel(payChannel)) {
                            resId = R.string.not_installed_alipay_plugin;
                        } else if (PayUtils.Companion.isWxPayChannel(payChannel)) {
                            resId = R.string.not_installed_wx_plugin;
                        }
                        SafeToast.showResId(this, resId);
                    }
                } else if (result.equals("cancel")) {
                    SafeToast.showResId(this, R.string.pay_cancle);
                } else {
                    SafeToast.showResId(this, R.string.reward_fail);
                }
            } else {
                // A result code other than RESULT_OK counts as a failure, whatever the extras
                // hold.
                SafeToast.showResId(this, R.string.reward_fail);
            }
        } else if (requestCode == 997) {
            if (null != payMethodSheet) {
                if (!payMethodSheet.isShowing()) {
                    if (resultCode == Activity.RESULT_OK) {
                        payMethodSheet.dismiss();
                        finish();
                    } else {
                        payMethodSheet.show();
                    }
                }
            }
        }
    }

    /**
     * Each call builds a new dialog and overwrites the field, so hideProgress dismisses only the
     * latest one.
     */
    public void showProgress() {
        progressDialog = new CancelableProgressDialog(this);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Sets only amount, type and user id, so article_id and title are null in onCreate. The
     * reward_user path passes its own empty article id, and payWithMethod skips a null title.
     */
    public static void launch(Activity context, long amount, String rewardType, int rewardedUserId) {
        Intent intent = new Intent(context, RewardManagerActivity.class);
        intent.putExtra("default_money", amount);
        intent.putExtra("manager_rewared_type", rewardType);
        intent.putExtra("manager_rewared_userid", rewardedUserId);
        context.startActivity(intent);
    }


    private void payWithMethod(final Activity activity, String title, final SettingsUtil.PAY_METHOD payMethod, String articleId, final String payChannel,
                               final long rewardAmount, final String message) {
        // Analytics payload. For example, rewardAmount 500 gives count_reward "500 分".
        // article_name is left out when title is null or empty.
        Map<String, String> eventInfo = new HashMap<>();
        if (!TextUtils.isEmpty(title)) {
            eventInfo.put("article_name", title);
        }
        eventInfo.put("count_reward", rewardAmount + " 分");
        eventInfo.put("payment_terms", payChannel);
        BusinessBus.post(activity, "middle/send_analysis_envent", "analysis_event_reward_note", eventInfo);

        // Progress stays up until a later step hides it: onFailure for user orders, onCompleted
        // for article orders, or the request code 14 result.
        showProgress();
        switch (rewardType) {
            case "reward_article":
                requestWalletPayment(activity, payChannel, payMethod, articleId, message, rewardAmount);
                break;
            case "reward_user":
                requestOrderInfo(activity, payChannel, payMethod, rewardAmount);
                break;
        }
    }

    /**
     * 请求打赏用户的订单信息
     *
     * @param activity     容器
     * @param payChannel   付款方式
     * @param payMethod    支付方式
     * @param rewardAmount 赏金额度
     */
    private void requestOrderInfo(final Activity activity,
                                  final String payChannel, final SettingsUtil.PAY_METHOD payMethod,
                                  long rewardAmount) {
        // The amount is sent in fen as a string, so 500 becomes {"amount": "500"}, together with
        // userId.
        HashMap<String, String> amountMap = new HashMap<>();
        amountMap.put("amount", String.valueOf(rewardAmount));
        ApiManager.getInstance().getOrderInfo(amountMap, userId, new DefaultHttpCallback<OrderInfoModel>() {
            @Override
            public void onSuccess(OrderInfoModel article) {
                // The returned guid is the order that payWithCharge pays. Progress is not hidden
                // on success; onActivityResult hides it for request code 14.
                String guid = article.guid;
                payManager.payWithCharge(guid, payChannel, "");
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
                hideProgress();
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * 请求打赏文章的订单信息
     *
     * @param activity
     * @param payChannel
     * @param payMethod
     * @param articleId
     * @param message
     */
    private void requestWalletPayment(final Activity activity, final String payChannel, final SettingsUtil.PAY_METHOD payMethod, String articleId, String message, long rewardAmount) {
        ApiManager.getInstance().getResponseBodyAsync(articleId, String.valueOf(rewardAmount), message, payChannel, (HttpCallback) new DefaultHttpCallback<ResponseBody>() {

            @Override
            public void onSuccess(ResponseBody responseBody) {
                // Only WeChat wallet and Alipay pass the trimmed response body to
                // PayManager.startPaymentActivity. Any other method ignores the body.
                switch (payMethod) {
                    case WX_WALLET:
                    case ALI_PAY:
                        try {
                            String body = responseBody.string().trim();
                            PayManager.startPaymentActivity(RewardManagerActivity.this, body);
                        } catch (IOException e) {
                            // A read failure is printed and reported to the user as a failed
                            // reward.
                            e.printStackTrace();
                            SafeToast.showResId(RewardManagerActivity.this, R.string.reward_fail);
                        }
                        break;
                }
            }

            // Progress for the article path is hidden here, not in onFailure.
            @Override
            public void onCompleted() {
                hideProgress();
            }

            @Override
            public void onFailure(int code, String message) {
                super.onFailure(code, message);
            }

        });
    }

}
