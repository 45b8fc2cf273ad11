/*
 * Shows and edits the current user's reward settings and wallet password-free payment settings,
 * talking to the server through CommentApi. onCreate builds the views and then starts two
 * independent loads: the reward setting, behind a loading dialog, and the wallet setting. Reward
 * changes are kept in fields and sent later (the amount dialog also sends them at once). Wallet
 * changes go out immediately by sending the whole shared walletSetting object, which is rolled
 * back on failure. Money is held in fen (hundredths of a yuan) and shown in yuan with two
 * decimals.
 */
package com.sybevik.jianshu.ui.user.settings.rewardsetting;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseActivity;
import com.sybevik.jianshu.common.base.dialog.ConfirmDialog;
import com.sybevik.jianshu.common.util.ShortcutHelper;
import com.sybevik.jianshu.common.util.ToastUtils;
import com.sybevik.jianshu.common.util.FastClickUtils;
import com.sybevik.jianshu.common.widget.dialog.LoadingDialog;
import com.sybevik.jianshu.common.widget.support.SwitchCompatButton;
import com.sybevik.jianshu.core.user.UserManager;
import com.sybevik.jianshu.core.url.ArticleUrls;
import com.sybevik.jianshu.core.http.callback.SimpleCallback;
import com.sybevik.jianshu.core.http.CommentApi;
import com.sybevik.jianshu.core.http.models.Pay;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.WalletSetting;
import com.sybevik.jianshu.ui.h5.BrowserActivity;
import com.sybevik.jianshu.ui.user.account.wallet.activity.SetWalletPasswordActivity;
import com.sybevik.jianshu.ui.user.settings.helper.MoreActionHelper;
import com.obrovan.haruki.R;

import java.util.regex.Pattern;

import jianshu.foundation.log.Logger;

/**
 * 管理打赏功能 的界面
 */
