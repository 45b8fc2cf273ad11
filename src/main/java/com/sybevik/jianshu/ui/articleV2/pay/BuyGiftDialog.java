/*
 * Turns the inherited purchase dialog into a gift purchase. The coupon row becomes a quantity
 * stepper: minus and plus buttons around an editable count, with the total row showing count ×
 * unitPrice. The buttons stop at 1 and 99. The text watcher replaces any text starting with a zero
 * by 1 and any count above 99 by 99, then reprices and moves the cursor to the end. confirmPay
 * sends the article id, count and unit price and dismisses at once; on success the response is
 * tagged with the count and handed to payManager.
 */
package com.sybevik.jianshu.ui.articleV2.pay;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sybevik.jianshu.common.util.ToastUtil;
import com.sybevik.jianshu.core.http.ApiClient;
import com.sybevik.jianshu.core.http.callback.HttpCallback;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.pay.PayHelper;
import com.obrovan.jshulib.pay.PriceFormatter;
import com.sensorsdata.analytics.android.sdk.aop.ViewOnClickListenerAspectj;
import jianshu.foundation.util.NumberUtil;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class BuyGiftDialog extends BuyArticleDialog implements TextWatcher {
    // Join point used by the click tracking aspect
    private static JoinPoint.StaticPart onClickJoinPoint = null;
    /**
     * Read from the "article_id" argument in initData, so it is only set when the dialog is built
     * through newInstance.
     */
    private long articleId;
    private TextView minusButton;
    private TextView plusButton;
    private EditText numberEditText;

    private static void initJoinPoints() {
        Factory factory = new Factory("BuyGiftDialog.java", BuyGiftDialog.class);
        // Built once in the static initializer, so every onClick can create its join point from
        // it.
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.sybevik.jianshu.ui.articleV2.pay.BuyGiftDialog", "android.view.View", "v", "", "void"), 69);
    }

    static {
        initJoinPoints();
    }

    /**
     * The id travels in the arguments bundle so initData can read it back, including after the
     * fragment is recreated.
     */
    public static BuyGiftDialog newInstance(long articleId) {
        Bundle bundle = new Bundle();
        bundle.putLong("article_id", articleId);
        BuyGiftDialog dialog = new BuyGiftDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void initView(View root) {
        // Runs before couponView, a field from the parent class, is reconfigured below.
        super.initView(root);
        setTitle(R.string.title_dialog_buy_gift);
        this.couponView.setLeftText(R.string.text_num);
        // Replaces the row's right side with the stepper layout whose minus, plus and count views
        // are looked up next.
        this.couponView.setCustomRightView(R.layout.item_num);
        this.couponView.setCustomViewPaddingRight(R.dimen.spacing_n_10dp);
        this.couponView.setRightArrowVisible(false);
        // Clears the row's own click listener, so tapping the row itself does nothing and only the
        // stepper controls react.
        this.couponView.setOnClickListener(null);
        this.couponView.setRightTextSize(19);
        this.minusButton = (TextView) this.couponView.getCustomView().findViewById(R.id.tv_minus);
        this.plusButton = (TextView) this.couponView.getCustomView().findViewById(R.id.tv_plus);
        this.numberEditText = (EditText) this.couponView.getCustomView().findViewById(R.id.et_num);
        this.minusButton.setOnClickListener(this);
        this.plusButton.setOnClickListener(this);
        this.numberEditText.addTextChangedListener(this);
        // Places the cursor after whatever count the layout starts with.
        moveCursorToEnd();
    }

    @Override
    public void initData() {
        super.initData();
        this.articleId = getArguments().getLong("article_id");
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
            try {
                // Lets the parent handle its own buttons before the stepper ids are checked; the
                // finally block reports the click to the tracking aspect even if a handler throws.
                super.onClick(v);
                switch (v.getId()) {
                    case R.id.tv_minus:
                        decreaseNum();
                        return;
                    case R.id.tv_plus:
                        increaseNum();
                        return;
                    default:
                        return;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private void increaseNum() {
        String gift = this.numberEditText.getText().toString();
        // An empty field is reset to 1 and the tap does no increment. Otherwise "5" becomes "6"
        // and the total becomes 6 × unitPrice; at 99 nothing changes.
        if (!resetIfEmpty(gift)) {
            int num = NumberUtil.parseInt(gift);
            if (num != 99) {
                num++;
                this.numberEditText.setText(NumberUtil.format(Integer.valueOf(num)));
                this.totalPriceView.setRightText(PriceFormatter.format(num * this.unitPrice));
            }
        }
    }

    private void decreaseNum() {
        String gift = this.numberEditText.getText().toString();
        // Mirrors increaseNum with a floor of 1: "2" becomes "1", and a tap at 1 is ignored.
        if (!resetIfEmpty(gift)) {
            int num = NumberUtil.parseInt(gift);
            if (num != 1) {
                num--;
                this.numberEditText.setText(NumberUtil.format(Integer.valueOf(num)));
                this.totalPriceView.setRightText(PriceFormatter.format(num * this.unitPrice));
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each setText below fires afterTextChanged again; the rewritten values 1 and 99 pass both
        // checks, so the nesting ends there. For example, typing "120" is replaced by "99" with a
        // toast, then the total is repriced.
        handleLeadingZero(s);
        if (exceedsMax(s)) {
            this.numberEditText.setText(NumberUtil.format(Integer.valueOf(99)));
            ToastUtil.show(getContext(), getString(R.string.toast_exceed_max_num));
        }
        // Reads the field again rather than s, because the checks above may have replaced its
        // text.
        this.totalPriceView.setRightText(PriceFormatter.format(NumberUtil.parseInt(this.numberEditText.getText().toString()) * this.unitPrice));
        moveCursorToEnd();
    }

    /**
     * Returns true when the text was empty and has been set to 1, which callers treat as a signal
     * to stop.
     */
    public boolean resetIfEmpty(String text) {
        if (!TextUtils.isEmpty(text)) {
            return false;
        }
        this.numberEditText.setText(NumberUtil.format(Integer.valueOf(1)));
        return true;
    }

    /**
     * Any text starting with 0, such as "0" or "07", becomes "1". Returns true when the text is
     * left alone and false when it was replaced; afterTextChanged ignores the result.
     */
    public boolean handleLeadingZero(Editable s) {
        if (!s.toString().startsWith("0")) {
            return true;
        }
        this.numberEditText.setText(NumberUtil.format(Integer.valueOf(1)));
        return false;
    }

    /**
     * True only when the parsed count is above 99.
     */
    public boolean exceedsMax(Editable s) {
        if (NumberUtil.parseInt(s.toString()) <= 99) {
            return false;
        }
        return true;
    }

    public void moveCursorToEnd() {
        String content = this.numberEditText.getText().toString();
        this.numberEditText.setSelection(content.length());
    }

    @Override
    public void confirmPay() {
        String title = this.numberEditText.getText().toString();
        // An empty count is reset to 1, and the user is asked to set a number instead of buying.
        if (resetIfEmpty(title)) {
            ToastUtil.show(getContext(), getString(R.string.toast_please_set_num));
            return;
        }
        final int num = NumberUtil.parseInt(title);
        // Checks the balance against the full cost, num × unitPrice, before any request; on a
        // shortfall it asks the user to use another payment channel.
        if (this.payManager.isBalanceInsufficient(num * this.unitPrice)) {
            ToastUtil.show(getActivity(), "余额不足，请换用其他支付渠道");
            return;
        }
        PayHelper.showProgress(getActivity());
        // The request is sent and the dialog dismissed right away without waiting. num is final so
        // the callback can tag the response with the count bought. Failure hides the progress
        // indicator here; on success the rest is left to payManager.handleBuyResult.
        ApiClient.getInstance().buyGift(this.articleId, num, this.unitPrice, new HttpCallback<BuyRespModel>() {
            @Override
            public void onSuccess(BuyRespModel buyRespModel) {
                super.onSuccess(buyRespModel);
                buyRespModel.setGiftNum(num);
                BuyGiftDialog.this.payManager.handleBuyResult(buyRespModel);
            }

            @Override
            public void onFailure(int statusCode, String message) {
                super.onFailure(statusCode, message);
                PayHelper.hideProgress();
            }
        });
        dismiss();
    }

    /**
     * Casts to the unchecked type parameter, so any Throwable, checked or not, leaves onClick
     * unwrapped; the RuntimeException return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
