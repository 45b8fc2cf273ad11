/*
 * Shows a coupon list plus a separate no-coupon row and reports which one the user picks. The list
 * has to be given through setCoupons before initData runs. The selected id comes from the
 * arguments, where -1 means no coupon. Picking a coupon, or the no-coupon row as null, updates the
 * selection in the adapter and the row, passes the choice to the listener if one is set, and
 * dismisses the dialog.
 */
package com.sybevik.jianshu.ui.articleV2.pay;

import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import com.sybevik.jianshu.common.base.BaseDialogFragment;
import com.sybevik.jianshu.core.http.models.CouponRespModel;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.widget.TextLayout;
import com.sensorsdata.analytics.android.sdk.aop.ViewOnClickListenerAspectj;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class CouponDialog extends BaseDialogFragment implements View.OnClickListener, CouponAdapter.CouponViewHolder.OnCouponClickListener {
    // Join point used by the click tracking aspect
    private static JoinPoint.StaticPart onClickJoinPoint = null;
    private CouponAdapter adapter;
    private List<CouponRespModel> coupons;
    private RecyclerView couponRecyclerView;
    private TextLayout notUseCouponView;
    private OnCouponSelectListener selectListener;
    /**
     * -1 stands for no coupon; any other value is the id the adapter highlights.
     */
    private long selectedCouponId;

    public interface OnCouponSelectListener {
        void onCouponSelected(CouponRespModel couponRespModel);
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("CouponDialog.java", CouponDialog.class);
        // Runs from the static initializer, before any onClick builds its join point from it.
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.sybevik.jianshu.ui.articleV2.pay.CouponDialog", "android.view.View", "v", "", "void"), 79);
    }

    static {
        initJoinPoints();
    }

    /**
     * Passing -1 makes the no-coupon row start selected.
     */
    public static CouponDialog newInstance(long couponId) {
        Bundle bundle = new Bundle();
        bundle.putLong("KEY_ID", couponId);
        CouponDialog dialog = new CouponDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_coupon;
    }

    @Override
    public void initView(View rootView) {
        this.couponRecyclerView = (RecyclerView) rootView.findViewById(R.id.rv_coupon);
        this.notUseCouponView = (TextLayout) rootView.findViewById(R.id.text_not_use_coupon);
        this.notUseCouponView.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Falls back to -1 when the argument is missing, which marks the no-coupon row as selected
        // below.
        this.selectedCouponId = getArguments().getLong("KEY_ID", -1);
        this.notUseCouponView.setCustomViewMarginRight(R.dimen.spacing_13dp);
        if (this.selectedCouponId == -1) {
            this.notUseCouponView.getCustomView().setSelected(true);
        }
        this.adapter = new CouponAdapter();
        this.adapter.setSelectedCouponId(this.selectedCouponId);
        this.adapter.setOnCouponClickListener(this);
        this.couponRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.couponRecyclerView.setAdapter(this.adapter);
        // Hands over whatever setCoupons stored before this point; a later setCoupons call does
        // not reach the adapter.
        this.adapter.setCoupons(this.coupons);
        // With three or more coupons the list gets a fixed height; a null list is skipped by this
        // check.
        if (this.coupons != null && this.coupons.size() >= 3) {
            this.couponRecyclerView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.spacing_266dp);
        }
    }

    /**
     * Must be called before initData, which passes this list to the adapter only once.
     */
    public void setCoupons(List<CouponRespModel> mCouponlList) {
        this.coupons = mCouponlList;
    }

    @Override
    public void onClick(View v) {
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
            try {
                // Only the no-coupon row is registered with this listener; coupon rows report
                // through onCouponSelected via the adapter.
                switch (v.getId()) {
                    case R.id.text_not_use_coupon:
                        selectNoCoupon();
                        break;
                }
            } finally {
                ViewOnClickListenerAspectj.aspectOf().onViewClickAOP(joinPoint);
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private void selectNoCoupon() {
        onCouponSelected(null);
    }

    @Override
    public void onCouponSelected(CouponRespModel coupon) {
        this.adapter.updateSelectedCouponId(coupon == null ? -1 : coupon.id);
        this.notUseCouponView.getCustomView().setSelected(coupon == null);
        if (this.selectListener != null) {
            this.selectListener.onCouponSelected(coupon);
        }
        dismiss();
    }

    public void setOnSelectCouponListener(OnCouponSelectListener onSelectCouponListener) {
        this.selectListener = onSelectCouponListener;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
