/*
 * Gives callers one entry point for ad-position data, keyed by integer position. Reads and
 * removals go to the in-memory cache in BKLocalAdDataManager. A read that finds cached data asks
 * BKRequestAdDataManager whether to top it up, while a miss requests the position outright. Server
 * responses pass through saveAdData, which hands each wrapper to the local manager to be cached
 * and persisted.
 */
package com.welvodor.overseas.ad;

import androidx.annotation.NonNull;

import com.welvodor.overseas.ad.model.AdInfoBean;

import java.util.List;

public class BKAdDataManager {

    private BKAdDataManager() {
    }

    ;

    private static BKAdDataManager sInstance;

    /**
     * Lazy singleton with double-checked locking; the instance holds no state of its own, so every
     * call delegates to the other two managers.
     */
    public static BKAdDataManager getInstance() {
        if (sInstance == null) {
            synchronized (BKAdDataManager.class) {
                if (sInstance == null) {
                    sInstance = new BKAdDataManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * 获取广告位数据
     *
     * @param adPosition 广告位
     * @return 对应的广告位数据
     */
    public AdInfoBean.AdInfoWrapper getAdInfoWrapper(int adPosition) {
        // A null result also covers the case where the cache has not been loaded yet; the request
        // in the else branch is started, but this call still returns null to the caller.
        AdInfoBean.AdInfoWrapper wrapper = BKLocalAdDataManager.getInstance().getAdInfoWrapper(adPosition);
        if (wrapper != null) {
            // Called on the cached wrapper before the supplement check, the same way saveAdData
            // calls it before each write.
            wrapper.setAdPosItemLevel();
            //有本地数据，判断是否需要补充数据
            BKRequestAdDataManager.getInstance().supplyAdDataIfNeed(wrapper);
        } else {
            //没有本地数据，直接请求
            BKRequestAdDataManager.getInstance().requestAdDataInternal(String.valueOf(adPosition), null);
        }
        return wrapper;
    }

    /**
     * 返回对应广告的数据Bean
     *
     * @param adPosition 广告位
     * @return
     */
    public AdInfoBean.AdPosItem getAdPosItemData(@NonNull int adPosition) {
        return BKLocalAdDataManager.getInstance().getAdPosItemByPosition(adPosition);
    }

    /**
     * 将本地广告数据加载到内存
     */
    public void loadAdDataMap() {
        BKLocalAdDataManager.getInstance().loadLocalAdDataMap();
    }

    //移除广告数据
    public void removeAdPositionData(int adPosition) {
        BKLocalAdDataManager.getInstance().removeAdPositionData(adPosition);
    }

    /**
     * Only clears the position's levels through removeAdPositionData; no request for the position
     * is made here.
     */
    public void removeAndSupplyAdData(int adPosition) {
        removeAdPositionData(adPosition);
    }

    /**
     * 保存后台请求下来的广告数据
     *
     * @param adInfoBean
     */
    public void saveAdData(@NonNull AdInfoBean adInfoBean) {
        List<AdInfoBean.AdInfoWrapper> list = adInfoBean.getAdInfoList();
        if (list != null && !list.isEmpty()) {
            // Null entries are logged and skipped; each remaining wrapper is cached and written on
            // its own, replacing any earlier entry for the same position.
            for (AdInfoBean.AdInfoWrapper wrapper : list) {
                if (wrapper == null) {
                    Trace.d("ad_ad", "广告数据请求成功  数据为null adPosInfo:");
                    continue;
                }
                Trace.d("ad_ad", "广告数据请求成功======= 准备写入 adPosInfo:" + wrapper.getAdPos());
                wrapper.setAdPosItemLevel();
                //保存广告数据
                BKLocalAdDataManager.getInstance().writeAdDataToDisk(wrapper);
            }
        } else {
            Trace.d("ad_ad", "list 数据为空 广告数据请求成功  数据为");
        }
    }
}
