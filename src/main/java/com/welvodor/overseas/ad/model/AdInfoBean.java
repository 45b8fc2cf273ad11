package com.welvodor.overseas.ad.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告位配置: the ad positions the server's ad config returns. Each position holds three levels:
 * the price level (groups of codes with a configured price, tried from the highest price down),
 * the bidding level (codes whose ECPM the network tells) and the bottom level (fallback codes).
 */
public class AdInfoBean {

    private List<AdInfoWrapper> adInfoList;

    public List<AdInfoWrapper> getAdInfoList() {
        return adInfoList;
    }

    /**
     * 一个广告位的配置
     */
    public static class AdInfoWrapper {
        private int adPos;
        /**
         * 流量组ID
         */
        private int groupId;
        /**
         * 实时拉取有价层的总超时时间(毫秒)
         */
        private long totalRequestTimeout;
        private AdConfigLevel levels;

        public int getAdPos() {
            return adPos;
        }

        public long getTotalRequestTimeout() {
            return totalRequestTimeout;
        }

        public AdConfigLevel getLevels() {
            return levels;
        }

        public void setLevels(AdConfigLevel levels) {
            this.levels = levels;
        }

        /**
         * A position whose levels were removed has nothing left to fetch and needs new data.
         */
        public boolean needSupplement() {
            return levels == null;
        }

        /**
         * Marks every code with the level it belongs to and the position's group, and marks the
         * last group of the price level, so the fetch code can tell them apart.
         */
        public void setAdPosItemLevel() {
            if (levels == null) {
                return;
            }
            PriceLevel priceLevel = levels.getPriceLevel();
            if (priceLevel != null && priceLevel.getSubLevels() != null) {
                List<SubPriceLevel> subLevels = priceLevel.getSubLevels();
                for (int i = 0; i < subLevels.size(); i++) {
                    SubPriceLevel subLevel = subLevels.get(i);
                    if (subLevel == null) {
                        continue;
                    }
                    subLevel.lastAdSubPrice = i == subLevels.size() - 1;
                    markItems(subLevel.getAds(), false, false);
                }
            }
            if (levels.getBiddingLevel() != null) {
                markItems(levels.getBiddingLevel().getAds(), true, false);
            }
            if (levels.getBottomLevel() != null) {
                markItems(levels.getBottomLevel().getAds(), false, true);
            }
        }

        private void markItems(List<AdPosItem> items, boolean bidding, boolean bottom) {
            if (items == null) {
                return;
            }
            for (AdPosItem item : items) {
                if (item == null) {
                    continue;
                }
                item.biddingAdPosItem = bidding;
                item.bottomAdPosItem = bottom;
                item.groupIdLocal = groupId;
            }
        }
    }

    public static class AdConfigLevel {
        private PriceLevel priceLevel;
        private BiddingLevel biddingLevel;
        private BottomLevel bottomLevel;

        public PriceLevel getPriceLevel() {
            return priceLevel;
        }

        public BiddingLevel getBiddingLevel() {
            return biddingLevel;
        }

        public BottomLevel getBottomLevel() {
            return bottomLevel;
        }
    }

    /**
     * 有价层
     */
    public static class PriceLevel {
        private List<SubPriceLevel> subLevels = new ArrayList<>();

        public List<SubPriceLevel> getSubLevels() {
            return subLevels;
        }
    }

    /**
     * 有价层中的一组代码位, ordered from the highest configured price down.
     */
    public static class SubPriceLevel implements Comparable<SubPriceLevel> {
        private List<AdPosItem> ads = new ArrayList<>();
        /**
         * 本组的请求超时时间(毫秒)
         */
        private long requestTimeout;
        /**
         * 1: the group ends on its first success; 2: a success counts down like a failure.
         */
        private int showPriority;
        private boolean lastAdSubPrice;

        public List<AdPosItem> getAds() {
            return ads;
        }

        public long getRequestTimeout() {
            return requestTimeout;
        }

        public int getShowPriority() {
            return showPriority;
        }

        public boolean isLastAdSubPrice() {
            return lastAdSubPrice;
        }

        private double highestPrice() {
            double highest = 0;
            if (ads != null) {
                for (AdPosItem item : ads) {
                    if (item != null && item.getPrice() > highest) {
                        highest = item.getPrice();
                    }
                }
            }
            return highest;
        }

        @Override
        public int compareTo(@NonNull SubPriceLevel other) {
            return Double.compare(other.highestPrice(), highestPrice());
        }

