/*
 * Shows a list of coupons plus a "no coupon" row, marks the current choice, and reports the user's
 * pick through OnCouponPickedListener before closing. The preselected id travels through the
 * fragment arguments that newInstance sets. The coupon list comes from setCoupons, which must be
 * called before onActivityCreated reads it.
 */
package com.sybevik.jianshu.jspay.widget;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sybevik.jianshu.common.widget.dialogs.BaseDialogFragment;
import com.sybevik.jianshu.core.http.models.CouponRespModel;
import com.sybevik.jianshu.jspay.R;
import com.sybevik.jianshu.jspay.adapter.CouponAdapter;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

public class CouponDialog extends BaseDialogFragment implements View.OnClickListener, CouponAdapter.CouponViewHolder.OnCouponSelectedListener {
    private RecyclerView recyclerView;
    private List<CouponRespModel> coupons;
    private CouponAdapter adapter;
    private TextLayout noCouponLayout;
    private long selectedCouponId;
    private OnCouponPickedListener listener;

    /**
     * Pass -1 to mark the no-coupon row as selected. Any other id is handed to the adapter as the
     * selected coupon.
     */
    public static CouponDialog newInstance(long id) {
        Bundle args = new Bundle();
        args.putLong("KEY_ID", id);
        CouponDialog fragment = new CouponDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_coupon;
    }

    @Override
    public void initViews(View view) {
        recyclerView = view.findViewById(R.id.rv_coupon);
        noCouponLayout = view.findViewById(R.id.text_not_use_coupon);
        noCouponLayout.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated() {
        selectedCouponId = getArguments().getLong("KEY_ID", -1);

        // Takes effect only when the no-coupon row has a custom right view from its layout
        // attributes; TextLayout ignores the margin otherwise.
        noCouponLayout.setCustomViewMarginRight(R.dimen.spacing_13dp);
        if (selectedCouponId == -1) {
            noCouponLayout.getCustomView().setSelected(true);
        }
        adapter = new CouponAdapter();
        adapter.setSelectedId(selectedCouponId);
        adapter.setOnCouponSelectedListener(this);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.addItems(coupons);

        // With three or more coupons, the list height is set to the 266dp dimension instead of
        // growing with the list. With fewer, it keeps its layout height.
        if (coupons != null && coupons.size() >= 3) {
            ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
            int height = getResources().getDimensionPixelSize(R.dimen.spacing_266dp);
            params.height = height;
        }
    }

    private void selectNoCoupon() {
        onCouponSelected(null);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (v.getId() == R.id.text_not_use_coupon) {
            selectNoCoupon();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setCoupons(List<CouponRespModel> coupons) {
        this.coupons = coupons;
    }

    /**
     * Shared by adapter taps and the no-coupon row, which passes null. It updates the adapter
     * selection (-1 for none), toggles the no-coupon marker, notifies the listener and then
     * dismisses.
     */
    @Override
    public void onCouponSelected(CouponRespModel coupon) {
        adapter.selectCoupon(coupon != null ? coupon.id : -1);
        noCouponLayout.getCustomView().setSelected(coupon == null);
        if (listener != null) {
            listener.onCouponPicked(coupon);
        }
        dismiss();
    }

    public void setOnCouponPickedListener(OnCouponPickedListener listener) {
        this.listener = listener;
    }

    public interface OnCouponPickedListener {
        void onCouponPicked(CouponRespModel selectedCoupon);
    }
}
