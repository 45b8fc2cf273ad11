/*
 * Pays a reward to a user or article, or buys a paid article, from the wallet balance, and returns
 * the outcome to the caller as the activity result. The starters pass the amount and target as
 * Intent extras. For "buy_action", onCreate takes the amount and guid from the BuyRespModel; for a
 * reward, it first creates the order on the server, whose reply supplies the guid.
 * checkPasswordNeeded then either shows WalletPasswordDialog or submits at once, and submitPayment
 * encrypts the password with the guid and calls payWithBalance. A wrong password leads to a retry
 * dialog that can open SetWalletPasswordActivity, and after success the user may be offered
 * password-free payment.
 */
package com.sybevik.jianshu.ui.user.account.wallet.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.text.TextUtils;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.base.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.util.AESEncryptUtil;
import com.sybevik.jianshu.common.util.DraftUtil;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.models.Amount;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.core.http.models.NeedWalletPassword;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.RewardUserResp;
import com.sybevik.jianshu.core.http.models.SecureActive;
import com.sybevik.jianshu.core.http.models.WalletSetting;
import com.sybevik.jianshu.jspay.util.PayFlowHelper;
import com.sybevik.jianshu.ui.user.account.manager.AccountManager;
import com.sybevik.jianshu.ui.user.account.safeconfirm.SecurityVerificationNewActivity;
import com.sybevik.jianshu.ui.user.account.wallet.view.WalletPasswordDialog;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.Analytics;

import java.util.HashMap;

import jianshu.foundation.router.Router;
import jianshu.foundation.util.Base64Util;

/**
 * 余额支付
 */
public class RewardBalanceActivity extends BaseActivity {
    /**
     * Only set on the "buy_action" path, where it supplies both the amount and the guid.
     */
    private BuyRespModel buyResp;
    private WalletPasswordDialog passwordDialog;
    private LoadingDialog loadingDialog;
    /**
     * Held in hundredths: showPasswordDialog divides by 100 for display. It is 1 when no
     * pay_balance_value extra was given.
     */
    private long amount;
    private String noteId;
    private String message;
    private String rewardType = "";
    /**
     * Order id from the server reply. It is sent to payWithBalance and also appended to the
     * password before encryption.
     */
    private String guid;
    /**
     * While this stays true, dismissing the password-error dialog finishes the activity; its
     * confirm and cancel handlers clear it first.
     */
    private boolean finishOnDismiss = true;
    /**
     * When true, dismissing the password dialog does not cancel the activity. The retry path sets
     * it, and every new dialog built by showPasswordDialog resets it.
     */
    private boolean retrying = false;
    /**
     * Filled by checkPasswordFree and changed in place by enableFreePassword.
     */
    private WalletSetting walletSetting;
    private int userId;
    private String nickName;

    /**
     * startForBuy sends no pay_balance_value, so onCreate reads the amount from the model. That
     * only happens when mRewardType is "buy_action".
     */
    public static void startForBuy(Activity activity, BuyRespModel buyRespModel, String mRewardType) {
        Intent intent = new Intent(activity, RewardBalanceActivity.class);
        intent.putExtra("pay_info", buyRespModel);
        intent.putExtra("pay_reward_type", mRewardType);
        activity.startActivityForResult(intent, 997);
    }

    /**
     * All three starters use request code 997, so the caller tells purchases and reward kinds
     * apart by the pay_reward_type extra in the result.
     */
    public static void startForArticle(Activity activity, long mAmount, String mNoteId, String msg, String mRewardType) {
        Intent intent = new Intent(activity, RewardBalanceActivity.class);
        intent.putExtra("pay_balance_value", mAmount);
        intent.putExtra("pay_note_id", mNoteId);
        intent.putExtra("PAY_MESSAGE", msg);
        intent.putExtra("pay_reward_type", mRewardType);
        activity.startActivityForResult(intent, 997);
    }

