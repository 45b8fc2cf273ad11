/*
 * Wraps one ad model for a splash placement and builds the view that shows it. The constructor
 * stores the placement id and model, takes the creative image URL, then creates a SplashAdView
 * that is given this object and an internal SplashAdListener. That listener relays each view event
 * to the SplashInteractionListener set later through setSplashInteractionListener. Events raised
 * while no listener is set are dropped. Bidding results are passed to the view, which reports them
 * together with the model.
 */
package com.welvodor.overseas.ad.impl.bradsdk.splash;

import android.content.Context;

import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel;
import com.welvodor.overseas.ad.impl.bradsdk.model.BRCreative;

import java.util.List;

public class BRSplashAd {
    private final AdsModel mAdsModel;//广告model
    private String mAdCodeId;//广告位id
    private String mImageUrl;//广告创意图片链接
    private SplashAdView mSplashAdView;//自渲染的splash view
    private SplashInteractionListener mListener;//物料交互监听

    /**
     * 构造方法
     */
    public BRSplashAd(Context context, String adCodeId, AdsModel adsModel) {
        this.mAdsModel = adsModel;
        this.mAdCodeId = adCodeId;
        // This must run before initView, because the SplashAdView constructor reads getImageUrl()
        // and getAdsModel() from this object while it builds itself.
        parseImageUrl(adsModel);
        initView(context);
    }

    /**
     * 初始化view
     */
    private void initView(Context context) {
        //初始化view的事件监听
        mSplashAdView = new SplashAdView(context, BRSplashAd.this, new SplashAdListener() {
            @Override
            public void onAdClick() {
                // Each relay checks mListener, because the listener is set only after
                // construction. The view posts its exposure callback 1000 ms after it is built, so
                // a listener set right after the constructor still receives it.
                if (mListener != null) mListener.onAdClick();
            }

            @Override
            public void onAdClose() {
                if (mListener != null) mListener.onAdClose();
            }

            @Override
            public void onAdExposure() {
                if (mListener != null) mListener.onAdExposure();
            }

            @Override
            public void onAdSkip() {
                if (mListener != null) mListener.onAdSkip();
            }

            @Override
            public void onError(int i, String s) {
                // The view's onError is passed on as onAdError with the same code and message.
                if (mListener != null) mListener.onAdError(i, s);
            }
        });
    }

    /**
     * 解析图片链接
     */
    private void parseImageUrl(AdsModel adsModel) {
        // With no creative, mImageUrl stays null.
        BRCreative creative = adsModel.getCreative();
        if (creative != null) {
            int crType = adsModel.getCrType();
            Trace.d("BRAdSDK", "【BRAdNative】[parse] crType: " + crType);

            List<BRCreative.Imgs> imgsList = creative.getImgs();
            if (imgsList != null && !imgsList.isEmpty()) {

                // Only creative types 1 and 2 use the first image. For example, crType 3 with
                // images, or an empty image list, leaves mImageUrl null, and that null is what the
                // view then gives to the image loader.
                if (crType == 2 || crType == 1) {
                    this.mImageUrl = imgsList.get(0).getUrl();
                }
            }
        }
    }

    // --------------------------------- 提供的方法 ---------------------------------
    /**
     * 广告位ID
     */
    public String getAdCodeId() {
        return this.mAdCodeId;
    }

    /**
     * 获取ADModel对象
     */
    public AdsModel getAdsModel(){
        return this.mAdsModel;
    }

    /**
     * 获取ECPM：默认返回value为0
     */
    public double getECPM() {
        if (mAdsModel == null) return 0D;
        return mAdsModel.getPrice();
    }

    /**
     * 获取创意图片链接
     */
    public String getImageUrl() {
        return this.mImageUrl;
    }

    /**
     * 获取自渲染view对象
     */
    public SplashAdView getSplashAdView() {
        return this.mSplashAdView;
    }

    /**
     * 竞价结果回调
     */
    public void onBiddingResult(int code) {
        // The view is created in the constructor, so this call normally reaches it. The view
        // reports the code together with the ad model.
        if (mSplashAdView != null) {
            mSplashAdView.onBiddingResult(code);
        }
    }

    /**
     * 设置物料交互监听器
     *
     * @param listener SplashInteractionListener 监听器
     */
    public void setSplashInteractionListener(SplashInteractionListener listener) {
        this.mListener = listener;
    }

    /**
     * Host-side callbacks. The SplashAdListener built in initView calls each of these, one for
     * one, when the view raises the matching event.
     */
    public interface SplashInteractionListener {

        /**
         * 物料被点击回调
         */
        void onAdClick();

        /**
         * 物料被曝光回调
         */
        void onAdExposure();

        /**
         * 物料跳过时回调
         */
        void onAdSkip();

        /**
         * 物料关闭时回调
         */
        void onAdClose();

        /**
         * 物料播放失败时回调
         */
        void onAdError(int code, String msg);
    }
}
