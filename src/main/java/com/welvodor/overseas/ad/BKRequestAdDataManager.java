/*
 * Starts ad-config requests for positions through AdMainHttp. supplyAdDataIfNeed asks the cached
 * wrapper whether it needs topping up and, if so, goes through requestAndSupplementAdData, which
 * skips positions already recorded in a static set. requestAdDataInternal requests with no such
 * check. The clear and remove methods hand back to BKAdDataManager, which passes them on to the
 * local cache.
 */
package com.welvodor.overseas.ad;

import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.request.AdMainHttp;

import java.util.HashSet;
import java.util.Set;

/**
 * 负责广告数据的后台请求
 */
public class BKRequestAdDataManager {

    private BKRequestAdDataManager() {
    }

    ;

    /**
     * Value held for callers through the getter and setter below; no other method in this class
     * reads it.
     */
    private int mSupportAdvertiser;


    public int getSupportAdvertisers() {
        return mSupportAdvertiser;
    }

    public void setSupportAdvertisers(int supportAdvertisers) {
        mSupportAdvertiser = supportAdvertisers;
    }

    private static BKRequestAdDataManager sInstance;

    /**
     * Same double-checked lazy singleton as the other managers.
     */
    public static BKRequestAdDataManager getInstance() {
        if (sInstance == null) {
            synchronized (BKRequestAdDataManager.class) {
                if (sInstance == null) {
                    sInstance = new BKRequestAdDataManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 清除指定广告位的广告数据
     */
    public void clearSpecialPositionAdInfo(int adPosition) {
        BKAdDataManager.getInstance().removeAndSupplyAdData(adPosition);
    }

    /**
     * 将本地的广告数据移除，
     *
     * @param adPosition
     */
    public void removeAdPositionData(int adPosition) {
        BKAdDataManager.getInstance().removeAdPositionData(adPosition);
    }

    /**
     * 请求指定位置的广告
     *
     * @param adPosition
     */
    public void requestAndSupplementAdData(int adPosition) {
        // The position is recorded before the request, so a second call for the same position
        // returns here without sending another request.
        if (requestingPosition.contains(adPosition)) return;//去重
        requestingPosition.add(adPosition);
        //请求广告
        AdMainHttp.getInstance().getAdInfoListData(String.valueOf(adPosition));
    }

    /**
     * Static, so the record of requested positions is shared across every call.
     */
    private static final Set<Integer> requestingPosition = new HashSet<>();


    public interface RequestAdConfigListener {
        void onSuccess(AdInfoBean bean);

        void onFailed();
    }

    /**
     * 开始请求广告
     *
     * @param adPosInfo 广告位
     */
    public void requestAdDataInternal(String adPosInfo, final RequestAdConfigListener listener) {
        Trace.d(BRAdSDK.SDK_TAG_LM, "请求广告数据 adPosInfo:" + adPosInfo);
        // adPosInfo is already a string and is passed through as the position to request.
        AdMainHttp.getInstance().getAdInfoListData(String.valueOf(adPosInfo));
    }

    /**
     * 检查是否需要补充广告数据
     *
     * @param ads
     */
    public void supplyAdDataIfNeed(AdInfoBean.AdInfoWrapper ads) {
        if (null == ads) return;
        // The wrapper's needSupplement decides; when it is false, only a log line is written and
        // no request goes out.
        boolean canSupplement = ads.needSupplement();
        if (!canSupplement) {
            Trace.d("未达到填充条件");
            return;
        }
        requestAndSupplementAdData(ads.getAdPos());
    }


}