    /**
     * The nickname is used only for the analytics event sent after a successful payment.
     */
    public static void startForUser(Activity activity, long mAmount, int mUserId, String nickName, String mRewardType) {
        Intent intent = new Intent(activity, RewardBalanceActivity.class);
        intent.putExtra("pay_balance_value", mAmount);
        intent.putExtra("pay_user_id", mUserId);
        intent.putExtra("pay_reward_type", mRewardType);
        intent.putExtra("KEY_NAME", nickName);
        activity.startActivityForResult(intent, 997);
    }

    @Override
    protected boolean isStatusBarSwitchTheme() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null) {
            finish();
            return;
        }
        // Extras that a start path does not set keep their defaults: amount 1, userId -1, and null
        // strings.
        amount = getIntent().getLongExtra("pay_balance_value", 1);
        noteId = getIntent().getStringExtra("pay_note_id");
        message = getIntent().getStringExtra("PAY_MESSAGE");
        rewardType = getIntent().getStringExtra("pay_reward_type");
        userId = getIntent().getIntExtra("pay_user_id", -1);
        nickName = getIntent().getStringExtra("KEY_NAME");
        setStatusBar();
        // The literal is compared first, so a null rewardType takes the reward branch rather than
        // throwing here.
        if ("buy_action".equals(rewardType)) { // 付费文章购买
            buyResp = (BuyRespModel) getIntent().getSerializableExtra("pay_info");
            amount = buyResp.getAmount();
            checkPasswordNeeded(buyResp.getAmount());
            guid = buyResp.getGuid();
        } else { // 赞赏
            // The loading dialog stays up until checkPasswordNeeded completes, a request fails, or
            // onPause dismisses it.
            showLoading();
            dispatchRewardType();
        }
    }

    private void setStatusBar() {
        if (Build.VERSION.SDK_INT >= 21) ShortcutHelper.applyStatusBar(this);
    }

    private void showLoading() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    /**
     * Only "reward_user" and "reward_article" send a request; any other value sends nothing.
     */
    private void dispatchRewardType() {
        switch (rewardType) {
            case "reward_user":
                rewardUser();
                break;
            case "reward_article":
                rewardArticle();
                break;
            default:
                break;
        }
    }

    /**
     * Creates a reward order for userId with the amount as a string parameter. On a non-null reply
     * it checks the password rule for the local amount cast to int and stores the reply's guid.
     */
    private void rewardUser() {
        HashMap<String, String> params = new HashMap<>();
        params.put("amount", String.valueOf(amount));
        CommentApi.getInstance().rewardUser(params, userId, new SimpleCallback<RewardUserResp>() {
            @Override
            public void onSuccess(RewardUserResp model) {
                if (model != null) {
                    checkPasswordNeeded((int) amount);
                    guid = model.getGuid();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // Code 801 closes the activity without calling setResult, so the caller receives
                // the platform default RESULT_CANCELED.
                if (code == 801) finish();
            }
        });
    }

    private void rewardArticle() {
        CommentApi.getInstance().rewardNote(noteId, amount, message, new SimpleCallback<Amount>() {
            @Override
            public void onSuccess(Amount model) {
                // Uses the amount from the server reply rather than the local field for the
                // password check.
                checkPasswordNeeded(model.amount);
                guid = model.guid;
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                if (code == 801) finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        dismissLoading();
    }

    /**
     * Asks the server whether a wallet password is needed for this amount. If it is not,
     * submitPayment(null) sends an empty confidential string. onCompleted clears the loading
     * dialog and tells PayFlowHelper that this step has ended.
     */
    private void checkPasswordNeeded(int amount) {
        CommentApi.getInstance().checkNeedWalletPassword(amount, new SimpleCallback<NeedWalletPassword>() {
            @Override
            public void onSuccess(NeedWalletPassword model) {
                if (model.need_wallet_password) {
                    showPasswordDialog();
                } else {
                    submitPayment((String)null);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // For code 2203, opens password setup with hasSetPassword false. Its result comes
                // back to onActivityResult under request code 11.
                if (code == 2203) SetWalletPasswordActivity.start(RewardBalanceActivity.this, false);
            }

            @Override
            public void onCompleted() {
                dismissLoading();
                PayFlowHelper.onStepCompleted();
            }
        });
    }

    /**
     * Builds a new dialog on every call. Dismissing it while retrying is false cancels the payment
     * through finishCancelled.
     */
    private void showPasswordDialog() {
        retrying = false;
        passwordDialog = new WalletPasswordDialog(this);
        passwordDialog.setOnPasswordInputListener(new WalletPasswordDialog.OnPasswordInputListener() {
            @Override
            public void onInputComplete(String result) {
                submitPayment(result);
            }
        });
        passwordDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (!retrying) {
                    finishCancelled();
                }
            }
        });
        if ("buy_action".equals(rewardType)) passwordDialog.setPayTypeText("余额支付：");
        passwordDialog.show();
        // Converts hundredths to a display value, for example 250 becomes 2.5.
        double showAmount = amount * 1.0 / 100;
        passwordDialog.setContent(getString(R.string.please_enter_password), R.drawable.pic_pay_password, showAmount);
    }

    @Override
    protected void onDestroy() {
        if (passwordDialog != null) passwordDialog.dismiss();
        super.onDestroy();
    }

    /**
     * The AES key comes from the current time in seconds, the API key fetched through Router, and
     * the user's mobile_token. The same time string is sent with the request.
     */
    private void submitPayment(String password) {
        showLoading();
        String currentTime = System.currentTimeMillis()/1000 + "";
        String AESKey = AESEncryptUtil.generateAESKey(currentTime, (String) Router.invoke(null, "mainApps/getApiKey"), UserManager.getInstance().getUser().mobile_token);
        String confidential = "";
        // The plaintext is the password, a plus sign, then the guid; for example "123456" and guid
        // "g1" give "123456+g1". A null or empty password leaves confidential empty.
        if(!TextUtils.isEmpty(password)) confidential = AESEncryptUtil.aesEncrypt(password + "+" + guid, Base64Util.decode(AESKey));
        CommentApi.getInstance().payWithBalance(currentTime, guid, confidential, new SimpleCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean model) {
                if (model != null && !TextUtils.isEmpty(model.message)) ToastUtils.show(RewardBalanceActivity.this, model.message);
                // When the tip is due, finishing waits for the wallet-setting check; otherwise the
                // activity returns RESULT_OK at once.
                if(DraftUtil.shouldShowPasswordFreeTip()){
                    checkPasswordFree();
                }else{
                    finishWithSuccess();
                }
                AccountManager.INSTANCE.refresh();
                // Only user rewards carry a nickname, so only they send this event.
                if (!TextUtils.isEmpty(nickName)) Analytics.track(RewardBalanceActivity.this, "click_reward_user", Analytics.buildKeys(new String[]{"pay", "nickname"}), Analytics.buildValues(new String[]{"balance", nickName}));
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                // Code 815 keeps the user here with the retry dialog. Any other failure returns
                // RESULT_CANCELED with the message in pay_error.
                if (code == 815) {
                    showPasswordError();
                } else {
                    finishWithError(msg);
                }
            }

            @Override
            public void onCompleted() {
                dismissLoading();
                // The dialog is hidden, not dismissed, so its dismiss listener does not cancel the
                // payment and the same dialog can be shown again.
                if (passwordDialog != null && passwordDialog.isShowing()) passwordDialog.hide();
            }
        });
    }

    /**
     * onCompleted runs after success or failure. A missing setting, or password-free payment
     * already enabled, goes straight to finishWithSuccess.
     */
    private void checkPasswordFree(){
        CommentApi.getInstance().getWalletSetting(new SimpleCallback<WalletSetting>() {
            @Override
            public void onSuccess(WalletSetting model) {
                if(model !=null){
                    walletSetting = model;
                }
            }

            @Override
            public void onCompleted() {
                if(walletSetting!=null && !walletSetting.password_free_enabled){
                    showFreePasswordTip(walletSetting);
                    // Recorded only on the path that actually shows the tip.
                    DraftUtil.markPasswordFreeTipShown();//标识支付成功弹框显示过了
                }else{
                    finishWithSuccess();
                }
            }
        });
    }

    private void showFreePasswordTip(WalletSetting walletSetting) {
        // The limit is in hundredths, for example 5000 is shown as "50.00".
        double defaultMoneyDecimal = walletSetting.password_free_limit * 1.0 / 100;
        String fmtMoney = String.format("%.2f", defaultMoneyDecimal);
        ConfirmDialog.showDialog(this, null,
                getString(R.string.enable_free_password_tips, fmtMoney),
                getString(R.string.open),
                getString(com.sybevik.jianshu.R.string.qu_xiao),
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Finishes right away; the reply to the update only produces a toast if
                        // the activity can still show one.
                        enableFreePassword(walletSetting);
                        finishWithSuccess();
                    }
                },
                new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        ToastUtils.show(RewardBalanceActivity.this, getString(R.string.disable_free_password_str));
                        finishWithSuccess();
                    }
                });
    }

    private void enableFreePassword(WalletSetting walletSetting){
        // Here the parameter and the field are the same object, so this change is included in the
        // setting sent below.
        this.walletSetting.password_free_enabled = true;
        CommentApi.getInstance().updateWalletSetting(walletSetting, new SimpleCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean model) {
                if(model!=null && !TextUtils.isEmpty(model.message)) ToastUtils.show(RewardBalanceActivity.this,model.message);
            }
        });
    }

    private void finishWithSuccess() {
        Intent intent = new Intent();
        intent.putExtra("pay_reward_type", rewardType);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void finishCancelled(){
        Intent intent = new Intent();
        intent.putExtra("pay_reward_type", rewardType);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    private void finishWithError(String msg) {
        Intent intent = new Intent();
        intent.putExtra("pay_reward_type", rewardType);
        intent.putExtra("pay_error", msg);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Clears and hides the password dialog without dismissing it. It then shows a dialog whose
     * confirm handler starts the secure-session path and whose cancel handler shows the password
     * dialog again; any other dismissal finishes the activity.
     */
    private void showPasswordError() {
        finishOnDismiss = true;
        hidePasswordDialog();
        if (passwordDialog != null) passwordDialog.hide();
        ConfirmDialog.showDialogWithDismiss(this,
                getString(R.string.password_error),
                getString(R.string.wallet_password_incorrectly_please_retry),
                getString(R.string.lost_wallet_password),
                getString(com.sybevik.jianshu.R.string.retry),
                new ConfirmDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        finishOnDismiss = false;
                        retrying = true;
                        // Dismissing with retrying set to true keeps the dialog's own listener
                        // from cancelling the payment.
                        if(passwordDialog != null) passwordDialog.dismiss();
                        requestSecureSession();
                    }
                }, new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {
                        finishOnDismiss = false;
                        if(passwordDialog != null) passwordDialog.show();
                    }
                }, new ConfirmDialog.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (finishOnDismiss) finish();
                    }
                });
    }

    /**
     * Inside a secure session, the user goes to security verification; otherwise the user goes to
     * password reset with hasSetPassword true. A null reply does nothing.
     */
    private void requestSecureSession() {
        CommentApi.getInstance().getSecureActive(new SimpleCallback<SecureActive>() {
            @Override
            public void onSuccess(SecureActive model) {
                if (model != null){
                    if (model.in_secure_session) {
                        SecurityVerificationNewActivity.Companion.launchForResult(RewardBalanceActivity.this);
                    }else{
                        SetWalletPasswordActivity.start(RewardBalanceActivity.this, true);
                    }
                    passwordDialog.show();
                }
            }
        });
    }

    private void hidePasswordDialog(){
        if(passwordDialog != null) passwordDialog.clearInput();
    }

    /**
     * Request code 11 is SetWalletPasswordActivity's code: on OK a new password dialog is shown,
     * and on cancel the activity finishes. For code 109, OK opens the password reset, while cancel
     * shows the password dialog again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 11:
                    showPasswordDialog();
                    break;
                case 109:
                    SetWalletPasswordActivity.start(this, true);
                    break;
            }
        }
        if (resultCode == Activity.RESULT_CANCELED){
            switch (requestCode){
                case 11:
                    finish();
                    break;
                case 109:
                    passwordDialog.show();
                    break;
            }
        }
    }
}
