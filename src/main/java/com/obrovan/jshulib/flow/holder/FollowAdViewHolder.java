/*
 * Shows a native ad, a NativeFollowAdView, inside a FrameLayout row. When the Flow carries a
 * LanRen model, bindData inflates a new ad view, binds the model with callbacks and swaps the view
 * into the container. Otherwise it empties and hides the container and the divider. Expose, click
 * and close callbacks are forwarded, with the row position, to the listener given to
 * setAdListener.
 */
package com.obrovan.jshulib.flow.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.sybevik.jianshu.core.http.models.ad.IADEntity;
import com.sybevik.jianshu.core.http.models.flow.Flow;
import com.obrovan.jshulib.R;
import com.obrovan.jshulib.ad.listener.OnNativeItemActionListener;
import com.obrovan.jshulib.ad.view.NativeFollowAdView;

import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.TraceLog;

import org.jetbrains.annotations.Nullable;

public class FollowAdViewHolder extends BaseFlowViewHolder {
    private final Context context;
    /**
     * Replaced by a freshly inflated view on every bind that has a model. The previous view is
     * discarded through removeAllViews.
     */
    private NativeFollowAdView adView;
    private final FrameLayout adContainer;
    private final View dividerLine;

    private OnAdListenerCallBack adListener;

    public FollowAdViewHolder(View mContainer) {
        super(mContainer);
        context = mContainer.getContext();
        adContainer = mContainer.findViewById(R.id.mAdsLayout);
        dividerLine = mContainer.findViewById(R.id.viewLine);
    }

    @Override
    public void bindData(@Nullable Flow data, int position) {
        super.bindData(data, position);
        bindLanRenAd(data, position);
    }

    private void bindLanRenAd(Flow data, final int position) {
        // A missing Flow, flow object or model clears any previous ad, so a recycled row shows
        // nothing.
        if (data == null || data.getFlowObject() == null || data.getFlowObject().getLanRenModel() == null) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
        } else {
            final IADEntity model = data.getFlowObject().getLanRenModel();
            TraceLog.traceWithTag("LanRen", "【FlowAdLanRenViewHolder】 [bind] " + model);
            adView = (NativeFollowAdView) View.inflate(context, R.layout.view_native_follow_ad, null);
            // position is captured at bind time, so the callbacks report the position the row had
            // when it was bound. adListener is read when each callback fires, so a listener set
            // after binding still receives events, and while it is null the events are dropped.
            adView.bindData(model, new OnNativeItemActionListener() {
                @Override
                public void onAdExpose(@NonNull IADEntity model) {
                    LogUtil.logInfo("LanRen", "【FlowAdLanRenViewHolder】 [bind]-[onAdExpose] " + model);
                    if(adListener!=null){
                        adListener.onAdExpose(position,model);
                    }
                }

                @Override
                public void onClick(@NonNull IADEntity model) {
                    LogUtil.logInfo("LanRen", "【FlowAdLanRenViewHolder】 [bind]-[onAdClick]");
                    if(adListener!=null){
                        adListener.onAdClick(position,model);
                    }
                }

                @Override
                public void onClose(@NonNull IADEntity model) {
                    LogUtil.logInfo("LanRen", "【FlowAdLanRenViewHolder】 [bind]-[onAdClose]");
                    if(adListener!=null){
                        adListener.onAdClose(position,model);
                    }
                }
            });
            adContainer.removeAllViews();
            // Detaching the view from any parent keeps addView from throwing for a child that
            // already has one. Clearing the container first leaves exactly one ad view.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeAllViews();
            }
            adContainer.addView(adView);
            adContainer.setVisibility(View.VISIBLE);
            dividerLine.setVisibility(View.VISIBLE);
        }
    }

    public void setAdListener(OnAdListenerCallBack adListener) {
        this.adListener = adListener;
    }
}
