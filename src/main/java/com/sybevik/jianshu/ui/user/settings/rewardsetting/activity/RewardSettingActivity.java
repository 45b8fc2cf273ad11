/*
 * Shows and edits the user's reward setting (on/off switch, default amount, default description)
 * and the wallet's password-free payment settings. onCreate wires the views and then fires two
 * independent requests: the reward setting fills the switch, amount and description and marks the
 * setting loaded, and the wallet setting fills the password-free switch, limit and cap. Amounts
 * are held as long cents and shown as yuan with two decimals. A confirmed default amount is sent
 * at once, while the enabled flag and a new description only change fields here and are sent from
 * onDestroy. Wallet changes are sent through updateWalletSetting and the local value is put back
 * when the request fails.
 */
package com.sybevik.jianshu.ui.user.settings.rewardsetting.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.util.ViewUtils;
import com.sybevik.jianshu.common.view.SwitchCompatButton;
import com.sybevik.jianshu.common.widget.dialogs.CancelableProgressDialog;
import com.sybevik.jianshu.common.widget.dialogs.DialogUtils;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.Pay;
import com.sybevik.jianshu.core.http.models.ResponseBean;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.core.http.models.WalletSetting;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.jspay.password.SetWalletPasswordActivity;
import com.sybevik.jianshu.ui.h5.BrowserActivity;
import com.sybevik.jianshu.ui.user.settings.popup.PasswordMenuPopup;
import com.sybevik.jianshu.ui.user.settings.rewardsetting.SetRewardDefaultDescriptionActivity;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.regex.Pattern;

import jianshu.foundation.util.LogUtil;

public class RewardSettingActivity extends BaseJianShuActivity implements View.OnClickListener {
    private EditText payFreeEditText;
    private Toolbar toolbar;
    private PasswordMenuPopup moreMenuHelper;

    private TextView rewardingTipsText;
    private LinearLayout rewardingTipsLayout;
    private SwitchCompatButton enableRewardingSwitch;
    /**
     * Starts true to match the switch, which initViews turns on before the server value arrives.
     */
    private boolean rewardingEnabled = true;
    /**
     * Set only at the end of applyRewardSetting; onDestroy checks it before saving, so defaults
     * that were never loaded are not sent back.
     */
    private boolean rewardSettingLoaded;
    private TextView defaultMoneyText;
    private TextView defaultDescText;

    /**
     * Default reward amount in cents, for example 200 means 2.00 yuan.
     */
    private long defaultAmount;
    private String formattedDefaultMoney;
    private String defaultDesc;
    private EditText moneyEditText;
    /**
     * Accepts a whole part without leading zeros (or a single 0) plus an optional one or two
     * decimals: "12.5" and "0.05" match, while "012", "1.234" and ".5" do not.
     */
    private final Pattern moneyPattern = Pattern.compile("([1-9]\\d*|0)(\\.\\d{1,2})?");
    /**
     * Yuan value of defaultAmount, kept by showDefaultMoney so the change-amount dialog can be
     * prefilled.
     */
    private double defaultMoneyYuan;

    private UserRB user;
    private CancelableProgressDialog progressDialog;
    private WalletSetting walletSetting;
    private TextView passwordFreeTipsText;
    private SwitchCompatButton passwordFreeSwitch;
    private LinearLayout payFreeLayout;
    private TextView payFreeText;
    /**
     * Yuan value of the password-free limit, kept by showPayFreeLimit to prefill the limit dialog.
     */
    private double payFreeLimitYuan;
    /**
     * Upper bound in cents for the password-free limit, taken from the wallet defaults. It stays 0
     * until the wallet setting loads, so until then the limit dialog rejects every input.
     */
    private long maxPasswordFreeLimit;