        @NonNull
        @Override
        public String toString() {
            return "SubPriceLevel{ads=" + ads + ", requestTimeout=" + requestTimeout
                    + ", showPriority=" + showPriority + "}";
        }
    }

    /**
     * bidding层
     */
    public static class BiddingLevel {
        private List<AdPosItem> ads = new ArrayList<>();

        public List<AdPosItem> getAds() {
            return ads;
        }
    }

    /**
     * 兜底层
     */
    public static class BottomLevel {
        private List<AdPosItem> ads = new ArrayList<>();

        public List<AdPosItem> getAds() {
            return ads;
        }
    }

    /**
     * 一个代码位: one code of an ad network at an ad position. Fields ending in Local are set on
     * the device, the others come from the server.
     */
    public static class AdPosItem {
        private int adPos;
        /**
         * 广告样式: 1 splash, 2 and 8 native feed, 4 interstitial, 6 reward video, 10 draw feed
         */
        private int adType;
        /**
         * 广告主(广告平台) id: 1 Baidu, 4 CSJ, 8 GDT, 32 Maplehaze, 64 the own ADX, 256 Lenovo, 1024 JD, 2048 Kuaishou
         */
        private int advertiserId;
        private String adnCodeId;
        private String adnName;
        private String platformName;
        private String networkRitId;
        private int sourceId;
        /**
         * 配置价格
         */
        private double price;
        /**
         * ECPM factor of a bidding code; a code without one counts its ECPM as is.
         */
        private double ecpmFactor = 1;
        /**
         * 缓存时间(分钟), 0 means the default
         */
        private int cacheTime;
        /**
         * 0: the server has stopped requests for this code.
         */
        private int adCodeFlag = 1;
        private String adCodeReason;
        private int frAlgoCode;
        private int misTouch;
        private int misTouchInterval;
        private int adRefreshDelay;
        /**
         * 模板广告
         */
        private boolean expressType;
        public String primeRit;

        public String csjAdLoadSeqLocal;
        public long fetchStartTimeLocal;
        public int adCodeLoadLimit;
        public int adLoadCurrentFrequency;
        public int adLoadLimitFrequency;
        public String adCodeErrorCode;
        public String adCodeErrorMsg;

        private boolean biddingAdPosItem;
        private boolean bottomAdPosItem;
        private int groupIdLocal;
        private String traceIdLocal;
        private Map<String, String> statParams;

        public int getAdPos() {
            return adPos;
        }

        public int getAdType() {
            return adType;
        }

        public int getAdvertiserId() {
            return advertiserId;
        }

        public String getAdnCodeId() {
            return adnCodeId;
        }

        public String getAdnName() {
            return adnName;
        }

        public String getPlatformName() {
            return platformName;
        }

        public String getNetworkRitId() {
            return networkRitId;
        }

        public int getSourceId() {
            return sourceId;
        }

        public double getPrice() {
            return price;
        }

        public double getEcpmFactor() {
            return ecpmFactor;
        }

        public int getCacheTime() {
            return cacheTime;
        }

        public int getAdCodeFlag() {
            return adCodeFlag;
        }

        public String getAdCodeReason() {
            return adCodeReason;
        }

        public int getFrAlgoCode() {
            return frAlgoCode;
        }

        public int getMisTouch() {
            return misTouch;
        }

        public int getMisTouchInterval() {
            return misTouchInterval;
        }

        public int getAdRefreshDelay() {
            return adRefreshDelay;
        }

        public boolean isExpressType() {
            return expressType;
        }

        public String getPrimeRit() {
            return primeRit;
        }

        public boolean isBiddingAdPosItem() {
            return biddingAdPosItem;
        }

        public boolean isBottomAdPosItem() {
            return bottomAdPosItem;
        }

        public int getGroupIdLocal() {
            return groupIdLocal;
        }

        /**
         * Drawn on the first read, so every log of this code carries the same trace id.
         */
        public String getTraceIdLocal() {
            if (traceIdLocal == null) {
                traceIdLocal = UUID.randomUUID().toString();
            }
            return traceIdLocal;
        }

        /**
         * Null keys and values are ignored.
         */
        public void putStatParam(String key, String value) {
            if (key == null || value == null) {
                return;
            }
            if (statParams == null) {
                statParams = new ConcurrentHashMap<>();
            }
            statParams.put(key, value);
        }

        @NonNull
        @Override
        public String toString() {
            return "AdPosItem{adPos=" + adPos + ", adType=" + adType + ", advertiserId=" + advertiserId
                    + ", adnCodeId=" + adnCodeId + ", price=" + price + "}";
        }
    }
}
