/*
 * Horizontal feed item that displays a native ad taken from a LanRenAdResponse. Each constructor
 * inflates the layout into this view, caches its child views and attaches handlers to the detail
 * area and close button, which forward taps to the current listener. setNativeAdModel stores the
 * listener and the response. A null response hides the detail area; otherwise showAdView fills or
 * hides the title, description and image, then fires onAdLoad and onAdExpose in that order.
 */
package com.sybevik.jianshu.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.core.http.models.ad.LanRenAdResponse;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;

public class NativeFeedAdView extends LinearLayout {

    /**
     * onAdLoad and onAdExpose fire together once content is bound; onAdClick comes from a tap on
     * the detail area and onAdClose from the close button. The view does not hide itself on close.
     */
    public interface INativeAdListener {
        void onAdLoad();

        void onAdExpose();

        void onAdClick();

        void onAdClose();
    }

    /**
     * Null until setNativeAdModel runs; showAdView reads it and is only reached when it is
     * non-null.
     */
    private LanRenAdResponse lanRenAdResponse;
    private LinearLayout nativeAdDetail;
    private ImageView nativeAdAppIcon;
    private ImageView nativeAdImage;
    private TextView nativeAdAppName;
    private TextView nativeAdTitle;
    private TextView nativeAdDec;
    private ImageView nativeAdClose;

    private ImageView nativeAdTagImage;
    private TextView nativeAdTagName;
    private TextView nativeAdMore;
    private INativeAdListener iNativeAdListener;

    public NativeFeedAdView(Context context) {
        super(context);
        init(context);
    }

    public NativeFeedAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout as children of this view, so the
        // returned view is this and the lookups in initView search those children.
        View view = View.inflate(context, R.layout.view_native_feed_ad, this);
        initView(view);
        initListener();
    }

    private void initListener() {
        // Both handlers read iNativeAdListener at tap time, so they reach whichever listener the
        // latest setNativeAdModel stored, and they skip the callback when none is set.
        nativeAdDetail.setOnClickListener(view -> {
            if (iNativeAdListener != null) {
                iNativeAdListener.onAdClick();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
        nativeAdClose.setOnClickListener(view -> {
            if (iNativeAdListener != null) {
                iNativeAdListener.onAdClose();
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
        });
    }

    private void initView(View view) {
        nativeAdDetail = view.findViewById(com.sybevik.jianshu.R.id.nativeAdDetail);
        nativeAdAppIcon = view.findViewById(com.sybevik.jianshu.R.id.nativeAdAppIcon);
        nativeAdAppName = view.findViewById(com.sybevik.jianshu.R.id.nativeAdAppName);
        nativeAdTitle = view.findViewById(com.sybevik.jianshu.R.id.nativeAdTitle);
        nativeAdDec = view.findViewById(com.sybevik.jianshu.R.id.nativeAdDec);
        nativeAdImage = view.findViewById(R.id.nativeAdImage);
        nativeAdClose = view.findViewById(com.sybevik.jianshu.R.id.nativeAdClose);
        nativeAdTagImage = view.findViewById(R.id.nativeAdTagImage);
        nativeAdTagName = view.findViewById(R.id.nativeAdTagName);
        nativeAdMore = view.findViewById(R.id.nativeAdMore);
    }

    /**
     * Title, description and image are each hidden when their value is an empty string, and
     * otherwise shown and filled, so a view reused for another ad keeps no stale visibility. The
     * image load is given 8dp converted to pixels.
     */
    private void showAdView() {
        if (lanRenAdResponse.getADTitle().isEmpty()) {
            nativeAdTitle.setVisibility(GONE);
        } else {
            nativeAdTitle.setVisibility(VISIBLE);
            nativeAdTitle.setText(lanRenAdResponse.getADTitle());
        }
        if (lanRenAdResponse.getADDes().isEmpty()) {
            nativeAdDec.setVisibility(GONE);
        } else {
            nativeAdDec.setVisibility(VISIBLE);
            nativeAdDec.setText(lanRenAdResponse.getADDes());
        }
        if (lanRenAdResponse.getADDisplayImage().isEmpty()) {
            nativeAdImage.setVisibility(GONE);
        } else {
            nativeAdImage.setVisibility(VISIBLE);
            ImageLoader.loadImageWithPlaceholder(lanRenAdResponse.getADDisplayImage(), nativeAdImage, DeviceUiUtils.dpToPx(8.0F));
        }
        // Load and expose are reported back to back on every bind, with no visibility check
        // between them.
        if (iNativeAdListener != null) {
            iNativeAdListener.onAdLoad();
        }
        if (iNativeAdListener != null) {
            iNativeAdListener.onAdExpose();
        }
    }

    /**
     * Replaces both the listener and the response. A null response hides the detail area, fires no
     * callbacks and leaves the previous content in the hidden children.
     */
    public void setNativeAdModel(LanRenAdResponse lanRenAdResponse, INativeAdListener iNativeAdListener) {
        this.iNativeAdListener = iNativeAdListener;
        this.lanRenAdResponse = lanRenAdResponse;
        if (lanRenAdResponse != null) {
            nativeAdDetail.setVisibility(VISIBLE);
            showAdView();
        } else {
            nativeAdDetail.setVisibility(GONE);
        }
    }
}