    private void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * Must run after setContentView and before the two load calls, because their callbacks write
     * into the views looked up here.
     */
    private void initViews() {

        rewardingTipsText = (TextView) findViewById(R.id.tv_enable_rewarding_tips);
        rewardingTipsLayout = (LinearLayout) findViewById(R.id.ll_enable_rewarding_tips);
        enableRewardingSwitch = (SwitchCompatButton) findViewById(R.id.switch_enable_rewarding);
        enableRewardingSwitch.setIsChecked(true);
        enableRewardingSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Only updates the field and the tips; the new state reaches the server
                        // when onDestroy saves the setting.
                        rewardingEnabled = isChecked;
                        rewardingTipsText.setVisibility(rewardingEnabled ? View.VISIBLE : View.GONE);
                        rewardingTipsLayout
                                .setVisibility(rewardingEnabled ? View.VISIBLE : View.GONE);
                        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                    }
                });
        defaultMoneyText = (TextView) findViewById(R.id.tv_default_money);
        defaultMoneyText.setOnClickListener(this);

        defaultDescText = (TextView) findViewById(R.id.tv_default_desc);
        defaultDescText.setOnClickListener(this);

        findViewById(R.id.linear_change_default_money).setOnClickListener(this);
        findViewById(R.id.linear_change_default_desc).setOnClickListener(this);
        findViewById(R.id.reward_qrcode).setOnClickListener(this);
        toolbar = (Toolbar) findViewById(com.sybevik.jianshu.R.id.toolbar);

        toolbar.setTitle(R.string.reward_setting);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        passwordFreeTipsText = (TextView) findViewById(R.id.tv_enable_without_password_tips);
        passwordFreeSwitch = (SwitchCompatButton) findViewById(R.id.switch_enable_password);
        payFreeLayout = (LinearLayout) findViewById(R.id.ll_pay_free);
        payFreeText = (TextView) findViewById(R.id.tv_pay_free);
        payFreeLayout.setOnClickListener(this);
        passwordFreeSwitch
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onCheckedChanged(CompoundButton buttonView,
                            boolean isChecked) {
                        // A toggle made before the wallet setting has loaded changes nothing
                        // locally or on the server.
                        if (walletSetting != null) {
                            walletSetting.password_free_enabled = isChecked;
                            // The flag is changed before the request is sent; submitWalletSetting
                            // flips it back if the request fails.
                            submitWalletSetting();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                    }
                });
        moreMenuHelper = new PasswordMenuPopup(this);
        moreMenuHelper.setCallback(new PasswordMenuPopup.OnPasswordClickListener() {
            @Override
            public void onItemSetPassword() {
                // Opens the set-password screen with the loaded has_password flag, so it relies on
                // walletSetting having loaded.
                SetWalletPasswordActivity.startSetPassword(RewardSettingActivity.this, walletSetting.has_password);
            }
        });
    }

    private void loadRewardSetting() {
        showProgressDialog();
        // Without a current user the request is made with id "0".
        long id = user == null ? 0 : user.id;
        ApiManager.getInstance().getRewardSetting(String.valueOf(id),
                new DefaultHttpCallback<Pay.RewardSetting>() {
                    @Override
                    public void onCompleted() {
                        dismissProgressDialog();
                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        super.onFailure(errorCode, message);
                    }

                    @Override
                    public void onSuccess(Pay.RewardSetting entity) {
                        // The setting is applied only on success, so after a failed load
                        // rewardSettingLoaded stays false and onDestroy sends nothing.
                        applyRewardSetting(entity);
                    }
                });
    }



    /**
     * Runs without the progress dialog; a null setting leaves the password-free views as they
     * were.
     */
    private void loadWalletSetting() {
        ApiManager.getInstance().getWalletSetting(new DefaultHttpCallback<WalletSetting>() {
            @Override
            public void onSuccess(WalletSetting setting) {
                if (setting == null) {
                    return;
                }
                walletSetting = setting;
                passwordFreeSwitch.setIsChecked(setting.password_free_enabled);
                maxPasswordFreeLimit = walletSetting.defaults.max_password_free_limit;
                refreshPasswordFreeTips();
                showPayFreeLimit(walletSetting.password_free_limit);
            }
        });
    }

    /**
     * The dialog is prefilled with the current amount, for example 200 cents shows "2.00". Its
     * positive button gets its own listener so the dialog stays open on invalid input and closes
     * only after the server accepts the new amount.
     */
    private void showChangeMoneyDialog() {
        DialogUtils.showCustomViewDialog(this, getString(R.string.change_default_reward_amount), com.sybevik.jianshu.R.layout.dialog_edit, getString(com.sybevik.jianshu.R.string.que_ding), getString(com.sybevik.jianshu.R.string.qu_xiao), new DialogUtils.CustomViewCallback() {
            @Override
            public void onCustomViewListener(View customView) {
                moneyEditText = (EditText) customView.findViewById(com.sybevik.jianshu.R.id.et_dialog);
                moneyEditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // This call replaces the input type set just before; the decimal flag takes effect
                // only together with TYPE_CLASS_NUMBER.
                moneyEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                moneyEditText.getBackground().setColorFilter(getResources().getColor(com.sybevik.jianshu.R.color.theme_color), PorterDuff.Mode.SRC_ATOP);
                moneyEditText.setText(String.format("%.2f", defaultMoneyYuan));
                moneyEditText.setSelection(moneyEditText.getText().length());
            }
        }, new DialogUtils.DialogShowCallback() {
            @Override
            public void onDialogShowListener(final AlertDialog dialog) {
                dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        long value = parseMoney(moneyEditText.getText().toString());
                        // The minimum is 100 cents, that is 1 yuan: "1" gives 100 and is accepted,
                        // "0.99" gives 99 and is rejected, and input that fails to parse gives 0
                        // and is rejected too.
                        if (value >= 100) {
                            // The field takes the new amount before the request is sent; the
                            // displayed amount changes only in onSuccess.
                            defaultAmount = value;
                            submitRewardingSetting(rewardingEnabled, defaultAmount, defaultDesc, new DefaultHttpCallback<Object>() {
                                @Override
                                public void onFailure(int errorCode, String message) {
                                    super.onFailure(errorCode, message);
                                }

                                @Override
                                public void onSuccess(Object entity) {

                                    showDefaultMoney(defaultAmount);
                                    dialog.dismiss();
                                }
                            });
                        } else {
                            SafeToast.showResId(RewardSettingActivity.this, R.string.reward_money_cannot_less_than_1_yuan);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }, new DialogUtils.NegativeCallback() {
            @Override
            public void onNegativeCallback() {
            }
        });
    }

    private void showPayFreeLimitDialog() {
        DialogUtils.showCustomViewDialog(this, getString(R.string.pay_free_limit), com.sybevik.jianshu.R.layout.dialog_edit, getString(com.sybevik.jianshu.R.string.que_ding), getString(com.sybevik.jianshu.R.string.qu_xiao), new DialogUtils.CustomViewCallback() {
            @Override
            public void onCustomViewListener(View customView) {
                payFreeEditText = (EditText) customView.findViewById(com.sybevik.jianshu.R.id.et_dialog);
                payFreeEditText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
                payFreeEditText.getBackground().setColorFilter(getResources().getColor(com.sybevik.jianshu.R.color.theme_color), PorterDuff.Mode.SRC_ATOP);
                payFreeEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                payFreeEditText.setHint("0-50");
                payFreeEditText.setText(String.format("%.2f", payFreeLimitYuan));
                payFreeEditText.setSelection(payFreeEditText.getText().length());

            }
        }, new DialogUtils.DialogShowCallback() {
            @Override
            public void onDialogShowListener(final AlertDialog dialog) {
                dialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        long value = parseMoney(payFreeEditText.getText().toString());
                        // Accepts 1 cent up to maxPasswordFreeLimit; with a cap of 5000, "50"
                        // gives 5000 and passes while "50.01" gives 5001 and fails.
                        if ((value > 0 && value <= maxPasswordFreeLimit)) {
                            updatePasswordFreeLimit(value);
                            // The dialog closes before the server answers; updatePasswordFreeLimit
                            // restores the old limit if the request fails.
                            dialog.dismiss();
                        } else {
                            SafeToast.showResId(RewardSettingActivity.this, R.string.pay_balance_illegal_tips);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }, new DialogUtils.NegativeCallback() {
            @Override
            public void onNegativeCallback() {
            }
        });
    }

    /**
     * Sends the whole walletSetting object. On failure it inverts password_free_enabled and resets
     * the switch, which undoes the toggle its only caller, the switch listener, made just before.
     */
    private void submitWalletSetting() {
        ApiManager.getInstance().updateWalletSetting(walletSetting, new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
                walletSetting.password_free_enabled = !walletSetting.password_free_enabled;
                passwordFreeSwitch.setIsChecked(walletSetting.password_free_enabled);
            }

            @Override
            public void onSuccess(ResponseBean entity) {
                refreshPasswordFreeTips();
            }
        });
    }

    private void refreshPasswordFreeTips() {
        if (walletSetting == null) {
            return;
        }
        // The limit is converted from cents for the tip text, for example 5000 becomes "50.00".
        String limit = String.format("%.2f", (walletSetting.password_free_limit * 1.0) / 100);
        passwordFreeTipsText.setText(walletSetting.password_free_enabled ? getString(R.string.enable_pay_without_password_tips, limit) : getString(R.string.disable_pay_without_password_tips, limit));
        // The limit row can only be opened while password-free payment is enabled.
        payFreeLayout.setVisibility(walletSetting.password_free_enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Checks isShowing so a second call does not show the dialog twice.
     */
    private void showProgressDialog() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * The callback is raw-typed so both the Object callback from the amount dialog and the
     * ResponseBean default below fit. The flag and amount are sent as strings, for example "true"
     * and "200".
     */
    private void submitRewardingSetting(boolean rewardingEnabled,
                                        long defaultAmount,
                                        String defaultDesc,
                                        DefaultHttpCallback callback) {
        // onDestroy passes null, so this default callback is used, and it only does the base
        // failure handling.
        if (callback == null) {
            callback = new DefaultHttpCallback<ResponseBean>() {
                @Override
                public void onFailure(int errorCode, String message) {
                    super.onFailure(errorCode, message);
                }

                @Override
                public void onSuccess(ResponseBean entity) {
                }
            };
        }
        ApiManager.getInstance().updateNoteContent(
                String.valueOf(rewardingEnabled),
                String.valueOf(defaultAmount),
                defaultDesc,
                callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 matches the one onClick passes to SetRewardDefaultDescriptionActivity. A
        // cancel leaves defaultDesc unchanged, and a new description is only shown here and saved
        // later by onDestroy.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            defaultDesc = data.getStringExtra("desc");
            showDefaultDesc(defaultDesc);
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Rapid repeat clicks are dropped but still reported to the click tracker before
        // returning.
        if (ViewUtils.isRapidClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        switch (v.getId()) {
            case R.id.tv_default_money:
            case R.id.linear_change_default_money:
                showChangeMoneyDialog();
                break;
            case R.id.tv_default_desc:
            case R.id.linear_change_default_desc:
                SetRewardDefaultDescriptionActivity.startForResult(
                        this,
                        1,
                        defaultDesc);
                break;
            case R.id.ll_pay_free:
                showPayFreeLimitDialog();
                break;
            case R.id.reward_qrcode:
                // Opens the reward QR code page built from the current user's slug.
                BrowserActivity.launch(this, ApiUrls.rewardCodeUrl(UserSessionManager.getInstance().getCurrentUser().slug));
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reward_setting);
        user = UserSessionManager.getInstance().getCurrentUser();
        // Created before loadRewardSetting, which shows this dialog straight away.
        progressDialog = new CancelableProgressDialog(this, false);
        initViews();
        // The two loads run in parallel, and nothing here depends on which finishes first.
        loadRewardSetting();
        loadWalletSetting();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Supplies the action_more item that onOptionsItemSelected turns into the password popup.
        getMenuInflater().inflate(com.sybevik.jianshu.R.menu.menu_article_detail, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Saves the reward setting on every exit. This is the only place the enabled switch and a
        // new description are sent. If the initial load never succeeded, nothing is sent.
        if (rewardSettingLoaded) {
            submitRewardingSetting(rewardingEnabled, defaultAmount, defaultDesc, null);
        }
        super.onDestroy();
    }

    @Override
    @SensorsDataInstrumented
    public boolean onOptionsItemSelected(MenuItem item) {
        // The more item opens the password menu popup under it; every other item goes to the
        // default handling.
        if (item.getItemId() == com.sybevik.jianshu.R.id.action_more) {
            if (moreMenuHelper != null) {
                moreMenuHelper.showBelowAnchor(com.sybevik.jianshu.R.id.action_more);
            }
            SensorsDataAutoTrackHelper.trackMenuItem(this, item);
            return true;
        }
        boolean isMenuItem = super.onOptionsItemSelected(item);
        SensorsDataAutoTrackHelper.trackMenuItem(this, item);
        return isMenuItem;
    }

    private String abbreviateDesc(String desc) {
        // Text over 14 characters becomes its first 11 plus "...", so a 15-character description
        // shows as 14 characters; 14 or fewer are shown unchanged.
        return desc.length() > 14 ? desc.substring(0, 11) + "..." : desc;

    }

    // Returns the amount in cents, or 0 when the input is not a valid money value.
    private long parseMoney(String string) {
        // Trimming is used only for the emptiness check; the pattern is matched against the
        // untrimmed string, so " 5" is rejected.
        if (string.trim().length() > 0 && moneyPattern.matcher(string).matches()) {
            try {
                // Rounding corrects binary floating-point error: 0.29 * 100 is 28.999999999999996,
                // which rounds to 29 cents rather than truncating to 28.
                return Math.round(Double.parseDouble(string) * 100);
            } catch (Exception exception) {
                LogUtil.logVerboseFor(this,
                        "getValidatedMoney " + DeviceUiUtils.getStackTraceString(exception));
            }
        }
        return 0;
    }

    private void showDefaultDesc(String desc) {
        this.defaultDescText.setText(abbreviateDesc(desc));
    }

    private void updatePasswordFreeLimit(final long limit) {
        // The old limit is kept so a failed request can restore it; the new value is written first
        // because the whole walletSetting is sent.
        final long oldLimit = walletSetting.password_free_limit;
        walletSetting.password_free_limit = limit;
        ApiManager.getInstance().updateWalletSetting(walletSetting, new DefaultHttpCallback<ResponseBean>() {
            @Override
            public void onSuccess(ResponseBean entity) {
                // Shows the server's message, if any, before refreshing the limit and the tip
                // text.
                if (entity != null && !TextUtils.isEmpty(entity.message)) {
                    SafeToast.showShort(RewardSettingActivity.this, entity.message);
                }
                showPayFreeLimit(limit);
                refreshPasswordFreeTips();

            }

            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
                if (walletSetting != null) {
                    walletSetting.password_free_limit = oldLimit;
                }
            }
        });
    }

    private void showPayFreeLimit(long password_free_limit) {
        // Converts cents to yuan for display and for prefilling the dialog, for example 5000
        // becomes 50.0 and is shown as "￥50.00".
        payFreeLimitYuan = password_free_limit * 1.0 / 100;
        String format = String.format("￥%1$.2f", payFreeLimitYuan);
        payFreeText.setText(format);
    }

    /**
     * Copies all three server values into the fields and the views, then sets rewardSettingLoaded
     * last so that onDestroy saves only after this has run.
     */
    private void applyRewardSetting(final Pay.RewardSetting rewardSetting) {
        rewardingEnabled = rewardSetting.enabled;
        enableRewardingSwitch.setIsChecked(rewardingEnabled);
        rewardingTipsText.setVisibility(rewardingEnabled ? View.VISIBLE : View.GONE);
        rewardingTipsLayout.setVisibility(rewardingEnabled ? View.VISIBLE : View.GONE);

        defaultAmount = rewardSetting.default_amount;
        showDefaultMoney(defaultAmount);

        defaultDesc = rewardSetting.description;
        defaultDescText.setText(abbreviateDesc(defaultDesc));
        rewardSettingLoaded = true;
    }

    private void showDefaultMoney(long defaultAmount) {
        // Also stores the yuan value that showChangeMoneyDialog uses to prefill its input, so the
        // dialog always starts from the amount on screen.
        defaultMoneyYuan = defaultAmount * 1.0 / 100;
        formattedDefaultMoney = String.format("￥%1$.2f", defaultMoneyYuan);
        defaultMoneyText.setText(formattedDefaultMoney);
    }
}
