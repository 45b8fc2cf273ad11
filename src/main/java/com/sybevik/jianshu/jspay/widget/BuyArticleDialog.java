/*
 * Shows a purchase dialog for a paid article, with the price, the payment method, an optional
 * coupon and, for serialized books, a whole-book offer. Callers set the buy model, coupons and
 * PayManager before onActivityCreated, which renders the price, pay method, valid-coupon count and
 * book button from them. Picking a coupon in CouponDialog replaces notePrice with the coupon's
 * final amount. buy checks that price against the balance, hands the selected coupon to
 * OnBuyListener and closes the dialog. PayManager reports pay-method changes back through
 * PayTypeListener.
 */
package com.sybevik.jianshu.jspay.widget;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment;
import com.sybevik.jianshu.core.http.models.CouponRespModel;
import com.sybevik.jianshu.core.http.models.pay.BuyModel;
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

import jianshu.foundation.util.SettingsUtil;

public class BuyArticleDialog extends BaseDialogFragment implements View.OnClickListener,
        PayManager.PayTypeListener {

    public interface OnBuyListener {
        void onBuy(CouponRespModel coupon);
    }

    public interface OnBuyNovelClickListener {
        void onClickBuyNovel();
    }

    protected TextLayout couponLayout;
    protected TextLayout totalPriceLayout;
    protected TextLayout payTypeLayout;
    protected TextView titleView;
    protected TextView buyButton;
    protected TextView cancelButton;
    private TextView buyWholeNovelView;

    protected BuyModel buyModel;
    /**
     * The price in cents that is shown and charged; it starts as the model's note price and
     * follows the coupon choice.
     */
    protected long notePrice;
    protected PayManager payManager;

    /**
     * All coupons from the caller, valid or not; validCoupons is the subset flagged valid and is
     * used only for the label.
     */
    private List<CouponRespModel> coupons;
    private List<CouponRespModel> validCoupons;
    /**
     * Null means no coupon; it is passed as-is to OnBuyListener.
     */
    private CouponRespModel selectedCoupon;

    private OnBuyListener buyListener;
    private OnBuyNovelClickListener novelClickListener;

    public static BuyArticleDialog newInstance() {
        return new BuyArticleDialog();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_pay;
    }

    @Override
    public void initViews(View view) {
        couponLayout = view.findViewById(R.id.text_coupon);
        totalPriceLayout = view.findViewById(R.id.text_total_price);
        payTypeLayout = view.findViewById(R.id.text_pay_type);
        titleView = view.findViewById(R.id.tv_title);
        buyButton = view.findViewById(R.id.tv_buy);
        cancelButton = view.findViewById(R.id.tv_cancel);
        buyWholeNovelView = view.findViewById(R.id.text_buy_whole_novel);

        couponLayout.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        payTypeLayout.setOnClickListener(this);
        buyWholeNovelView.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated() {
        // setBuyModel must already have run, or notePrice is still 0.
        totalPriceLayout.setRightText(PriceFormatter.formatCents(notePrice));
        // Without a PayManager the pay-type row stays unset here, but changePayType and buy still
        // dereference payManager.
        if (payManager != null) {
            String priceText = PayManager.choosePayValue(payManager.getPayMethod(), "", "", PriceFormatter.formatJshuBalance());
            payTypeLayout.setRightText(priceText);
        }
        validCoupons = getValidCoupons();
        updateCouponState();
        updateWholeNovelButton();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.text_coupon) {
            showCouponDialog();
        } else if (id == R.id.tv_buy) {
            buy();
        } else if (id == R.id.tv_cancel) {
            cancel();
        } else if (id == R.id.text_pay_type) {
            changePayType();
        } else if (id == R.id.text_buy_whole_novel) {
            if (novelClickListener != null) {
                novelClickListener.onClickBuyNovel();
            }
        }
        // Tracking runs after the action, for every click, including ids not handled above.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void setCoupons(List<CouponRespModel> coupons) {
        this.coupons = coupons;
    }

    /**
     * Registers this dialog as the listener, so onChangePayType receives the method picked in
     * PayManager's dialog.
     */
    public void setPayManager(PayManager payManager) {
        this.payManager = payManager;
        payManager.setPayTypeListener(this);
    }

    public void setTitle(String title) {
        // initViews must have run first, since titleView is assigned there.
        titleView.setText(title);
    }

    public void setBuyModel(BuyModel buyModel) {
        this.buyModel = buyModel;
        // Sets notePrice back to the model's base price, discarding any coupon price.
        notePrice = buyModel.getNotePrice();
    }

    public void setBuyListener(OnBuyListener listener) {
        buyListener = listener;
    }

    public void setNovelClickListener(OnBuyNovelClickListener novelClickListener) {
        this.novelClickListener = novelClickListener;
    }

    protected void changePayType() {
        payManager.showPayMethodDialog();
    }

    @Override
    public void onChangePayType(SettingsUtil.PAY_METHOD type) {
        // The new method is stored in PayManager before the row is relabelled.
        payManager.setPayMethod(type);
        String priceText = PayManager.choosePayValue(type, "", "", PriceFormatter.formatJshuBalance());
        payTypeLayout.setRightText(priceText);
    }

    public void buy() {
        // 余额不足
        if (payManager.isBalanceInsufficient(notePrice)) {
            SafeToast.showShort(getActivity(), "余额不足，请换用其他支付渠道");
            return;
        }
        if (buyListener != null) {
            // The coupon may be null, and the dialog closes whether or not a listener is set.
            buyListener.onBuy(selectedCoupon);
        }
        dismiss();
    }

    private void cancel() {
        dismiss();
    }

    private void setCouponRightText(String text) {
        couponLayout.setRightText(text);
        couponLayout.setRightTextColor(R.color.red_ea6f5a);
        couponLayout.setRightTextBg(R.color.transaction);
    }

    private String buildWholeNovelText() {
        long discounts = buyModel.getDiscounts();
        if (discounts > 0) {
            // Discounts are in cents: 350 gives 350 / 100f = 3.5, shown as 省 ¥ 3.5.
            return "一次性拿下整本连载，省 ¥ " + discounts / 100f + "";
        }
        return "一次性拿下整本连载 ›";
    }

    @SuppressLint("CheckResult")
    private List<CouponRespModel> getValidCoupons() {
        final List<CouponRespModel> validCoupons = new ArrayList<>();
        if (coupons == null || coupons.isEmpty()) {
            return validCoupons;
        }
        // With no scheduler applied, emission runs synchronously on the calling thread, so the
        // list is full when it is returned. The Disposable is dropped, hence the CheckResult
        // suppression.
        Observable.fromIterable(coupons)
                .filter(new Predicate<CouponRespModel>() {
                    @Override
                    public boolean test(CouponRespModel couponRespModel) {
                        return couponRespModel.isIs_valid();
                    }
                })
                .subscribe(new Consumer<CouponRespModel>() {
                    @Override
                    public void accept(CouponRespModel bean) {
                        validCoupons.add(bean);
                    }
                });
        return validCoupons;
    }

    private void updateWholeNovelButton() {
        // Hidden unless a buy model with a positive paid book id is present.
        if (buyModel == null || buyModel.getPaidBookId() <= 0) {
            buyWholeNovelView.setVisibility(View.GONE);
            return;
        }

        buyWholeNovelView.setVisibility(View.VISIBLE);
        String text = buildWholeNovelText();
        buyWholeNovelView.setText(text);
        buyWholeNovelView.setVisibility(View.VISIBLE);

    }

    private void updateCouponState() {
        // Shows only availability; the title of a chosen coupon is shown through
        // setCouponRightText instead.
        if (validCoupons.isEmpty()) {
            couponLayout.setRightText("暂无可用优惠券");
            couponLayout.setRightTextColor(R.color.gray550);
            couponLayout.setRightTextBg(R.color.transaction);
        } else {
            couponLayout.setRightText(String.format("", validCoupons.size()));
            couponLayout.setRightTextColor(R.color.white);
            couponLayout.setRightTextBg(R.drawable.shape_red_corner_bg);
        }
    }

    private void showCouponDialog() {
        // With no coupons at all the picker never opens, so selectedCoupon stays null.
        if (coupons == null || coupons.isEmpty()) {
            return;
        }
        // Passes -1 when nothing is selected; the full list, including invalid coupons, goes to
        // the picker.
        long id = selectedCoupon == null ? -1L : selectedCoupon.id;
        CouponDialog dialog = CouponDialog.newInstance(id);
        dialog.setCoupons(coupons);
        dialog.setOnCouponPickedListener(new CouponDialog.OnCouponPickedListener() {
            @Override
            public void onCouponPicked(CouponRespModel selectedCoupon) {
                // The parameter shadows the field, hence the qualified assignment.
                BuyArticleDialog.this.selectedCoupon = selectedCoupon;
                if (selectedCoupon == null) {
                    // Clearing the coupon restores the availability label and the model's base
                    // price.
                    updateCouponState();
                    // 不使用优惠券
                    notePrice = buyModel.getNotePrice();
                    totalPriceLayout.setRightText(PriceFormatter.formatCents(notePrice));
                } else {
                    setCouponRightText(selectedCoupon.getTitle());
                    // 使用优惠券
                    notePrice = selectedCoupon.getFinal_amount();
                    totalPriceLayout.setRightText(PriceFormatter.formatCents(notePrice));
                }
            }
        });
        dialog.show(getActivity());
    }
}
