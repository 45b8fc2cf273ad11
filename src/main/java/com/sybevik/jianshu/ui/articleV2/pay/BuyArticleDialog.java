/*
 * Purchase confirmation dialog for a paid article. It shows the price, the payment method and the
 * coupon state, then hands the chosen coupon to a listener when the user confirms. Callers set the
 * unit price, a PayManager and the coupon list before initData runs, since initData reads all
 * three; setPayManager also makes this dialog the receiver of payment-method choices. Picking a
 * coupon in CouponDialog replaces the total with that coupon's final amount, and picking none
 * restores the unit price. confirmPay checks the balance against unitPrice, then reports the
 * selected coupon, which may be null, and dismisses.
 */
package com.sybevik.jianshu.ui.articleV2.pay;

import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.BaseDialogFragment;
import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.core.http.models.CouponRespModel;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.pay.PayManager;
import com.obrovan.jshulib.pay.PriceUtil;
import com.obrovan.jshulib.widget.TextLayout;

import java.util.ArrayList;
import java.util.List;

import jianshu.foundation.pay.PayMethods;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;

public class BuyArticleDialog extends BaseDialogFragment implements View.OnClickListener , PayManager.OnPayMethodSelectListener {
    public static BuyArticleDialog newInstance(){
        return new BuyArticleDialog();
    }

    public interface OnBuyListener {
        void onBuy(CouponRespModel selectedCoupon);
    }

    protected TextLayout couponView;
    protected TextLayout totalPriceView;
    protected TextLayout payTypeView;
    protected TextView titleView;
    protected TextView buyView;
    protected TextView cancelView;

    /**
     * Shown as the total whenever no coupon is selected, and passed to the balance check in
     * confirmPay.
     */
    protected long unitPrice;//原价
    protected PayManager payManager;

    /**
     * couponList is the caller's full list and may be null; validCoupons is the subset marked
     * valid, computed only in initData.
     */
    private List<CouponRespModel> couponList;
    private List<CouponRespModel> validCoupons;
    /**
     * Null means "no coupon", both before any choice and after the user picks none in
     * CouponDialog.
     */
    private CouponRespModel selectedCoupon;

    private OnBuyListener onBuyListener;

    @Override
    public int getLayoutId() {
        return R.layout.dialog_pay;
    }

    @Override
    public void initView(View view) {
        couponView = (TextLayout) view.findViewById(R.id.text_coupon);
        totalPriceView = (TextLayout) view.findViewById(R.id.text_total_price);
        payTypeView = (TextLayout) view.findViewById(R.id.text_pay_type);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        buyView = (TextView) view.findViewById(R.id.tv_buy);
        cancelView = (TextView) view.findViewById(R.id.tv_cancel);

        couponView.setOnClickListener(this);
        buyView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        payTypeView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The initial total is always the undiscounted price, since no coupon is selected when the
        // dialog first fills in.
        totalPriceView.setRightText(PriceUtil.formatPrice(unitPrice));

        String text = getPayMethodText(payManager.getPayMethod());
        payTypeView.setRightText(text);

        validCoupons = filterValidCoupons();

        updateCouponView();
    }

    /**
     * Only usable after initView has looked up titleView; before that titleView is null.
     */
    public void setTitle(int titleRsId){
        titleView.setText(titleRsId);
    }

