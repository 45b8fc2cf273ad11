/*
 * Draws one wallet menu row whose icon, title, info text and destination are chosen by a type code
 * from 1 to 5. initViews must run first to find the child views and make this layout the root's
 * click listener; bind then fills the row for a type and records the URL to open. onClick opens
 * that URL in BrowserActivity when one is set and then does per-type work: logging for types 1 and
 * 3, and for type 5 starting SetWalletPasswordActivity with the flag from the WalletSetting passed
 * to setWalletSetting.
 */
package com.sybevik.jianshu.ui.user.userinfo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.sybevik.jianshu.core.http.models.WalletInfoRb;
import com.sybevik.jianshu.core.http.models.WalletSetting;
import com.sybevik.jianshu.core.user.UserSessionManager;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.sybevik.jianshu.jspay.password.SetWalletPasswordActivity;
import com.sybevik.jianshu.ui.h5.BrowserActivity;
import com.obrovan.haruki.R;
import com.obrovan.wireless.tracker.EventTracker;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class WalletInfoCommonItemLayout extends RelativeLayout implements View.OnClickListener {
    /**
     * -1 until bind runs, which matches no case in either switch.
     */
    private int type = -1;

    private ImageView iconView;
    private TextView titleView;
    private TextView infoView;
    private RelativeLayout rootLayout;
    private View dividerView;
    private WalletSetting walletSetting;
    /**
     * Set by types 1 through 4; type 5 and unknown types leave the previous value in place.
     */
    private String targetUrl;
    private final Context context;

    public WalletInfoCommonItemLayout(Context context) {
        this(context, null);
    }

    public WalletInfoCommonItemLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WalletInfoCommonItemLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public void initViews() {
        iconView = (ImageView) findViewById(R.id.wallet_common_icon);
        titleView = (TextView) findViewById(R.id.wallet_common_title);
        infoView = (TextView) findViewById(R.id.wallet_common_info);
        dividerView = findViewById(R.id.wallet_common_divider);
        rootLayout = (RelativeLayout) findViewById(R.id.wallet_common_root);
        rootLayout.setOnClickListener(this);
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Only clicks on the root are acted on, though every click is tracked.
        if (viewId == R.id.wallet_common_root) {
            if (!TextUtils.isEmpty(targetUrl)) {
                BrowserActivity.launch(context, targetUrl);
            }
            switch (type) {
                case 1:
                    EventTracker.trackEventAndLog(context, "click_my_wallet_coupon");
                    break;
                case 3:
                    EventTracker.trackEventAndLog(context, "click_my_wallet_transaction_records");
                    break;
                case 5:
                    // Without a setting the password activity is told there is no password.
                    boolean hasPassword = walletSetting == null ? false : walletSetting.has_password;
                    // The password activity is started only when the context is an Activity.
                    if (context instanceof Activity) {
                        SetWalletPasswordActivity.startSetPassword((Activity) context, hasPassword);
                    }
                    break;
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Requires initViews first, since the views are used without null checks.
     */
    public void bind(int type, WalletInfoRb walletInfoRb) {
        this.type = type;
        switch (type) {
            case 1:
                iconView.setImageResource(com.sybevik.jianshu.R.drawable.icon_wallet_coupon);
                titleView.setText("");
                if (null != walletInfoRb) {
                    // The promotions count is shown as a plain number on the badge background set
                    // below.
                    int promotions_count = walletInfoRb.getPromotions_count();
                    infoView.setText(promotions_count + "");
                    String infoColor = "";
                    if (!TextUtils.isEmpty(infoColor)) infoView.setTextColor(Color.parseColor(infoColor));
                    infoView.setBackgroundResource(R.drawable.user_coupon_hint_bg);
                } else {
                    infoView.setText("");
                }
                targetUrl = ApiUrls.walletPromotions;
                break;
            case 2:
                iconView.setImageResource(com.sybevik.jianshu.R.drawable.icon_wallet_income);
                titleView.setText("");
                if (null != walletInfoRb) {
                    int income_amount = walletInfoRb.getIncome_amount();
                    // -1 shows blank; any other value is read as cents, e.g. 1234 becomes 12.34
                    // before formatting.
                    if (-1 == income_amount) {
                        infoView.setText("");
                    } else {
                        double incomeAmount = income_amount * 1.0 / 100;
                        String balanceText = String.format(context.getString(com.sybevik.jianshu.R.string.jianshu_balance_income), incomeAmount);
                        infoView.setText(balanceText);
                    }
                } else {
                    infoView.setText("");
                }
                targetUrl = ApiUrls.walletIncome;
                break;
            case 3:
                iconView.setImageResource(com.sybevik.jianshu.R.drawable.icon_wallet_transactions);
                titleView.setText(getResources().getString(R.string.trade_record));
                targetUrl = ApiUrls.moneyTransactions;
                break;
            case 4:
                iconView.setImageResource(com.sybevik.jianshu.R.drawable.icon_wallet_qrcode);
                titleView.setText("");
                // Needs a current user, whose slug builds the reward code URL.
                targetUrl = ApiUrls.rewardCodeUrl(UserSessionManager.getInstance().getCurrentUser().slug);
                break;
            case 5:
                iconView.setImageResource(com.sybevik.jianshu.R.drawable.ic_wallet_password);
                titleView.setText(getResources().getString(R.string.set_wallet_password));
                // Type 5 hides the divider and nothing in this class shows it again.
                dividerView.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    public void setWalletSetting(WalletSetting walletSetting) {
        this.walletSetting = walletSetting;
    }

}
