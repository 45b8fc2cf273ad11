/*
 * Keeps a FIFO queue of prefetched ads for each ad position, plus a separate queue of expired ads,
 * both keyed by position. preloadAdByAdPosition reads the position's configuration and chooses how
 * many fetches to start from its algorithm mode. preloadAdInner passes on only native items, and
 * fetchNativeAd fetches through LuckyPrizeAdManager, offering each success to the queue. On
 * failure it walks the item's nextNodeLocal chain through loadNextNode. getCachedAdByPosition
 * polls one ad and then triggers a refill, and subclasses move stale ads into the expired queues.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyAdCache;

import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.welvodor.ibreader.luckyprizesdk.lwbyAdRequest.BKAdDataManager;
import com.welvodor.ibreader.luckyprizesdk.lwbyCallback.INativeAdCallback;
import com.welvodor.ibreader.luckyprizesdk.lwbyManage.LuckyPrizeAdManager;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.CachedAd;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.CachedNativeAd;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.ApplicationData;

import java.util.LinkedList;
import java.util.Queue;

public abstract class BaseAdCache {

    /**
     * Maps a position to its queue of ready ads. Entries are created lazily and the map is never
     * pruned in this class.
     */
    private SparseArray<Queue<CachedAd>> mCacheAdQueueMap = new SparseArray<>();

    /**
     * 过期广告缓冲列表，
     */
    private SparseArray<Queue<CachedAd>> mExpiredAdQueueMap = new SparseArray<>();

    /**
     * 为广告位创建过期广告队列
     *
     * @param adPos 广告位
     * @return 新建的队列
     */
    private Queue<CachedAd> createExpiredQueue(int adPos) {
        // put replaces any queue already stored for the position. getExpiredAdQueue calls this
        // only after a lookup miss.
        Queue<CachedAd> queue = new LinkedList<>();
        mExpiredAdQueueMap.put(adPos, queue);
        return queue;
    }

    private Queue<CachedAd> createQueue(int adPos) {
        // Like createExpiredQueue, put overwrites an existing entry, so an ad offered into a
        // replaced queue would no longer be reachable through the map.
        Queue<CachedAd> queue = new LinkedList<>();
        mCacheAdQueueMap.put(adPos, queue);
        return queue;
    }

    private void fetchNativeAd(final AdConfigModel.AdPosItem adPosItem, final Queue<CachedAd> queue, final int adPosition) {
        // The fetch is asynchronous. The callback holds the queue passed in, so results land in
        // that exact queue object.
        LuckyPrizeAdManager.getInstance().fetchNativeAd(ApplicationData.globalContext, adPosItem, new INativeAdCallback() {
            @Override
            public void onFetchSucc(CachedNativeAd cachedNativeAd) {
                // Records which config item produced the ad before it becomes visible in the
                // queue.
                cachedNativeAd.adPosItem = adPosItem;
                queue.offer(cachedNativeAd);
                if (LuckyPrizeAdManager.getInstance().debug()) {
                    Log.e("luckyPrize_debug", "fetchNativeAd__onFetchSucc__adPos:" + adPosition + ",\u7f13\u5b58\u6210\u529f");
                }
            }

            @Override
            public void onFetchFail(int code, String errorMsg, AdConfigModel.AdPosItem item) {
                // Tries the next node of the same item's chain. Each failure advances one node,
                // stopping at the first node whose nextNodeLocal is null.
                loadNextNode(adPosition, adPosItem, queue);
                if (TextUtils.isEmpty(errorMsg)) {
                    // A null or empty message is replaced with fixed text so the debug log always
                    // shows something.
                    errorMsg = "\u672a\u77e5\u9519\u8bef";
                }
                if (LuckyPrizeAdManager.getInstance().debug()) {
                    Log.e("luckyPrize_debug", "fetchNativeAd__onFetchFail__adPos:" + adPosition + ",\u7f13\u5b58\u5931\u8d25\uff1acode" + code + ",errorMsg\uff1a" + errorMsg);
                }
            }
        });
    }

    private void loadNextNode(int adPos, @Nullable AdConfigModel.AdPosItem data, Queue<CachedAd> queue) {
        if (queue == null) {
            // A null queue gets a fresh registered queue, so retries still have somewhere to put
            // results.
            queue = createQueue(adPos);
        }
        if (data != null) {
            if (data.nextNodeLocal != null) {  //加载下一个节点
                // Checks the field but passes the getter's result on to preloadAdInner.
                preloadAdInner(adPos, data.getNextNodeLocal(), queue);
            }
        }
    }

    /**
     * 从缓冲队列获取
     *
     * @param adPos 广告位
     */
    public CachedNativeAd getCachedAdByPosition(int adPos) {
        // Returns null when the queue is empty, when the head is not a CachedNativeAd (that head
        // is still removed), or when anything throws.
        CachedNativeAd cachedNativeAd = null;
        try {
            // getQueue registers an empty queue on a miss, so a first call for a position returns
            // an empty queue rather than null.
            Queue<CachedAd> queue = getQueue(adPos);
            if (queue == null) {
                createQueue(adPos);
                preloadAdByAdPosition(adPos);
                return null;
            }
            if (!queue.isEmpty()) {
                CachedAd cachedAd = queue.poll();
                if (cachedAd instanceof CachedNativeAd) {
                    cachedNativeAd = (CachedNativeAd) cachedAd;
                }
            }
            // Runs after every poll, so each take schedules a top-up according to the position's
            // algorithm mode.
            preloadAdByAdPosition(adPos);//预加载
        } catch (Throwable t) {

        }

        return cachedNativeAd;
    }

    /**
     * 获取过期广告队列
     *
     * @param adPos 广告位
     */
    public Queue<CachedAd> getExpiredAdQueue(int adPos) {
        // Unlike getExpiredNativeAd, this creates and registers an empty queue when none exists.
        Queue<CachedAd> cachedNativeAdQueue = mExpiredAdQueueMap.get(adPos);
        if (cachedNativeAdQueue == null) {
            return createExpiredQueue(adPos);
        }
        return cachedNativeAdQueue;
    }

    /**
     * 从过期队列获取
     *
     * @param adPos 广告位
     */
    public CachedNativeAd getExpiredNativeAd(int adPos) {
        // Read-only lookup that creates nothing. An ad that is not a CachedNativeAd is still
        // polled and discarded.
        Queue<CachedAd> cachedNativeAdQueue = mExpiredAdQueueMap.get(adPos);
        if (cachedNativeAdQueue != null && !cachedNativeAdQueue.isEmpty()) {
            CachedAd cachedAd = cachedNativeAdQueue.poll();
            if (cachedAd == null) {
                return null;
            }
            if (cachedAd instanceof CachedNativeAd) {
                return (CachedNativeAd) cachedAd;
            }
        }
        return null;
    }

    public Queue<CachedAd> getQueue(int adPos) {
        Queue<CachedAd> cachedNativeAdQueue = mCacheAdQueueMap.get(adPos);
        if (cachedNativeAdQueue == null) {
            return createQueue(adPos);
        }
        return cachedNativeAdQueue;
    }

    /**
     * 预加载广告
     *
     * @param adPos 广告位
     */
    public void preloadAdByAdPosition(int adPos) {
        // No position info, or info marked as having no data, ends preloading here with only a
        // debug log.
        AdConfigModel.AdPosInfo adPosInfo = BKAdDataManager.getInstance().getAdPosInfo(adPos);
        if (adPosInfo == null) {
            if (LuckyPrizeAdManager.getInstance().debug()) {
                Log.e("luckyPrize_debug", "adPos:" + adPos + ",\u65e0\u5e7f\u544a\u6570\u636e\u53ef\u7528");
            }
            return;
        }
        if (adPosInfo.hasData == AdConstant.NO_AD_POSITION_INFO_DATA) {
            if (LuckyPrizeAdManager.getInstance().debug()) {
                Log.e("luckyPrize_debug", "adPos:" + adPos + ",\u8bf7\u68c0\u67e5\u6b64\u5e7f\u544a\u4f4d\u6295\u653e\u60c5\u51b5");
            }
            return;
        }
        int algMode = adPosInfo.getAdAlgMode();
        Queue<CachedAd> queue = getQueue(adPos);
        if (queue == null) {
            createQueue(adPos);
        }
        // WATERFALL refills when one or zero ads are queued, starting a single request for the
        // item from getAdPosItemData. Any mode other than these two starts no requests.
        if (algMode == AdConstant.Algorithm.WATERFALL && queue.size() <= 1) {//如果是瀑布流模式,取一条 缓存一条
            AdConfigModel.AdPosItem adPosItem = BKAdDataManager.getInstance().getAdPosItemData(adPos);
            preloadAdInner(adPos, adPosItem, queue);
        } else if (algMode == AdConstant.Algorithm.ORIGINAL && queue.size() < 2){  //原生模式保持缓存两个,上面拿走一个,就保证下面补齐一个
            // The bound 2 - queue.size() is re-read each pass. With an empty queue and no ad added
            // during the loop, two requests start; with one queued, one request starts.
            for (int i = 0; i < 2 - queue.size(); i++) {
                AdConfigModel.AdPosItem adPosItem = BKAdDataManager.getInstance().getAdPosItemData(adPos);
                preloadAdInner(adPos, adPosItem, queue);
            }
        }
    }

    /**
     * Also reached from loadNextNode with the next waterfall node, so a null item here ends that
     * chain.
     */
    public void preloadAdInner(final int adPosition, final AdConfigModel.AdPosItem adPosItem, final Queue<CachedAd> queue) {
        if (adPosItem == null) {
            if (LuckyPrizeAdManager.getInstance().debug()) {
                Log.e("luckyPrize_debug", "adPos:" + adPosition + ",\u8bf7\u68c0\u67e5\u6b64\u5e7f\u544a\u4f4d\u7684\u914d\u7f6e\u60c5\u51b5\uff0c\u5e7f\u544a\u662f\u5426\u914d\u7f6e\u6b63\u786e");
            }
            return;
        }
        if (adPosItem.adType == AdConstant.Type.NATIVE) {  //信息流广告
            fetchNativeAd(adPosItem, queue, adPosition);
        } else {
            if (LuckyPrizeAdManager.getInstance().debug()) {
                Log.e("luckyPrize_debug", "adPos:" + adPosition + ",\u8bf7\u68c0\u67e5\u6b64\u5e7f\u544a\u4f4d\u7684\u914d\u7f6e\u60c5\u51b5\uff0c\u5e7f\u544a\u7c7b\u578b\u662f\u5426\u914d\u7f6e\u6b63\u786e");
            }
        }
    }


}