    private List<CouponRespModel> filterValidCoupons() {
        final List<CouponRespModel> validCoupons = new ArrayList<>();
        if (couponList != null && !couponList.isEmpty()) {
            // Observable.from with no scheduler emits on the calling thread, so validCoupons is
            // fully filled before the method returns.
            Observable.from(couponList).filter(new Func1<CouponRespModel, Boolean>() {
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

    private void updateCouponView() {
        if (validCoupons.isEmpty()) {//没有可使用的优惠券
            couponView.setRightText("暂无可用优惠券");
            couponView.setRightTextColor(R.color.gray550);
            couponView.setRightTextBg(R.color.transaction);
        } else {
            // Example: three valid coupons give the label "3张可用".
            couponView.setRightText(String.format("%d张可用", validCoupons.size()));
            couponView.setRightTextColor(R.color.white);
            couponView.setRightTextBg(R.drawable.shape_red_corner_bg);
        }
    }

    /**
     * Replaces the count label with the chosen coupon's title once one is picked.
     */
    private void showCouponTitle(String title) {
        couponView.setRightText(title);
        couponView.setRightTextColor(R.color.red_ea6f5a);
        couponView.setRightTextBg(R.color.transaction);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_coupon:
                showCouponDialog();
                break;
            case R.id.tv_buy:
                confirmPay();
                break;
            case R.id.tv_cancel:
                cancel();
                break;
            case R.id.text_pay_type:
                choosePayType();
        }
    }

    private void showCouponDialog() {
        // Nothing opens when the list is null or empty. A list holding only invalid coupons still
        // opens the dialog, because the check uses couponList, not validCoupons.
        if (couponList == null || couponList.isEmpty()) {
            return;
        }
        CouponDialog cd = CouponDialog.newInstance(
                selectedCoupon == null ? -1L : selectedCoupon.id);
        // CouponDialog receives the full list, invalid coupons included, not the filtered
        // validCoupons.
        cd.setCoupons(couponList);
        cd.setOnSelectCouponListener(new CouponDialog.OnCouponSelectListener() {
            @Override
            public void onCouponSelected(CouponRespModel selectedCoupon) {
                // The callback parameter shadows the field, hence the qualified this.
                BuyArticleDialog.this.selectedCoupon = selectedCoupon;

                if(selectedCoupon==null){//选择的是不使用优惠券
                    updateCouponView();
                    totalPriceView.setRightText(PriceUtil.formatPrice(unitPrice));
                } else {//选择的是某个优惠券
                    showCouponTitle(selectedCoupon.getTitle());
                    // The total uses the final amount carried by the coupon model, not a discount
                    // worked out here.
                    totalPriceView.setRightText(PriceUtil.formatPrice(selectedCoupon.getFinal_amount()));
                }
            }
        });
        cd.show(getActivity());
    }

    public void confirmPay(){
        // The check always uses unitPrice, whichever coupon is selected.
        if(payManager.isBalanceInsufficient(unitPrice)){
            ToastUtil.show(getActivity(), "余额不足，请换用其他支付渠道");
        } else {
            // The listener is optional; the dialog dismisses whether or not one is set.
            if (onBuyListener != null) {
                onBuyListener.onBuy(selectedCoupon);
            }
            dismiss();
        }
    }

    private void cancel() {
        dismiss();
    }

    protected void choosePayType() {
        payManager.showPayMethodChooser();
    }

    @Override
    public void onPayMethodSelected(PayMethods.PayMethod method) {
        // The choice is stored in PayManager first, so later calls such as the balance check and
        // this label see the same method.
        payManager.setPayMethod(method);
        payTypeView.setRightText(getPayMethodText(method));
    }

    protected String getPayMethodText(PayMethods.PayMethod method) {
        String text;
        // Any method without its own case gets an empty label.
        switch (method) {
            case JIAN_SHU_BALANCE:
                text = PriceUtil.getBalancePayName();
                break;
            case WX_WALLET:
                text = "微信钱包";
                break;
            case ALI_PAY:
                text = "支付宝";
                break;
            default:
                text = "";
        }
        return text;
    }

    public void setUnitPrice(long unitPrice) {
        this.unitPrice = unitPrice;
    }

    public void setPayManager(PayManager manager) {
        payManager = manager;
        // Registers this dialog so that choosePayType's chooser reports its result back to
        // onPayMethodSelected.
        payManager.setOnPayMethodSelectListener(this);
    }

    public void setCouponList(List<CouponRespModel> couponList) {
        this.couponList = couponList;
    }

    public void setOnBuyListener(OnBuyListener onBuyListener) {
        this.onBuyListener = onBuyListener;
    }
}
