/*
 * Hosts a native article ad inside a FrameLayout. Each bind that has an IADEntity inflates a new
 * NativeArticleAdView and binds the entity with callbacks that forward expose, click and close,
 * together with the bind position, to an OnAdListenerCallBack. It then swaps the new view into the
 * container. Without a model, the container is emptied and hidden along with its divider line. The
 * callback is read from the field when an event fires, so setListener may be called before or
 * after a bind.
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
import com.obrovan.jshulib.ad.view.NativeArticleAdView;

import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.TraceLog;

import org.jetbrains.annotations.Nullable;

public class FlowAdLanRenViewHolder extends BaseFlowViewHolder {

    private final Context context;
    private final View lineView;

    public FlowAdLanRenViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
        adsLayout = (FrameLayout) itemView.findViewById(R.id.mAdsLayout);
        lineView = itemView.findViewById(R.id.viewLine);
    }

    @Override
    public void bindData(@Nullable Flow flow, int position) {
        super.bindData(flow, position);
        bindAd(flow, position);
    }

    /**
     * Returns the view from the latest bind that had a model. It is null until then and is not
     * reset when a later bind has no model.
     */
    public NativeArticleAdView getAdView() {
        return adView;
    }

    private NativeArticleAdView adView;
    private final FrameLayout adsLayout;

    private void bindAd(Flow flow, final int position) {
        if (flow == null || flow.getFlowObject() == null || flow.getFlowObject().getLanRenModel() == null) {// 无广告模型数据
            adsLayout.removeAllViews();
            adsLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
            return;
        }

        final IADEntity adEntity = flow.getFlowObject().getLanRenModel();

        TraceLog.traceWithTag("LanRen", "【FlowAdLanRenViewHolder】 [bind] " + adEntity);

        // Each bind creates a new view, inflated with a null root so it starts without a parent.
        adView = (NativeArticleAdView) View.inflate(context, R.layout.view_native_article_ad, null);
        adView.bindData(adEntity, new OnNativeItemActionListener() {
            @Override
            public void onAdExpose(@NonNull IADEntity adEntity) {
                LogUtil.logInfo("LanRen", "【FlowAdLanRenViewHolder】 [bind]-[onAdExpose] " + adEntity);

                // Every callback reports the position captured at bind time, not the holder's
                // current position.
                if (listener != null) {
                    listener.onAdExpose(position, adEntity);
                }
            }

            @Override
            public void onClick(@NonNull IADEntity entity) {
                LogUtil.logInfo("LanRen", "【FlowAdLanRenViewHolder】 [bind]-[onAdClick]");

                if (listener != null) {
                    listener.onAdClick(position, entity);
                }
            }

            @Override
            public void onClose(@NonNull IADEntity entity) {
                LogUtil.logInfo("LanRen", "【FlowAdLanRenViewHolder】 [bind]-[onAdClose]");

                if (listener != null) {
                    listener.onAdClose(position, entity);
                }
            }
        });

        // The old ad view is removed before the new one is added, so only the new view remains.
        // The parent check detaches the view if it already has a parent, because addView rejects a
        // child that is still attached elsewhere.
        adsLayout.removeAllViews();
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeAllViews();
        }

        adsLayout.addView(adView);
        adsLayout.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
    }

    /**
     * Null until setListener is called; events that arrive before then are only logged.
     */
    private OnAdListenerCallBack listener;

    public void setListener(OnAdListenerCallBack listener) {
        this.listener = listener;
    }
}
