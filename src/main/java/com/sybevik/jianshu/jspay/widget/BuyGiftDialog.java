/*
 * Reuses the article purchase dialog to buy an article as a gift in a chosen quantity. The coupon
 * row becomes a minus/plus stepper around an editable number kept between 1 and 99, and the total
 * shown is that number times the model's note price. Edits pass through afterTextChanged, which
 * corrects the text and recomputes the total. buy places the order itself through ApiManager and
 * hands the server's reply to PayManager to start payment, instead of calling OnBuyListener; no
 * coupon is involved.
 */
package com.sybevik.jianshu.jspay.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.ApiManager;
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback;
import com.sybevik.jianshu.core.http.models.BuyRespModel;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.util.PriceFormatter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import jianshu.foundation.util.ParseUtil;

public class BuyGiftDialog extends BuyArticleDialog implements TextWatcher {
    private EditText numberEdit;
    private TextView minusButton;
    private TextView plusButton;

    public static BuyGiftDialog newInstance() {
        return new BuyGiftDialog();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setTitle("");
        couponLayout.setLeftText(R.string.text_num);
        couponLayout.setCustomRightView(R.layout.item_num);
        couponLayout.setCustomViewPaddingRight(R.dimen.spacing_n_10dp);
        couponLayout.setRightArrowVisible(false);
        // Removes the parent's coupon-picker click, so the row no longer opens CouponDialog.
        couponLayout.setOnClickListener(null);
        couponLayout.setRightTextSize(19);

        minusButton = couponLayout.getCustomView().findViewById(R.id.tv_minus);
        plusButton = couponLayout.getCustomView().findViewById(R.id.tv_plus);
        numberEdit = couponLayout.getCustomView().findViewById(R.id.et_num);

        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        numberEdit.addTextChangedListener(this);
        moveCursorToEnd();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // The parent still handles buy, cancel, pay type and the whole-book button.
        super.onClick(view);
        int id = view.getId();
        if (id == R.id.tv_minus) {
            decreaseNum();
        } else if (id == R.id.tv_plus) {
            increaseNum();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    private void decreaseNum() {
        String numStr = numberEdit.getText().toString();
        // Empty text is set to 1 instead of being decremented.
        if (resetIfEmpty(numStr)) return;

        int num = ParseUtil.parseIntOrZero(numStr);
        // 1 is the floor, so nothing changes.
        if (num == 1) {
            return;
        }
        // setText also fires afterTextChanged, which computes the same total.
        numberEdit.setText(ParseUtil.intToString(num - 1));
        totalPriceLayout.setRightText(PriceFormatter.formatCents((num - 1) * buyModel.getNotePrice()));
    }

    public boolean resetIfEmpty(String numStr) {
        if (TextUtils.isEmpty(numStr)) {
            // setText re-enters afterTextChanged, which shows the total for a quantity of 1.
            numberEdit.setText(ParseUtil.intToString(1));
            return true;
        }
        return false;
    }

    public boolean exceedsLimit(Editable s) {
        String numStr = s.toString();
        int num = ParseUtil.parseIntOrZero(numStr);
        // A value such as 150 is over 99 and is clamped by afterTextChanged.
        return num > 99;
    }

    public void moveCursorToEnd() {
        String numStr = numberEdit.getText().toString();
        // Keeps typing appended at the end after each setText made by the code.
        numberEdit.setSelection(numStr.length());
    }

    public boolean checkLeadingZero(Editable s) {
        // Any text starting with 0, such as 0 or 05, becomes 1; the afterTextChanged call that
        // setText triggers prices it.
        if (s.toString().startsWith("0")) {
            numberEdit.setText(ParseUtil.intToString(1));
            return false;
        }
        return true;
    }

    @Override
    public void buy() {
        String numStr = numberEdit.getText().toString();
        // An empty quantity is reset to 1 and the user is prompted, with no order placed.
        if (resetIfEmpty(numStr)) {
            SafeToast.showShort(getContext(), getContext().getString(R.string.set_gift_num));
            return;
        }

        int num = ParseUtil.parseIntOrZero(numStr);
        // 余额不足
        if (payManager.isBalanceInsufficient(num * buyModel.getNotePrice())) {
            SafeToast.showShort(getActivity(), getContext().getString(R.string.poor_shit));
            return;
        }
        // Copied to a final local so the callback can record it on the response.
        final int finalNum = num;
        payManager.showProgress(getActivity());
        // The unit price is sent with the quantity, not the total.
        ApiManager.getInstance().buyArticle(buyModel.getNoteId(), finalNum, buyModel.getNotePrice(), new DefaultHttpCallback<BuyRespModel>() {
            @Override
            public void onFailure(int errorCode, String message) {
                super.onFailure(errorCode, message);
                // The progress shown above is hidden here only on failure; on success, startPay
                // takes over.
                payManager.hideProgress();
            }

            @Override
            public void onSuccess(BuyRespModel response) {
                super.onSuccess(response);
                response.setGiftNum(finalNum);
                payManager.startPay(response);
            }
        });
        // The dialog closes right after the request is sent, before its outcome is known.
        dismiss();
    }

    private void increaseNum() {
        String numStr = numberEdit.getText().toString();
        if (resetIfEmpty(numStr)) return;;

        int num = ParseUtil.parseIntOrZero(numStr);
        // 99 is the ceiling, matching the limit in afterTextChanged.
        if (num == 99) {
            return;
        }
        numberEdit.setText(ParseUtil.intToString(num + 1));
        totalPriceLayout.setRightText(PriceFormatter.formatCents((num + 1) * buyModel.getNotePrice()));
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The return value is ignored; the correction happens through setText.
        checkLeadingZero(s);
        // Each setText here re-enters this method, but 1 and 99 pass both checks, so the nesting
        // ends after one level.
        if (exceedsLimit(s)) {
            numberEdit.setText(ParseUtil.intToString(99));
            SafeToast.showShort(getContext(), getContext().getString(R.string.buy_gift_limit));
        }
        // The text is read again because the checks above may have replaced it.
        String numStr = numberEdit.getText().toString();;
        int num = ParseUtil.parseIntOrZero(numStr);
        totalPriceLayout.setRightText(PriceFormatter.formatCents(num * buyModel.getNotePrice()));
        moveCursorToEnd();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
