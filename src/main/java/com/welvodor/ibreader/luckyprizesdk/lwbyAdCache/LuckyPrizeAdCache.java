/*
 * Singleton cache for the lucky-prize red-packet screens, built on BaseAdCache. Ad positions
 * arrive as comma-separated strings from LuckyPrizeSDKConfigManager. Under the new cache policy,
 * an index saved in preferences rotates through the order list to pick one of three position
 * lists, and mCachedAdListMap records which lists have been preloaded. getLuckyPrizeAdList
 * advances the saved index before preloadLuckyPrizeAd reads it, so the preload targets the list
 * for the next display. preloadLuckyPrizeAd also starts a repeating main-thread check that moves
 * expired ads aside and refills empty queues.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyAdCache;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.welvodor.ibreader.luckyprizesdk.lwbyConfig.LuckyPrizeSDKConfigManager;
import com.welvodor.ibreader.luckyprizesdk.lwbyManage.LuckyPrizeAdManager;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.CachedAd;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.CachedNativeAd;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.LuckyPrizeOrder;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.ToolsPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class LuckyPrizeAdCache extends BaseAdCache {
    /**
     * Runs mCheckAdQueueRunnable on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private static LuckyPrizeAdCache sInstance;
    /**
     * Keys are displayIndex values recorded by getCurrentPreloadAdListInfo. Values are only ever
     * set to true, and the map is never cleared here.
     */
    private ConcurrentHashMap<Integer, Boolean> mCachedAdListMap = new ConcurrentHashMap<>(); //保存已经缓存广告列表信息

    private LuckyPrizeAdCache() {

    }

    public static LuckyPrizeAdCache getInstance() {
        if (sInstance == null) {
            synchronized (LuckyPrizeAdCache.class) {
                if (sInstance == null) {
                    sInstance = new LuckyPrizeAdCache();
                }
            }
        }
        return sInstance;
    }

    /**
     * 检查对应广告位是否有缓存广告数据
     *
     * @param adPosition
     * @return
     */
    public boolean cacheAdEnable(int adPosition) {
        // getQueue registers an empty queue when none exists, so this check also creates the
        // position's entry.
        Queue<CachedAd> queue = getQueue(adPosition);
        if (queue == null || queue.isEmpty()) {
            return false;
        }
        return true;
    }
    //第二个入口逻辑
    public void checkLuckyPrizeCacheAdQueue() {
        try {
            // Under the new policy, the single combined list is checked until some list has been
            // preloaded; after that, each recorded list is checked.
            if (LuckyPrizeSDKConfigManager.getInstance().useNewCachePolicy()) {//是否使用新的缓存逻辑
                if (mCachedAdListMap.isEmpty()) { //根据缓存列表是否为空,判断走不同的逻辑
                    checkAdQueueByOldPolicy();
                } else {
                    checkAdQueueByNewPolicy();
                }
            } else {
                checkAdQueueByOldPolicy();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void checkAdQueueByNewPolicy() {
        int size = mCachedAdListMap.size();//缓存列表大小
        for (int i : mCachedAdListMap.keySet()) {
            Boolean isCache = mCachedAdListMap.get(i);
            if(isCache == null || !isCache){
                continue;
            }
            // Keys 0, 1 and 2 select the first, second and third lists; any other key checks the
            // combined list instead.
            switch (i) {
                case 0:
                    checkAdQueueInternal(LuckyPrizeSDKConfigManager.getInstance().getFirstAdListInfo());
                    break;
                case 1:
                    checkAdQueueInternal(LuckyPrizeSDKConfigManager.getInstance().getSecondAdListInfo());
                    break;
                case 2:
                    checkAdQueueInternal(LuckyPrizeSDKConfigManager.getInstance().getThirdAdListInfo());
                    break;
                default:
                    checkAdQueueByOldPolicy();
                    break;
            }
        }

    }

    private void checkAdQueueByOldPolicy() {
        checkAdQueueInternal(LuckyPrizeSDKConfigManager.getInstance().getNewLuckyPrizeAdPosInfo());
    }
    //检查各广告位队列,队列为空则预加载,否则转移过期广告
    private void checkAdQueueInternal(String positionList) {
        try {
            // A null string, or an entry that is not an integer, throws. The throw is caught below
            // and ends the loop, so positions after the bad entry go unchecked.
            String[] split = positionList.split(",");
            for (String spl : split) {
                int adPosition = Integer.parseInt(spl);
                Queue<CachedAd> queue = getQueue(adPosition);
                // An empty queue is refilled directly; otherwise its expired ads are moved aside
                // first.
                if (queue.isEmpty()) {
                    preloadAdByAdPosition(adPosition);
                } else {
                    moveExpiredAdToExpiredAdQueue(queue, adPosition);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * 获取当前展示用的广告列表
     *
     * @return
     *
     */
    private String getCurrentDisplayAdListInfo() {
        // Reads the saved index, resets it to 0 if it is past the order list, then maps that
        // entry's displayIndex to a list. A null entry counts as index 0. Afterwards it stores the
        // next index, cycling 0→1→2→0. Example: saved 2 with a two-entry list reads orderList[0]
        // and stores 1.
        String positionInfo;
        //获取上次红包的展示顺序
        int lastIndex = ToolsPreferences.getPreferences("KEY_CURRENT_RED_PACKET_SCREEN_INDEX", 0);
        //获取红包展示顺序
        List<LuckyPrizeOrder> orderList = LuckyPrizeSDKConfigManager.getInstance().getOrderList();
        if (lastIndex >= orderList.size()) {
            lastIndex = 0;
        }
        LuckyPrizeOrder luckyPrizeOrder = orderList.get(lastIndex);
        int displayIndex = 0;
        if (luckyPrizeOrder != null) {
            //获取展示红包列表
            displayIndex = luckyPrizeOrder.getDisplayIndex();
        }
        switch (displayIndex) {
            case 0:
                positionInfo = LuckyPrizeSDKConfigManager.getInstance().getFirstAdListInfo();
                break;
            case 1:
                positionInfo = LuckyPrizeSDKConfigManager.getInstance().getSecondAdListInfo();
                break;
            case 2:
                positionInfo = LuckyPrizeSDKConfigManager.getInstance().getThirdAdListInfo();
                break;
            default:
                // Any other displayIndex uses this fixed list of RedPacketPosition values.
                positionInfo = "66,67,64,36";
                break;
        }
        //刷新保存当前展示的红包列表位标
        lastIndex++;
        if (lastIndex > 2) {
            lastIndex = 0;
        }
        ToolsPreferences.setPreferences("KEY_CURRENT_RED_PACKET_SCREEN_INDEX", lastIndex);
        return positionInfo;
    }

    /**
     * 获取当前需要预加载的广告列表信息
     *
     * @return
     */
    private String getCurrentPreloadAdListInfo() {
        // Same lookup as getCurrentDisplayAdListInfo, but it never advances the saved index.
        // Instead it records the chosen displayIndex for the periodic check.
        String positionInfo;
        //获取上次红包的展示顺序
        int lastIndex = ToolsPreferences.getPreferences("KEY_CURRENT_RED_PACKET_SCREEN_INDEX", 0);
        if (lastIndex > 2) {
            lastIndex = 0;
        }
        //获取红包展示顺序
        List<LuckyPrizeOrder> orderList = LuckyPrizeSDKConfigManager.getInstance().getOrderList();
        if (lastIndex >= orderList.size()) {
            lastIndex = 0;
        }
        LuckyPrizeOrder luckyPrizeOrder = orderList.get(lastIndex);
        int displayIndex = 0;
        if (luckyPrizeOrder != null) {
            //获取展示红包列表
            displayIndex = luckyPrizeOrder.getDisplayIndex();
        }
        switch (displayIndex) {
            case 0:
                positionInfo = LuckyPrizeSDKConfigManager.getInstance().getFirstAdListInfo();
                break;
            case 1:
                positionInfo = LuckyPrizeSDKConfigManager.getInstance().getSecondAdListInfo();
                break;
            case 2:
                positionInfo = LuckyPrizeSDKConfigManager.getInstance().getThirdAdListInfo();
                break;
            default:
                positionInfo = "66,67,64,36";
                break;
        }
        //在缓存广告队列中缓存当前显示的红包广告动作
        //如果列表中已经有了，就不在插入了
        mCachedAdListMap.put(displayIndex, true);
        return positionInfo;
    }

    /**
     * 获取红包广告列表
     */
    public List<CachedNativeAd> getLuckyPrizeAdList() {
        // Returns null when no position string is found. Otherwise it returns one ad per position,
        // in position order, skipping any position with neither a fresh nor an expired ad, so the
        // list can be shorter than the position count.
        List<CachedNativeAd> list = new ArrayList<>();
        String positionInfo;
        if (LuckyPrizeSDKConfigManager.getInstance().useNewCachePolicy()) {
            // Must run before preloadLuckyPrizeAd, which reads the index this call has just
            // advanced.
            positionInfo = getCurrentDisplayAdListInfo();
            preloadLuckyPrizeAd();
        } else {
            positionInfo = LuckyPrizeSDKConfigManager.getInstance().getNewLuckyPrizeAdPosInfo();
        }
        if (TextUtils.isEmpty(positionInfo)) {
            if (LuckyPrizeAdManager.getInstance().debug()) {
                Log.e("luckyPrize_debug", "requestLuckyPrizeAdData: \u5e7f\u544a\u4f4d\u672a\u83b7\u53d6\u5230,\u8bf7\u68c0\u67e5\u662f\u5426\u914d\u7f6e\u4ee5\u53ca\u5f53\u524d\u7f51\u7edc\u72b6\u51b5");
            }
            return null;
        }
        String[] split = positionInfo.split(","); //获取要展示的广告列表
        for (int i = 0; i < split.length; i++) {
            int adPosition = Integer.parseInt(split[i]);
            CachedNativeAd cachedNativeAd = getCachedAdByPosition(adPosition); //获取缓存广告
            if (cachedNativeAd == null) {
                // Falls back to the position's expired queue only when no fresh ad could be taken.
                CachedNativeAd ExpiredNativeAd = getExpiredNativeAd(adPosition);
                if (ExpiredNativeAd != null) {
                    list.add(ExpiredNativeAd);
                }
                continue;
            }
            cachedNativeAd.isCacheAdExpired();
            list.add(cachedNativeAd);
        }
        return list;
    }

    /**
     * 检查并且将已经过期的广告放入到过期队列中， 并且尝试请求新的广告数据
     *
     * @param queue
     * @param adPos
     */
    public void moveExpiredAdToExpiredAdQueue(Queue<CachedAd> queue, int adPos) {
        // Walks the queue with its iterator so expired ads can be removed in place. They are
        // appended to the expired queue in their original order, and a queue left empty is
        // refilled.
        if (queue == null) {
            return;
        }
        if (queue.isEmpty()) {
            preloadAdByAdPosition(adPos);
            return;
        }
        Iterator<CachedAd> iterator = queue.iterator();
        while (iterator.hasNext()) {
            CachedAd cachedAd = iterator.next();
            Queue<CachedAd> expiredAdQueue = getExpiredAdQueue(adPos);
            if (cachedAd != null) {
                if (cachedAd.isCacheAdExpired()) {
                    expiredAdQueue.offer(cachedAd);
                    iterator.remove();
                }
            }
        }
        if(queue.isEmpty()){
            preloadAdByAdPosition(adPos);
        }
    }

    /**
     * 红包广告预加载
     */
    public void preloadLuckyPrizeAd() {
        String adPositionInfo;
        if (LuckyPrizeSDKConfigManager.getInstance().useNewCachePolicy()) {
            adPositionInfo = getCurrentPreloadAdListInfo();
        } else {
            adPositionInfo = LuckyPrizeSDKConfigManager.getInstance().getNewLuckyPrizeAdPosInfo();
        }
        if (!TextUtils.isEmpty(adPositionInfo)) {
            String[] split = adPositionInfo.split(",");
            for (int i = 0; i < split.length; i++) {
                preloadAdByAdPosition(Integer.parseInt(split[i]));
            }
        }
        // Removing before posting keeps at most one pending post of the check runnable.
        mHandler.removeCallbacks(mCheckAdQueueRunnable);
        mHandler.postDelayed(mCheckAdQueueRunnable, LuckyPrizeSDKConfigManager.getInstance().getCheckAdQueueDelay());

    }

    public void resetIndex() {
        // Makes the next display read orderList[0].
        ToolsPreferences.setPreferences("KEY_CURRENT_RED_PACKET_SCREEN_INDEX", 0);
    }


    /**
     * Reschedules itself after each run, reading the delay again each time, so a changed delay
     * applies from the next cycle.
     */
    private Runnable mCheckAdQueueRunnable = new Runnable() {
        @Override
        public void run() {
            checkLuckyPrizeCacheAdQueue();
            mHandler.postDelayed(this, LuckyPrizeSDKConfigManager.getInstance().getCheckAdQueueDelay());
        }
    };
}
