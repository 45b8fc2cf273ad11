/*
 * A purchase dialog for one serial that shows the price, the coupon state and the payment method,
 * then reports the chosen coupon to a listener. Before the dialog is shown, call setUnitPrice,
 * setPayManager and setCoupons, and optionally setOnBuyListener. initData reads these values. The
 * payment helper calls back into onPayMethodSelected, and a routed coupon picker calls back with
 * the selected coupon. Both update the right-hand text of the matching rows. selectedCoupon is the
 * only selection state, and onBuyClick passes it out.
 */
package com.sybevik.jianshu.novel.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.BaseDialogFragment;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.core.http.models.CouponRespModel;
import com.sybevik.jianshu.novel.R;
import com.obrovan.jshulib.pay.PayHelper;
import com.obrovan.jshulib.pay.PayTextUtil;
import com.obrovan.jshulib.widget.TextLayout;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.router.Analytics;
import jianshu.foundation.util.PayMethods;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 购买
 */
public class BuyNovelDialog extends BaseDialogFragment implements View.OnClickListener, PayHelper.PayMethodSelectListener {

    /**
     * Argument key under which newInstance stores the id and initData reads it back.
     */
    private static final String KEY_NOVEL_ID = "key_notebook_id";

    protected TextLayout couponLayout;
    protected TextLayout totalPriceLayout;
    protected TextLayout payTypeLayout;
    protected TextView titleView;
    protected TextView buyView;
    protected TextView cancelView;
    private OnBuyListener buyListener;
    private List<CouponRespModel> coupons;
    private CouponRespModel selectedCoupon;
    private List<CouponRespModel> validCoupons;
    /**
     * Price handed to PayTextUtil.formatPrice and to the balance check. Its unit is whatever those
     * helpers expect.
     */
    protected long unitPrice;
    protected String novelId;
    protected PayHelper payManager;

    /**
     * Puts the id in the fragment arguments so it survives fragment re-creation, unlike the values
     * set through the setters.
     */
    public static BuyNovelDialog newInstance(String notebookId) {
        Bundle args = new Bundle();
        args.putString(KEY_NOVEL_ID, notebookId);
        BuyNovelDialog f = new BuyNovelDialog();
        f.setArguments(args);
        return f;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_pay;
    }

    @Override
    public void initView(View rootView) {
        couponLayout = (TextLayout) rootView.findViewById(R.id.text_coupon);
        totalPriceLayout = (TextLayout) rootView.findViewById(R.id.text_total_price);
        payTypeLayout = (TextLayout) rootView.findViewById(R.id.text_pay_type);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        buyView = (TextView) rootView.findViewById(R.id.tv_buy);
        cancelView = (TextView) rootView.findViewById(R.id.tv_cancel);

        couponLayout.setOnClickListener(this);
        buyView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        payTypeLayout.setOnClickListener(this);
        titleView.setText("购买连载");
    }

    /**
     * Needs payManager to be set already, since it reads the current payment method at once.
     */
    @Override
    public void initData() {
        novelId = getArguments().getString(KEY_NOVEL_ID);
        totalPriceLayout.setRightText(PayTextUtil.formatPrice(unitPrice));
        String payType = getPayMethodText(payManager.getPayMethod());
        payTypeLayout.setRightText(payType);

        // Filters once at start. Later changes to the coupon list are not reflected here.
        validCoupons = getValidCoupons();
        updateCouponView();
    }


    /**
     * Returns a new list holding only the coupons flagged valid, or an empty list when coupons is
     * null or empty. With no scheduler, the Observable emits synchronously, so the list is filled
     * before the return.
     */
    private List<CouponRespModel> getValidCoupons() {
        final List<CouponRespModel> validCoupons = new ArrayList<>();
        if (coupons != null && !coupons.isEmpty()) {
            Observable.from(coupons).filter(new Func1<CouponRespModel, Boolean>() {
                @Override
                public Boolean call(CouponRespModel couponRespModel) {
                    return couponRespModel.isIs_valid();
                }
            }).subscribe(new Action1<CouponRespModel>() {
                @Override
                public void call(CouponRespModel couponRespModel) {
                    validCoupons.add(couponRespModel);
                }
            });
        }

        return validCoupons;
    }

