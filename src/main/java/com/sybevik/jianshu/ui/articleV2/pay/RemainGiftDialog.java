/*
 * Lists the gifts the user has left and offers a button to buy more. The gift list and the item
 * listener are read once in initData, so callers set them before the dialog builds its views. The
 * buy listener is read at click time.
 */
package com.sybevik.jianshu.ui.articleV2.pay;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sybevik.jianshu.common.base.dialog.BaseDialogFragment;
import com.sybevik.jianshu.core.http.models.RemainGiftRespModel;
import com.sybevik.jianshu.jspay.widget.TextLayout;
import com.obrovan.haruki.R;

import java.util.List;

public class RemainGiftDialog extends BaseDialogFragment implements View.OnClickListener {

    private RecyclerView giftRecyclerView;
    private TextLayout buyGiftButton;
    private List<RemainGiftRespModel> gifts;
    private OnGiftItemClickListener giftItemClickListener;
    private OnBuyGiftClickListener buyGiftClickListener;

    public static RemainGiftDialog newInstance() {
        return new RemainGiftDialog();
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_remain_gift;
    }

    @Override
    public void initView(View rootView) {
        giftRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_remain_gift);
        buyGiftButton = (TextLayout) rootView.findViewById(R.id.textlayout_buy_gift);
        buyGiftButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        RemainGiftAdapter remainGiftAdapter = new RemainGiftAdapter();
        remainGiftAdapter.setOnGiftItemClickListener(giftItemClickListener);
        giftRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        giftRecyclerView.setAdapter(remainGiftAdapter);
        remainGiftAdapter.addItems(gifts);
        // Five or more gifts fix the list height to the spacing_255dp dimension, so the list
        // scrolls inside it. Four or fewer gifts, or a null list, keep the layout's own height.
        if (gifts != null && gifts.size() >= 5) {
            ViewGroup.LayoutParams layoutParams = giftRecyclerView.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(com.sybevik.jianshu.R.dimen.spacing_255dp);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.textlayout_buy_gift:
                // The listener is optional, and the dialog closes after the tap whether or not one
                // is set.
                if (buyGiftClickListener != null) {
                    buyGiftClickListener.onBuyGiftClick();
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Kept by reference and read only in initData, so it must be set before the dialog builds its
     * views.
     */
    public void setGifts(List<RemainGiftRespModel> remainGifts) {
        gifts = remainGifts;
    }

    public void setOnGiftItemClickListener(OnGiftItemClickListener listener) {
        giftItemClickListener = listener;
    }

    public void setOnBuyGiftClickListener(OnBuyGiftClickListener buyGiftListener) {
        buyGiftClickListener = buyGiftListener;
    }

    public interface OnBuyGiftClickListener {
        void onBuyGiftClick();
    }

    public interface OnGiftItemClickListener {
        void onGiftItemClick(RemainGiftRespModel remainGift);
    }

}
