/*
 * Runs a purchase confirmation dialog for a serialized work. It shows the price, the payment
 * method and the coupon state, and lets the user change the coupon or pay method before
 * confirming. The chained setters must run before onActivityCreated, because that callback reads
 * payManager, totalPrice and coupons to fill the rows. Coupon picks come back through a
 * CouponCallback posted on BusinessBus, and pay-type changes come back through onChangePayType.
 * Confirming hands the chosen coupon, possibly null, to OnBuyListener and closes the dialog.
 */
package com.sybevik.jianshu.jspay.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment;
import com.sybevik.jianshu.core.http.models.CouponRespModel;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.manager.PayManager;
import com.sybevik.jianshu.jspay.util.PriceFormatter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.util.SettingsUtil;

public class BuyNovelDialog extends BaseDialogFragment implements View.OnClickListener, PayManager.PayTypeListener {
    protected TextView cancelButton;
    protected TextView buyButton;
    protected TextView titleView;
    protected TextLayout couponLayout;
    protected TextLayout payTypeLayout;
    protected TextLayout totalPriceLayout;
    protected PayManager payManager;
    /**
     * Amount actually charged. It equals unitPrice when no coupon is chosen, or the selected
     * coupon's final amount when one is.
     */
    protected long totalPrice;
    protected long unitPrice;
    private List<CouponRespModel> coupons;
    private CouponRespModel selectedCoupon;
    /**
     * Only the coupons whose is_valid flag is true, computed in onActivityCreated. It is null
     * before that, so updateCouponText must not run earlier.
     */
    private List<CouponRespModel> validCoupons;
    private OnBuyListener onBuyListener;

    private void cancel() {
        dismiss();
    }

    private void showCouponText(String title) {
        couponLayout.setRightText(title);
        couponLayout.setRightTextColor(R.color.red_ea6f5a);
        couponLayout.setRightTextBg(R.color.transaction);
    }

    /**
     * Observable.fromIterable with no scheduler emits on the calling thread, so result is fully
     * filled when subscribe returns. A null or empty coupons list yields an empty list.
     */
    @SuppressLint("CheckResult")
    private List<CouponRespModel> getValidCoupons() {
        final List<CouponRespModel> result = new ArrayList<>();
        if (coupons == null || coupons.isEmpty()) return result;
        Observable.fromIterable(coupons)
                .filter(new Predicate<CouponRespModel>() {
                    @Override
                    public boolean test(CouponRespModel couponRespModel) throws Exception {
                        return couponRespModel.isIs_valid();
                    }
                })
                .subscribe(new Consumer<CouponRespModel>() {
                    @Override
                    public void accept(CouponRespModel couponRespModel) throws Exception {
                        result.add(couponRespModel);
                    }
                });
        return result;
    }

    public static BuyNovelDialog newInstance() {
        Bundle args = new Bundle();
        BuyNovelDialog fragment = new BuyNovelDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_pay;
    }

    /**
     * Shows how many coupons are valid: three valid coupons give "3张可用" in white on the red
     * rounded background. With none, the row reads "暂无可用优惠券" in gray.
     */
    private void updateCouponText() {
        if (validCoupons.isEmpty()) {
            couponLayout.setRightText("暂无可用优惠券");
            couponLayout.setRightTextColor(R.color.gray550);
            couponLayout.setRightTextBg(R.color.transaction);
        } else {
            couponLayout.setRightText(String.format("%d张可用", validCoupons.size()));
            couponLayout.setRightTextColor(R.color.white);
            couponLayout.setRightTextBg(R.drawable.shape_red_corner_bg);
        }
    }

    @Override
    public void initViews(View view) {
        couponLayout = view.findViewById(R.id.text_coupon);
        totalPriceLayout = view.findViewById(R.id.text_total_price);
        payTypeLayout = view.findViewById(R.id.text_pay_type);
        titleView = view.findViewById(R.id.tv_title);
        buyButton = view.findViewById(R.id.tv_buy);
        cancelButton = view.findViewById(R.id.tv_cancel);

        couponLayout.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        payTypeLayout.setOnClickListener(this);
        titleView.setText("购买连载");
    }