public class RewardSettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvEnableRewardingTips;
    private LinearLayout llEnableRewardingTips;
    private SwitchCompatButton switchEnableRewarding;
    private TextView tvDefaultMoney;
    private TextView tvDefaultDesc;

    /**
     * Starts true to match the switch, which initViews checks before any server data arrives.
     */
    private boolean rewardEnabled = true;
    /**
     * Default reward amount in fen, e.g. 200 for ￥2.00; replaced by the server value and by the
     * amount dialog.
     */
    private long defaultAmount;
    private String defaultDesc;
    private EditText payFreeLimitEdit;
    /**
     * Current password-free limit in yuan, used only to prefill the limit dialog.
     */
    private double payFreeLimitYuan;
    /**
     * Upper bound in fen for the password-free limit, taken from the wallet defaults; it stays 0
     * until the wallet setting loads, so until then every limit entered in the dialog is rejected.
     */
    private long maxPasswordFreeLimit;
    private LinearLayout llPayFree;
    private TextView tvPayFree;
    private Toolbar toolbar;
    /**
     * Null until loadWalletSetting succeeds. The password switch and the limit dialog change it in
     * place and then send the whole object back.
     */
    private WalletSetting walletSetting;
    /**
     * Set only once the server's reward setting has been shown, so onDestroy never sends the field
     * defaults when loading failed.
     */
    private boolean rewardSettingLoaded;

    public static void start(Context context) {
        Intent intent = new Intent(context, RewardSettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_setting);

        // Read before loadRewardSetting, which needs the user id.
        user = UserManager.getInstance().getUser();

        // Must exist before loadRewardSetting, which shows it straight away.
        loadingDialog = new LoadingDialog(this, false);

        // Views must be bound first because both load callbacks write into them.
        initViews();
        loadRewardSetting();
        loadWalletSetting();
    }

    private LoadingDialog loadingDialog;
    private SwitchCompatButton switchEnablePassword;
    private UserRB user;
    private MoreActionHelper moreActionHelper;
    private TextView tvEnableWithoutPasswordTips;

    private void initViews() {

        tvEnableRewardingTips = (TextView) findViewById(R.id.tv_enable_rewarding_tips);
        llEnableRewardingTips = (LinearLayout) findViewById(R.id.ll_enable_rewarding_tips);
        switchEnableRewarding = (SwitchCompatButton) findViewById(R.id.switch_enable_rewarding);
        switchEnableRewarding.setIsChecked(true);
        // Only updates the field and the tip visibility; nothing is sent from here.
        switchEnableRewarding.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                rewardEnabled = isChecked;
                tvEnableRewardingTips.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                llEnableRewardingTips.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        tvDefaultMoney = (TextView) findViewById(R.id.tv_default_money);
        tvDefaultMoney.setOnClickListener(this);
        tvDefaultDesc = (TextView) findViewById(R.id.tv_default_desc);
        tvDefaultDesc.setOnClickListener(this);
        findViewById(R.id.linear_change_default_money).setOnClickListener(this);
        findViewById(R.id.linear_change_default_desc).setOnClickListener(this);
        findViewById(R.id.reward_qrcode).setOnClickListener(this);

        toolbar = (Toolbar) findViewById(com.sybevik.jianshu.R.id.toolbar);
        toolbar.setTitle(R.string.reward_setting);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        tvEnableWithoutPasswordTips = (TextView) findViewById(R.id.tv_enable_without_password_tips);

        switchEnablePassword = (SwitchCompatButton) findViewById(R.id.switch_enable_password);

        llPayFree = (LinearLayout) findViewById(R.id.ll_pay_free);
        tvPayFree = (TextView) findViewById(R.id.tv_pay_free);
        llPayFree.setOnClickListener(this);
        // Unlike the reward switch, this one saves at once. Changes are ignored until the wallet
        // setting has loaded.
        switchEnablePassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (walletSetting == null) {
                    return;
                }
                walletSetting.password_free_enabled = isChecked;
                savePasswordFree();
            }
        });

        // Driven by the overflow menu item. It opens the wallet password screen only after the
        // wallet setting is known, passing whether a password already exists.
        moreActionHelper = new MoreActionHelper(this);
        moreActionHelper.setActionCallback(new MoreActionHelper.ActionCallback() {
            @Override
            public void onAction() {
                if (walletSetting != null) {
                    SetWalletPasswordActivity.start(RewardSettingActivity.this, walletSetting.has_password);
                }
            }
        });
    }

    private void loadWalletSetting() {
        CommentApi.getInstance().getWalletSetting(new SimpleCallback<WalletSetting>() {

            @Override
            public void onSuccess(WalletSetting model) {
                if (model != null) {
                    walletSetting = model;
                    switchEnablePassword.setIsChecked(model.password_free_enabled);
                    // The maximum comes from the server's defaults block, not from this screen.
                    maxPasswordFreeLimit = walletSetting.defaults.max_password_free_limit;
                    refreshPasswordFreeTips();

                    showPayFreeLimit(walletSetting.password_free_limit);

                }
            }
        });
    }

    private void refreshPasswordFreeTips() {
        if (walletSetting != null) {
            // The limit is in fen, so 5000 becomes 50.0 and is formatted as "50.00" for the tip
            // text.
            double defaultMoneyDecimal = walletSetting.password_free_limit * 1.0 / 100;
            String fmtMoney = String.format("%.2f", defaultMoneyDecimal);

            tvEnableWithoutPasswordTips.setText(walletSetting.password_free_enabled ? getString(R.string.enable_pay_without_password_tips, fmtMoney) :
                    getString(R.string.disable_pay_without_password_tips, fmtMoney));

            // The limit row only makes sense while password-free payment is on.
            llPayFree.setVisibility(walletSetting.password_free_enabled ? View.VISIBLE : View.GONE);
        }
    }

    private void savePasswordFree() {
        CommentApi.getInstance().updateWalletSetting(walletSetting, new SimpleCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean model) {
                refreshPasswordFreeTips();
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                //恢复原状
                walletSetting.password_free_enabled = !walletSetting.password_free_enabled;
                switchEnablePassword.setIsChecked(walletSetting.password_free_enabled);
            }
        });
    }

    /**
     * Copies the server values into the fields that onDestroy later sends, and marks the setting
     * as loaded first.
     */
    private void showRewardSetting(Pay.RewardSetting setting) {
        rewardSettingLoaded = true;
        rewardEnabled = setting.enabled;
        switchEnableRewarding.setIsChecked(rewardEnabled);
        tvEnableRewardingTips.setVisibility(rewardEnabled ? View.VISIBLE : View.GONE);
        llEnableRewardingTips.setVisibility(rewardEnabled ? View.VISIBLE : View.GONE);

        defaultAmount = setting.default_amount;
        showDefaultMoney(defaultAmount);

        defaultDesc = setting.description;
        tvDefaultDesc.setText(truncateDesc(defaultDesc));
    }

    /**
     * Example: 150 fen gives 1.5 yuan, shown as "￥1.50"; the yuan value is also used to prefill
     * the amount dialog.
     */
    private void showDefaultMoney(long amount) {
        defaultMoneyYuan = amount * 1.0 / 100;
        defaultMoneyText = String.format("￥%1$.2f", defaultMoneyYuan);
        tvDefaultMoney.setText(defaultMoneyText);
    }

    /**
     * Same fen-to-yuan conversion as showDefaultMoney, but for the password-free limit row.
     */
    private void showPayFreeLimit(long amount) {
        payFreeLimitYuan = amount * 1.0 / 100;
        String money = String.format("￥%1$.2f", payFreeLimitYuan);
        tvPayFree.setText(money);
    }

    private void showDefaultDesc(String desc) {
        tvDefaultDesc.setText(truncateDesc(desc));
    }

    /**
     * 若字符串过长，则截断
     */
    private String truncateDesc(String desc) {
        // Text longer than 14 characters keeps its first 11 plus "...", so the result is 14
        // characters. A 20-character description shows 11 characters and the dots, while one of
        // exactly 14 is shown whole.
        String showingText;
        if (desc.length() > 14) {
            showingText = desc.substring(0, 11) + "...";
        } else {
            showingText = desc;
        }
        return showingText;
    }

    @Override
    protected void onDestroy() {
        // Reward settings (switch, amount, description) are sent to the server when the activity
        // is destroyed, once they have been loaded, and no caller is notified of the result. The
        // amount dialog also saves right away.
        if (rewardSettingLoaded) {
            saveRewardSetting(rewardEnabled, defaultAmount, defaultDesc, null);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Drops clicks that come too quickly after the previous one, so a dialog or screen is not
        // opened twice.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.linear_change_default_money:
            case R.id.tv_default_money:
                showDefaultMoneyDialog();
                break;
            case R.id.linear_change_default_desc:
            case R.id.tv_default_desc:
                // Request code 1 is the one onActivityResult checks for the new description.
                SetRewardDefaultDescriptionActivity.startForResult(this, 1, defaultDesc);
                break;
            case R.id.reward_qrcode:
                // Opens the current user's page, whose URL is built from the user's slug, in the
                // in-app browser.
                BrowserActivity.start(this, ArticleUrls.getUserUrl(UserManager.getInstance().getUser().slug));
                break;
            case R.id.ll_pay_free:
                showPayFreeDialog();
                break;
        }
    }

    private void showPayFreeDialog() {
        ConfirmDialog.show(this, getString(R.string.pay_free_limit), com.sybevik.jianshu.R.layout.dialog_edit,
                getString(com.sybevik.jianshu.R.string.que_ding),
                getString(com.sybevik.jianshu.R.string.qu_xiao), new ConfirmDialog.ViewCallback() {
                    @Override
                    public void onBindView(View view) {
                        payFreeLimitEdit = (EditText) view.findViewById(com.sybevik.jianshu.R.id.et_dialog);
                        payFreeLimitEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);

                        payFreeLimitEdit.getBackground().setColorFilter(getResources().getColor(com.sybevik.jianshu.R.color.theme_color), PorterDuff.Mode.SRC_ATOP);
                        // This call replaces the input type set two lines above, so a numeric
                        // keyboard with a decimal point is what applies.
                        payFreeLimitEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        // The hint shows a range, but the value is actually checked against
                        // maxPasswordFreeLimit from the server.
                        payFreeLimitEdit.setHint("0-50");
                        // Prefilled with the current limit in yuan, with the cursor at the end.
                        payFreeLimitEdit.setText(String.format("%.2f", payFreeLimitYuan));
                        payFreeLimitEdit.setSelection(payFreeLimitEdit.getText().length());
                    }
                }, new ConfirmDialog.DialogButtonCallback() {

                    @Override
                    public void onShow(final AlertDialog dialog) {
                        // Setting the positive button's listener after the dialog is shown stops
                        // the automatic dismiss, so the dialog stays open when the input is
                        // rejected.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                long money = parseMoneyToFen(payFreeLimitEdit.getText().toString());
                                // Example: "20" parses to 2000 fen and is accepted if the server
                                // maximum is at least 2000. An empty, zero or malformed entry
                                // parses to 0 and shows the error toast.
                                if (money > 0 && money <= maxPasswordFreeLimit) {
                                    savePayFreeLimit(money);
                                    dialog.dismiss();
                                } else {
                                    ToastUtils.show(RewardSettingActivity.this, R.string.pay_balance_illegal_tips, 1);
                                }
                            }
                        });
                    }
                }, new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });
    }

    private void savePayFreeLimit(final long payfreeLimit) {
        // The object is changed before the request because the whole object is what gets sent. The
        // old value is kept so a failure can restore it.
        final long oldPayLimit = walletSetting.password_free_limit;
        walletSetting.password_free_limit = payfreeLimit;
        CommentApi.getInstance().updateWalletSetting(walletSetting, new SimpleCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean model) {
                // Shows the server's message, if it has one, before updating the row and the tip.
                if (model != null && !TextUtils.isEmpty(model.message)) {
                    ToastUtils.show(RewardSettingActivity.this, model.message);
                }
                showPayFreeLimit(payfreeLimit);
                refreshPasswordFreeTips();
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
                if (walletSetting != null) {
                    walletSetting.password_free_limit = oldPayLimit;
                }
            }
        });
    }

    private void loadRewardSetting() {
        showLoading();

        // With no current user, the request is made for id "0".
        long userId = user == null ? 0 : user.id;
        CommentApi.getInstance().getRewardSetting(String.valueOf(userId), new SimpleCallback<Pay.RewardSetting>() {
            @Override
            public void onSuccess(Pay.RewardSetting model) {
                showRewardSetting(model);
            }

            @Override
            public void onFailure(int code, String msg) {
                super.onFailure(code, msg);
            }

            @Override
            public void onCompleted() {
                // Closes the loading dialog that was opened at the start of this method.
                hideLoading();
            }
        });
    }

    /**
     * 保存打赏功能的设置
     */
    private void saveRewardSetting(boolean enabled, long amount, String desc, SimpleCallback callback) {
        // Callers may pass null, as onDestroy does. A callback that ignores success and defers
        // failures to SimpleCallback is then used instead.
        if (callback == null) {
            callback = new SimpleCallback<ResponseBean>() {
                @Override
                public void onSuccess(ResponseBean model) {
                }

                @Override
                public void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                }
            };
        }
        // The fields are sent as strings: "true" or "false", and the amount in fen as plain
        // digits, e.g. "200".
        CommentApi.getInstance().updateRewardSetting(
                String.valueOf(enabled), String.valueOf(amount), desc, callback);
    }

    private void showLoading() {
        // Guard so a second load does not show an already visible dialog again.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    private void hideLoading() {
        loadingDialog.dismiss();
    }

    private EditText changeDefaultMoneyEdit;
    /**
     * Set by showDefaultMoney and used to prefill the amount dialog.
     */
    private double defaultMoneyYuan;
    private String defaultMoneyText;

    private void showDefaultMoneyDialog() {
        ConfirmDialog.show(this,
                getString(R.string.change_default_reward_amount), com.sybevik.jianshu.R.layout.dialog_edit,
                getString(com.sybevik.jianshu.R.string.que_ding),
                getString(com.sybevik.jianshu.R.string.qu_xiao), new ConfirmDialog.ViewCallback() {
                    @Override
                    public void onBindView(View view) {
                        changeDefaultMoneyEdit = (EditText) view.findViewById(com.sybevik.jianshu.R.id.et_dialog);
                        changeDefaultMoneyEdit.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        // Replaces the input type from the previous line; a numeric keyboard with
                        // a decimal point is what applies.
                        changeDefaultMoneyEdit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        changeDefaultMoneyEdit.getBackground().setColorFilter(getResources().getColor(com.sybevik.jianshu.R.color.theme_color), PorterDuff.Mode.SRC_ATOP);
                        changeDefaultMoneyEdit.setText(String.format("%.2f", defaultMoneyYuan));
                        changeDefaultMoneyEdit.setSelection(changeDefaultMoneyEdit.getText().length());
                    }
                }, new ConfirmDialog.DialogButtonCallback() {

                    @Override
                    public void onShow(final AlertDialog dialog) {
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                long money = parseMoneyToFen(changeDefaultMoneyEdit.getText().toString());
                                // The minimum is 100 fen (1 yuan). For example, "0.99" gives 99
                                // and is rejected, while "1.5" gives 150 and is accepted.
                                if (money >= 100) {
                                    // The field is updated before the request, so it keeps the new
                                    // amount even if the request fails. The label is only
                                    // refreshed on success.
                                    defaultAmount = money;
                                    saveRewardSetting(rewardEnabled, defaultAmount, defaultDesc, new SimpleCallback<Object>() {
                                        @Override
                                        public void onSuccess(Object model) {
                                            showDefaultMoney(defaultAmount);
                                            // The dialog closes only after the server accepts the
                                            // amount, and stays open on failure.
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onFailure(int code, String msg) {
                                            super.onFailure(code, msg);
                                        }
                                    });
                                } else {
                                    ToastUtils.show(RewardSettingActivity.this, R.string.reward_money_cannot_less_than_1_yuan, 1);
                                }
                            }
                        });
                    }
                }, new ConfirmDialog.OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                });
    }

    /**
     * Accepts a whole number with no leading zeros, or a single 0, followed by an optional one or
     * two decimal digits. "12.5" and "0.05" match, but "012", "1.", ".5" and "1.234" do not.
     */
    private final Pattern moneyPattern = Pattern.compile("([1-9]\\d*|0)(\\.\\d{1,2})?");

    /**
     * 从文本中解析金额
     *
     * @return 金额的以分为单位的值
     */
    private long parseMoneyToFen(String rawInput) {
        // 0 is the result for any rejected input, and both callers treat it as invalid.
        long returningMoney = 0L;
        // 先判断是否有输入内容
        if (rawInput.trim().length() > 0
                && moneyPattern.matcher(rawInput).matches()) {
            // 取出内容中的数字部分
            double moneyInDecimal;
            // Parse errors are logged and leave the result at 0.
            try {
                moneyInDecimal = Double.parseDouble(rawInput);
                // Rounding absorbs binary floating-point error: "0.29" times 100 is slightly under
                // 29 as a double, and rounding gives 29 fen instead of 28.
                returningMoney = Math.round(100.0 * moneyInDecimal);
            } catch (Exception e) {
                Logger.d(this, "getValidatedMoney " + ShortcutHelper.getStackTrace(e));
            }
        }

        return returningMoney;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only handles the description screen (request code 1) when it ends with RESULT_OK; the
        // text comes in the "desc" extra.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Stored only in the field and shown, so it reaches the server through the save in
            // onDestroy or the next amount save.
            defaultDesc = data.getStringExtra("desc");
            showDefaultDesc(defaultDesc);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(com.sybevik.jianshu.R.menu.menu_article_detail, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == com.sybevik.jianshu.R.id.action_more) {
            // The overflow item is handled by MoreActionHelper, whose callback opens the wallet
            // password screen.
            if (moreActionHelper != null)
                moreActionHelper.handleAction(com.sybevik.jianshu.R.id.action_more);
            return true;
        }

        // Every other item, including the toolbar home button, falls through to the default
        // handling.
        return super.onOptionsItemSelected(item);
    }
}
