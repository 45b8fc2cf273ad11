/*
 * Front door for ad position data. Reads go to the local cache manager, and saves go through it
 * into memory and onto disk. Each first-item read also asks the request manager whether that
 * position should be topped up from the network. Reads return nothing until data has been loaded
 * or saved.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyAdRequest;

import androidx.annotation.NonNull;

import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;

import java.util.List;

/**
 * 广告数据管理
 */
public class BKAdDataManager {

    private static BKAdDataManager sInstance;

    private BKAdDataManager() {
    }

    public static BKAdDataManager getInstance() {
        if (sInstance == null) {
            synchronized (BKAdDataManager.class) {
                if (sInstance == null)
                    sInstance = new BKAdDataManager();
            }
        }
        return sInstance;
    }

    /**
     * 获取广告位信息
     *
     * @param position 广告位置
     * @return 广告位信息
     */
    public AdConfigModel.AdPosInfo getAdPosInfo(@NonNull int position) {
        BKLocalAdDataManager localAdManager = BKLocalAdDataManager.getInstance();
        return localAdManager.getAdPosInfo(position);
    }

    /**
     * 获取广告位的第一条广告数据，并按需补充请求
     *
     * @param adPos 广告位
     */
    public AdConfigModel.AdPosItem getAdPosItemData(@NonNull int adPos) {
        // The item is read from the cached position before the supply check runs, so any
        // supplement request started here only affects later calls.
        BKLocalAdDataManager localAdManager = BKLocalAdDataManager.getInstance();
        AdConfigModel.AdPosItem adPosItem = localAdManager.getAdPosItemByPosition(adPos);
        BKRequestAdDataManager.getInstance().supplyAdDataIfNeed(adPos);
        return adPosItem;

    }

    /**
     * 加载广告数据
     */
    public void loadAdDataMap() {
        // Merges the stored file into the in-memory map. The returned map is dropped here because
        // readers go to the shared map directly.
        BKLocalAdDataManager.getInstance().loadLocalAdDataMap();
    }


    /**
     * 保存广告位数据，每一个广告位
     *
     * @param adData 广告数据
     */
    public void saveAdData(@NonNull AdConfigModel adData) {
        if (adData == null) {
            return;
        }
        List<AdConfigModel.AdPosInfo> list = adData.adInfoList;
        if (list == null || list.isEmpty()) {
            return;
        }
        BKLocalAdDataManager localAdManager = BKLocalAdDataManager.getInstance();
        for (AdConfigModel.AdPosInfo info : list) {
            if (info == null) {
                continue;
            }
            // Null entries are skipped. Each remaining position replaces its in-memory entry at
            // once, while its disk write is only queued in the background.
            localAdManager.writeAdDataToDisk(info);
        }
    }
}