    /**
     * Does nothing when there are no coupons at all. Otherwise it posts the full list and the
     * current selection to the "mainApps/showCouponAndBalanceDialog" route, and the callback
     * replaces selectedCoupon and the total.
     */
    private void showCouponDialog() {
        if (coupons == null || coupons.isEmpty()) return;
        BusinessBus.post(getActivity(), "mainApps/showCouponAndBalanceDialog", new CouponCallback() {
                    @Override
                    public void onCouponResult(CouponRespModel selectCoupon) {
                        selectedCoupon = selectCoupon;
                        // A null result means no coupon. The row returns to the valid-count text
                        // and the total falls back to unitPrice, for example 500 again after a
                        // coupon had set it to 300.
                        if (selectCoupon == null) {
                            updateCouponText();
                            totalPrice = unitPrice;
                            totalPriceLayout.setRightText(PriceFormatter.formatCents(totalPrice));
                        } else {
                            showCouponText(selectCoupon.getTitle());
                            // The total is replaced by the coupon's final amount, not computed
                            // from unitPrice.
                            totalPrice = selectCoupon.getFinal_amount();
                            totalPriceLayout.setRightText(PriceFormatter.formatCents(totalPrice));
                        }
                    }
                },
                coupons, selectedCoupon);
    }

    /**
     * If PayManager reports that the balance can't cover totalPrice, a toast is shown and the
     * dialog stays open without notifying the listener.
     */
    public void buy() {
        if (payManager.isBalanceInsufficient(totalPrice)) {
            SafeToast.showShort(getActivity(), getActivity().getString(R.string.poor_shit));
            return;
        }
        if (onBuyListener != null) {
            onBuyListener.onBuy(selectedCoupon);
        }
        dismiss();
    }

    protected void changePayType() {
        payManager.showPayMethodDialog();
    }

    /**
     * Unlisted methods, JIAN_SHU_SHELL among them, give an empty string. TextLayout.setRightText
     * ignores empty text, so in that case the row keeps its previous label.
     */
    protected String getPayTypeText(SettingsUtil.PAY_METHOD method) {
        String payTypeText = "";
        switch (method) {
            case ALI_PAY:
                payTypeText = "支付宝";
                break;
            case WX_WALLET:
                payTypeText = "微信钱包";
                break;
            case JIAN_SHU_BALANCE:
                payTypeText = PriceFormatter.formatJshuBalance();
                break;
        }
        return payTypeText;
    }

    /**
     * Needs setUnitPrice and setPayManager to have been called. It computes validCoupons before
     * updateCouponText reads it.
     */
    @Override
    public void onActivityCreated() {
        totalPriceLayout.setRightText(PriceFormatter.formatCents(totalPrice));
        String payTypeText = getPayTypeText(payManager.getPayMethod());
        payTypeLayout.setRightText(payTypeText);
        validCoupons = getValidCoupons();
        updateCouponText();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.text_coupon) {
            showCouponDialog();
        } else if (i == R.id.tv_buy) {
            buy();
        } else if (i == R.id.tv_cancel) {
            cancel();
        } else if (i == R.id.text_pay_type) {
            changePayType();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public BuyNovelDialog setCoupons(List<CouponRespModel> coupons) {
        this.coupons = coupons;
        return this;
    }

    /**
     * Also registers this dialog as PayManager's pay-type listener, which is how onChangePayType
     * gets called.
     */
    public BuyNovelDialog setPayManager(PayManager payManager) {
        this.payManager = payManager;
        payManager.setPayTypeListener(this);
        return this;
    }

    /**
     * Sets the base price and the current total to the same value. Call it before the dialog is
     * shown, since onActivityCreated displays totalPrice.
     */
    public BuyNovelDialog setUnitPrice(long price) {
        this.totalPrice = price;
        this.unitPrice = price;
        return this;
    }

    public BuyNovelDialog setOnBuyListener(OnBuyListener listener) {
        onBuyListener = listener;
        return this;
    }

    /**
     * Stores the chosen method on PayManager, then relabels the row through getPayTypeText.
     */
    @Override
    public void onChangePayType(SettingsUtil.PAY_METHOD payType) {
        payManager.setPayMethod(payType);
        String payTypeText = getPayTypeText(payType);
        payTypeLayout.setRightText(payTypeText);
    }

    public interface OnBuyListener {
        void onBuy(CouponRespModel selectedCoupon);
    }

    public interface CouponCallback {
        void onCouponResult(CouponRespModel selectCoupon);
    }
}
