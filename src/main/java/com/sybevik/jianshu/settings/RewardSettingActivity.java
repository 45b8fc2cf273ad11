/*
 * Edits the user's reward settings: whether rewarding is on, the default amount and the default
 * description. On creation it fetches the current setting for the user's id with a GET, shows a
 * progress dialog until the request finishes, and applies the parsed result to the fields and
 * views. After that, changes live only in fields: the switch updates rewardEnabled, an input
 * dialog updates defaultAmount, and a separate description screen returns defaultDescription
 * through onActivityResult. When the activity is destroyed, these fields are sent with a PUT, but
 * only if the load had succeeded.
 */
package com.sybevik.jianshu.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.sybevik.jianshu.BaseActivity2;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.activity.SetRewardDefaultDescriptionActivity;
import com.sybevik.jianshu.entity.Pay;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.network.ApiErrorListener;
import com.sybevik.jianshu.network.ApiRequest;
import com.sybevik.jianshu.util.ApiUrls;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.ToastUtil;
import com.sybevik.jianshu.util.VolleyHelper;
import com.sybevik.jianshu.view.dialog.ConfirmDialog;
import com.sybevik.jianshu.widget.SmartSwitchButton;
import com.sybevik.jianshu.widget.dialogs.MyProgressDialog;
import com.google.gson.Gson;
import com.obrovan.haruki.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class RewardSettingActivity extends BaseActivity2 implements View.OnClickListener {

    public static void start(Context context) {
        Intent i = new Intent(context, RewardSettingActivity.class);
        context.startActivity(i);
    }

    private TextView enabledTips;
    private SmartSwitchButton enableSwitch;
    private TextView defaultMoneyView;
    private TextView defaultDescView;
    private String moneyText;
    private String defaultDescription;
    /**
     * Default amount in hundredths of a yuan, as the server sends and receives it; 250 means 2.50
     * yuan.
     */
    private long defaultAmount;
    /**
     * Derived from defaultAmount by showAmount and read only to prefill the amount dialog.
     */
    private double defaultMoneyYuan;
    /**
     * Starts true to match the switch, which setupViews checks before the server value arrives.
     */
    private boolean rewardEnabled = true;
    /**
     * Set only by applySetting; it gates the submit in onDestroy.
     */
    private boolean settingLoaded = false;

    /**
     * Accepts a whole part with no leading zero, or a bare 0, plus at most two decimals: 12.5 and
     * 0.99 match, while 012, .5 and 1.234 do not.
     */
    private final Pattern moneyPattern = Pattern.compile("([1-9]\\d*|0)(\\.\\d{1,2})?");
    /**
     * Assigned each time the amount dialog builds its view, then read by parseInputMoney.
     */
    private EditText moneyInput;
    private UserRB currentUser;
    private MyProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_reward_setting);
        currentUser = JSMainApplication.getInstance().getCurrentUser();
        progressDialog = new MyProgressDialog(this, false);
        setupViews();
        loadSetting();
    }

    @Override
    protected void onDestroy() {
        // There is no save button. Whatever values are held at exit are sent once the server
        // setting has loaded.
        if (settingLoaded) {
            // Until a load succeeds, the fields still hold their start values (enabled true,
            // amount 0, no description), and sending those would overwrite the stored setting.
            submitSetting(rewardEnabled, defaultAmount, defaultDescription);
        }
        super.onDestroy();
    }

    private void setupViews() {
        enabledTips = (TextView) findViewById(R.id.tv_enable_rewarding_tips);
        enableSwitch = (SmartSwitchButton) findViewById(R.id.switch_enable_rewarding);
        enableSwitch.setChecked(true);
        enableSwitch.setOnCheckedChangedListener(new SmartSwitchButton.OnCheckedChangedListener() {
            @Override
            public void onCheckedChange(boolean isOn, SmartSwitchButton view) {
                rewardEnabled = isOn;
                // The tips line is visible only while rewarding is on; applySetting follows the
                // same rule.
                enabledTips.setVisibility(isOn ? View.VISIBLE : View.GONE);
            }
        });
        defaultMoneyView = (TextView) findViewById(R.id.tv_default_money);
        defaultMoneyView.setOnClickListener(this);
        defaultDescView = (TextView) findViewById(R.id.tv_default_desc);
        defaultDescView.setOnClickListener(this);
        findViewById(R.id.linear_change_default_money).setOnClickListener(this);
        findViewById(R.id.linear_change_default_desc).setOnClickListener(this);
    }

    /**
     * Copies a parsed server setting into the fields and views. settingLoaded is set last, so if
     * loadSetting fails to parse the response it stays false and nothing is submitted on exit.
     */
    private void applySetting(Pay.RewardSetting data) {
        rewardEnabled = data.enabled;
        enableSwitch.setChecked(rewardEnabled);
        enabledTips.setVisibility(rewardEnabled ? View.VISIBLE : View.GONE);
        defaultAmount = data.default_amount;
        showAmount(defaultAmount);

        defaultDescription = data.description;
        defaultDescView.setText(truncateDescription(defaultDescription));
        settingLoaded = true;
    }

    private void showAmount(long defaultAmount) {
        // Example: an amount of 250 becomes 2.5 yuan and is shown as the currency sign followed by
        // 2.50.
        defaultMoneyYuan = defaultAmount * 1.0 / 100;
        moneyText = String.format("\uffe5%1$.2f", defaultMoneyYuan);
        defaultMoneyView.setText(moneyText);
    }

    private void showDescription(String defaultDescription) {
        defaultDescView.setText(truncateDescription(defaultDescription));
    }

    private String truncateDescription(String defaultDescription) {
        String showingText;
        // Long text is cut to 11 characters plus three dots, so the label never exceeds 14
        // characters; a 20-character text shows its first 11 characters and "...", while texts of
        // 14 or fewer pass unchanged.
        if (defaultDescription.length() > 14) {
            showingText = defaultDescription.substring(0, 11) + "...";
        } else {
            showingText = defaultDescription;
        }
        return showingText;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The row and its value text lead to the same action, for the description and the
            // amount alike.
            case R.id.linear_change_default_desc:
            case R.id.tv_default_desc:
                // Request code 1 ties this launch to the check in onActivityResult, and the
                // current description is passed along for editing.
                SetRewardDefaultDescriptionActivity.start(this,1,defaultDescription);
                break;
            case R.id.linear_change_default_money:
            case R.id.tv_default_money:
                showAmountDialog();
                break;
        }
    }


    /**
     * 载入当前设置
     */
    private void loadSetting() {
        // Without a current user, the id "0" is put in the path.
        String url = buildSettingUrl(currentUser == null ? "0" : String.valueOf(currentUser.id));
        showProgress();
        final RequestQueue requestQueue = VolleyHelper.getRequestQueue(this);
        ApiRequest request = new ApiRequest(Request.Method.GET, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Pay.RewardSetting data = new Gson()
                            .fromJson(response,
                                    Pay.RewardSetting.class);
                    applySetting(data);
                } catch (Exception e) {
                    LogUtil.debug(RewardSettingActivity.this, "request setting exception " + KeyboardUtils.exceptionToString(e));
                }
            }
        }, new ApiErrorListener());
        request.setRequestCallback(new ApiRequest.RequestCallback() {

            @Override
            public void onFinish(boolean isSuccess) {
                // The success flag is ignored, so the progress dialog is hidden after failures as
                // well as successes.
                hideProgress();
            }
        });
        request.setTag(hashCode());
        requestQueue.add(request);
        requestQueue.start();
    }

    private String buildSettingUrl(String uid) {
        return ApiUrls.appendCommonParams(ApiUrls.BASE_URL + "/users/" + uid + "/reward_setting?");
    }

    private String buildMySettingUrl() {
        return ApiUrls.appendCommonParams(ApiUrls.BASE_URL + "/mine/reward_setting?");
    }

    /**
     * Sends the setting to the user's own endpoint as PUT form parameters. The reply body is
     * ignored and an error body, when present, is only logged, so a failed save is never shown to
     * the user.
     */
    private void submitSetting(final boolean enabled, final long amount, final String desc) {
        String url = buildMySettingUrl();
        final RequestQueue requestQueue = VolleyHelper.getRequestQueue(this);
        ApiRequest request = new ApiRequest(Request.Method.PUT, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    String errorMsg = new String(error.networkResponse.data);
                    LogUtil.debug(RewardSettingActivity.this, "error " + errorMsg);
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Values go as their string forms, for example "true" and "250".
                params.put("enabled", String.valueOf(enabled));
                params.put("default_amount", String.valueOf(amount));
                params.put("description", desc);
                return params;
            }
        };
        request.setTag("submitRewardingSetting");
        requestQueue.add(request);
        requestQueue.start();
    }

    private void showProgress() {
        // The guard keeps a repeated call from showing the dialog a second time.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgress() {
        progressDialog.dismiss();
    }


    /**
     * 更改默认打赏金额对话框
     */
    private void showAmountDialog() {
        ConfirmDialog.show(this, getString(R.string.change_default_reward_amount), R.layout.dialog_edit,
                getString(R.string.que_ding), getString(R.string.qu_xiao),
                new ConfirmDialog.DialogViewCallback() {
                    @Override
                    public void onViewCreated(View rootView) {
                        moneyInput = (EditText) rootView.findViewById(R.id.et_dialog);
                        moneyInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                        moneyInput.getBackground().setColorFilter(getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP);
                        // The prefill uses Locale.US so the decimal separator is a dot, which
                        // moneyPattern requires; the cursor is then moved to the end.
                        moneyInput.setText(String.format(Locale.US, "%.2f", defaultMoneyYuan));
                        moneyInput.setSelection(moneyInput.getText().length());
                    }
                }, new ConfirmDialog.DialogCallback() {
                    @Override
                    public void onShow(final AlertDialog dialog) {
                        // Replacing the positive button's click listener after the dialog is shown
                        // means a press closes it only through the explicit dismiss below, so an
                        // invalid amount leaves the dialog open with a toast.
                        dialog
                                .getButton(DialogInterface.BUTTON_POSITIVE)
                                .setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        long money = parseInputMoney();
                                        // Zero is rejected too, since parseInputMoney returns 0
                                        // for bad input and also for entries such as 0 or 0.00.
                                        if (money > 0) {
                                            defaultAmount = money;
                                            showAmount(defaultAmount);
                                            dialog.dismiss();
                                        } else {
                                            ToastUtil.show(RewardSettingActivity.this, R.string
                                                    .input_money_illegal, 1);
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
     * Returns the typed amount in hundredths of a yuan, or 0 when the text is blank or does not
     * match moneyPattern.
     */
    private long parseInputMoney() {
        long returningMoney = 0;
        String rawInput = moneyInput.getText().toString();
        if (rawInput.trim().length() > 0) {
            if (moneyPattern.matcher(rawInput).matches()) {
                try {
                    // The rounding below matters: 0.29 * 100 is 28.999999999999996 in double
                    // arithmetic, so a plain cast would give 28 where Math.round gives 29.
                    double moneyInDecimal = Double.parseDouble(rawInput);
                    // convert from 元 to 分
                    returningMoney = Math.round(moneyInDecimal * 100);
                } catch (Exception e) {
                    LogUtil.error(this, "getValidatedMoney " + KeyboardUtils.exceptionToString(e));
                }
            }
        }
        return returningMoney;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the description screen started with request code 1 are taken. The new
        // text arrives in the "desc" extra, is shown truncated and is sent on exit.
        if (requestCode==1 && resultCode==RESULT_OK) {
            defaultDescription = data.getStringExtra("desc");
            showDescription(defaultDescription);
        }
    }
}
