/*
 * Dialog that shows the remaining gift bundles and a buy button. The caller fills it through
 * setGifts, setGiftListener and setBuyListener before it is shown. onActivityCreated then builds a
 * RemainGiftAdapter from those values, and a tap on the buy button calls onBuy and closes the
 * dialog.
 */
package com.sybevik.jianshu.jspay.pay;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment;
import com.sybevik.jianshu.core.http.models.RemainGiftRespModel;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.widget.TextLayout;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class RemainGiftDialog extends BaseDialogFragment implements View.OnClickListener {

    private RecyclerView recyclerView;
    private TextLayout buyGiftButton;
    /**
     * Read once in onActivityCreated; setting it later does not change the list already shown.
     */
    private List<RemainGiftRespModel> gifts;
    private GiftListener giftListener;
    private BuyListener buyListener;

    public static RemainGiftDialog newInstance() {
        return new RemainGiftDialog();
    }

    public void setGiftListener(GiftListener giftListener) {
        this.giftListener = giftListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_remain_gift;
    }

    @Override
    public void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_remain_gift);
        buyGiftButton = (TextLayout) view.findViewById(R.id.textlayout_buy_gift);

        buyGiftButton.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated() {
        RemainGiftAdapter adapter = new RemainGiftAdapter();
        // The adapter copies the listener into row holders as they are created, so the listener is
        // set before the adapter is attached.
        adapter.setGiftListener(giftListener);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.addItems(gifts);
        // With five or more gifts, the list height is fixed to spacing_255dp; with fewer, the
        // height from the layout is kept.
        if(null != gifts && gifts.size() >= 5){
            recyclerView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.spacing_255dp);
        }
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.textlayout_buy_gift) {
            // The dialog is dismissed whether or not a buy listener was set.
            if (buyListener != null) {
                buyListener.onBuy();
            }
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setGifts(List<RemainGiftRespModel> gifts){
        this.gifts = gifts;
    }

    public void setBuyListener(BuyListener buyListener){
        this.buyListener = buyListener;
    }

    public interface BuyListener {
        void onBuy();
    }

    public interface GiftListener {
        void onGiftClick(RemainGiftRespModel model);
    }

}