    /**
     * Shows a grey "none available" label on a transparent background when there is no valid
     * coupon. Otherwise it shows a count on a red rounded badge.
     */
    private void updateCouponView() {
        if (validCoupons.isEmpty()) {
            couponLayout.setRightText("暂无可用优惠券");
            couponLayout.setRightTextColor(R.color.gray550);
            couponLayout.setRightTextBg(R.color.transaction);
        } else {
            couponLayout.setRightText(String.format("%d张可用", coupons.size()));
            couponLayout.setRightTextColor(R.color.white);
            couponLayout.setRightTextBg(R.drawable.shape_red_corner_bg);
        }
    }

    /**
     * Shows a chosen coupon's title in red with no badge background.
     */
    private void showCouponTitle(String title) {
        couponLayout.setRightText(title);
        couponLayout.setRightTextColor(R.color.red_ea6f5a);
        couponLayout.setRightTextBg(R.color.transaction);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_coupon) {
            showCouponDialog();
        } else if (id == R.id.tv_buy) {
            onBuyClick();
        } else if (id == R.id.tv_cancel) {
            onCancelClick();
        } else if (id == R.id.text_pay_type) {
            selectPayType();
        }
    }

    /**
     * Does nothing without coupons. Otherwise it opens the routed picker with the full list and
     * the current selection.
     */
    private void showCouponDialog() {
        if (coupons == null || coupons.isEmpty()) {
            return;
        }
        Analytics.navigate(getActivity(), "mainApps/showCouponAndBalanceDialog", new OnCouponSelectListener() {
            @Override
            public void onCouponSelected(CouponRespModel coupon) {
                selectedCoupon = coupon;
                // A null choice clears the selection and restores the plain coupon label and the
                // undiscounted price. A coupon shows its title and its final amount.
                if (coupon == null) {
                    updateCouponView();
                    totalPriceLayout.setRightText(PayTextUtil.formatPrice(unitPrice));
                } else {
                    showCouponTitle(coupon.getTitle());
                    totalPriceLayout.setRightText(PayTextUtil.formatPrice(coupon.getFinal_amount()));
                }
            }
        }, coupons, selectedCoupon);
    }

    /**
     * When the balance check fails, the dialog stays open so another method can be picked.
     * Otherwise the listener gets selectedCoupon, which may be null, and the dialog closes.
     */
    public void onBuyClick() {
        if (payManager.isBalanceNotEnough(unitPrice)) {
            ToastUtil.show(getActivity(), "余额不足，请换用其他支付渠道");
        } else {
            if (buyListener != null) {
                buyListener.onBuy(selectedCoupon);
            }
            dismiss();
        }
    }

    private void onCancelClick() {
        dismiss();
    }

    protected void selectPayType() {
        payManager.showPayMethodSelector();
    }

    @Override
    public void onPayMethodSelected(PayMethods.PayMethod payMethod) {
        payManager.setPayMethod(payMethod);
        payTypeLayout.setRightText(getPayMethodText(payMethod));
    }

    /**
     * Maps the three known methods to display labels. Any other method gives an empty string.
     */
    protected String getPayMethodText(PayMethods.PayMethod payMethod) {
        String text = "";
        switch (payMethod) {
            case ALI_PAY:
                text = "支付宝";
                break;
            case WX_WALLET:
                text = "微信钱包";
                break;
            case JIAN_SHU_BALANCE:
                text = PayTextUtil.getBalanceLabel();
                break;
        }

        return text;
    }


    public interface OnBuyListener {
        void onBuy(CouponRespModel coupon);
    }

    public interface OnCouponSelectListener {
        void onCouponSelected(CouponRespModel coupon);
    }

    public void setUnitPrice(long unitPrice) {
        this.unitPrice = unitPrice;
    }

    /**
     * Registers this dialog as the helper's selection listener, so the selector's result reaches
     * onPayMethodSelected.
     */
    public void setPayManager(PayHelper payManager) {
        this.payManager = payManager;
        this.payManager.setPayMethodSelectListener(this);
    }

    public void setCoupons(List<CouponRespModel> coupons) {
        this.coupons = coupons;
    }

    public void setOnBuyListener(OnBuyListener onBuyListener) {
        this.buyListener = onBuyListener;
    }
}
