/*
 * Caches fetched ads for each ad position in three priority queues: bidding, priced and fallback
 * ("bottom"). It also hands out one ad on request. preloadAdByAdPosition reads the position's
 * config and starts the three tiers. Bidding and bottom items are requested straight away on the
 * calling thread, while priced sub-groups run one after another on a pool thread. Each priced
 * group waits on a CountDownLatch until a fetch succeeds, every item fails or is skipped, or the
 * group timeout ends. Fetch callbacks put each result into the queue that matches its item kind,
 * and getCachedAdByPosition prunes stale entries, compares the bidding and priced heads, and falls
 * back to the bottom queue only when both are empty.
 */
package com.welvodor.overseas.ad.cache;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.welvodor.overseas.ActivityTracker;
import com.welvodor.overseas.ad.AdWrapper;
import com.welvodor.overseas.ad.BKAdDataManager;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.callback.IDrawFeedAdCallback;
import com.welvodor.overseas.ad.callback.IFetchSplashAdCallback;
import com.welvodor.overseas.ad.callback.INativeAdCallback;
import com.welvodor.overseas.ad.callback.SimpleVideoFetchCallback;
import com.welvodor.overseas.ad.log.LogInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.splash.SplashCacheAd;
import com.welvodor.overseas.ad.thread.ThreadPoolUtils;
import com.welvodor.overseas.AdSdkInitializer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import org.jetbrains.annotations.Nullable;

/**
 * 新广告缓存管理基类
 */
public class NewBaseAdCache {
    //bidding广告队列列表
    private final ConcurrentHashMap<Integer, PriorityBlockingQueue<CachedAd>> mBiddingAdQueueMap = new ConcurrentHashMap<>();
    //有价广告队列列表
    private final ConcurrentHashMap<Integer, PriorityBlockingQueue<CachedAd>> mCacheAdQueueMap = new ConcurrentHashMap<>();
    //兜底广告队列列表
    private final ConcurrentHashMap<Integer, PriorityBlockingQueue<CachedAd>> mCoverBottomAdQueue = new ConcurrentHashMap<>();

    //广告位拉取状态
    private final ConcurrentHashMap<Integer, Boolean> mPriceAdPosFetchStatusMap = new ConcurrentHashMap<>();

    //主线程Handler
    public Handler mHandler = new Handler(Looper.getMainLooper());


    /**
     * 拉取广告入口-拉取广告上报
     */
    private void adFetchEvent(AdInfoBean.AdPosItem adPosItem) {
        // A null item is ignored. Otherwise the local fetch start time is stamped with
        // elapsedRealtime, which wall-clock changes do not affect, and the "ad_fetch" action is
        // logged with the category derived from the item's position.
        if (adPosItem == null) {
            return;
        }

        adPosItem.fetchStartTimeLocal = SystemClock.elapsedRealtime();
        LogInfoHelper.getInstance().adFetchActionLog(adPosItem, "ad_fetch", LogInfoHelper.getAdActionInCategory(adPosItem.getAdPos()), null, null);
    }

    /**
     * Logs a fetch failure for one item. A null item is dropped without logging, because both the
     * trace and the action log read its position and code id. The action-log call is wrapped, so a
     * logging exception never propagates back into the fetch callback that reported the failure.
     */
    private void adFetchFailEvent(int errorCode, String errorMsg, @Nullable AdInfoBean.AdPosItem adPosItem) {
        if (adPosItem == null) {
            return;
        }
        Trace.d("ad_ad_lm", "缓存广告失败 广告位：" + adPosItem.getAdPos()
                + " onAdFail errorCode:" + errorCode + ",errorMsg:" + errorMsg + ",adCodeId:" + adPosItem.getAdnCodeId());
        try {
            LogInfoHelper.getInstance().adFetchActionLog(adPosItem, "ad_fetch_fail",
                    LogInfoHelper.getAdActionInCategory(adPosItem.getAdPos()), errorCode + "", errorMsg);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    /**
     * Success counterpart of adFetchFailEvent, with the same null guard and the same exception
     * wrapping around the "ad_fetch_success" action log.
     */
    private void adFetchSuccessEvent(AdInfoBean.AdPosItem adPosItem) {
        if (adPosItem == null) {
            return;
        }
        try {
            LogInfoHelper.getInstance().adFetchActionLog(adPosItem, "ad_fetch_success",
                    LogInfoHelper.getAdActionInCategory(adPosItem.getAdPos()), null, null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * The base implementation returns null. Being protected, it can be overridden to supply a
     * category.
     */
    protected String getAdCategory() {
        return null;
    }


    /**
     * Prunes the bidding queue of expired or underpriced entries, then requests every item of the
     * bidding level. Unlike the bottom tier, it requests even when the queue still holds usable
     * ads.
     */
    private void cacheBiddingAd(AdInfoBean.BiddingLevel biddingLevel, int adPosition) {
        Queue<CachedAd> biddingQueue = getBiddingQueue(adPosition);
        checkAdQueueExpired((PriorityBlockingQueue<CachedAd>) biddingQueue);
        Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "\n"
                + "开始进行bidding组的拉取" + biddingLevel.toString() + "\n"
                + "当前线程：" + Thread.currentThread().getName() + "\n" + "此时bidding缓存池广告数量:" + biddingQueue.size());
        preloadBiddingAdByAdPosition(biddingLevel, adPosition);

    }

    /**
     * Runs the priced tier on a dedicated executor because preloadPriceAdByAdPosition blocks on a
     * latch for each sub-group. Sub-groups are tried in list order. Example: with groups A, B and
     * C, if every fetch in A fails and B gets a success, A waits for its failures or timeout, B
     * signals a break, and C is never requested.
     */
    private void cachePriceAd(AdInfoBean.PriceLevel level, int adPosition) {
        //有价广告在单独的线程池中拉取
        ThreadPoolUtils.getInstance().getNewBaseAdCacheExecutor().execute(() -> {
            final List<AdInfoBean.SubPriceLevel> subPriceLevels = level.getSubLevels();
            if (subPriceLevels.isEmpty()) {
                Trace.d("ad_ad_lm","串并行，使用串并行模式缓存广告，该广告位已配置广告，数据列表为null，需要自查");
                return;
            }
            // Called only so that the priced queue exists for this position before fetch callbacks
            // or the stop checks read it.
            getPriceQueue(adPosition);
            // Atomic because the break listener may run on whatever thread delivers the fetch
            // callback, while this loop reads the counter on the executor thread.
            final AtomicLong highestPriceEnoughAdSuccess = new AtomicLong(0);
            for (AdInfoBean.SubPriceLevel subPriceLevel : subPriceLevels) {
                if (subPriceLevel == null) {
                    continue;
                }
                //如果当前有广告满足，不在拉取其他组的数据
                if (highestPriceEnoughAdSuccess.get() != 0) {
                    break;
                }
                final long beginTime = SystemClock.elapsedRealtime();
                Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "，开始进行有价广告缓存\n" + "广告位信息:" + adPosition + "\n" + "广告组信息：" + subPriceLevel + "\n" + "当前广告组的最大超时时间：" + subPriceLevel.getRequestTimeout());
                preloadPriceAdByAdPosition(subPriceLevel, adPosition, () -> {
                    highestPriceEnoughAdSuccess.incrementAndGet();
                    Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "，当前广告组已成功拉取到广告 总耗时 :" + (SystemClock.elapsedRealtime() - beginTime));
                });

            }
        });
    }

    /**
     * Bottom ads are only a refill. The queue is pruned first, and a fetch starts only when
     * nothing unexpired remains, so repeated preloads do not stack up fallback ads while a usable
     * one is cached.
     */
    private void cacheBottomAd(AdInfoBean.BottomLevel bottomGroup, int adPosition) {
        Queue<CachedAd> bottomAdQueue = getCoverBottomAdQueue(adPosition);
        checkAdQueueExpired((PriorityBlockingQueue<CachedAd>) bottomAdQueue);
        if (bottomAdQueue.isEmpty()) {
            //兜底缓存池中没有未过期的广告时才拉取
            Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "\n" + "开始进行兜底组的拉取" + bottomGroup.toString() + "\n" + "当前线程：" + Thread.currentThread().getName() + "\n" + "此时兜底缓存池广告数量:" + bottomAdQueue.size());

            preloadCoverBottomAdByAdPosition(bottomGroup, adPosition);
        } else {
            Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "此时兜底广告已存在缓存好的广告，且未过期，不进行缓存 ,adPosition:" + adPosition);
        }
    }

    /**
     * 按广告位依次缓存bidding、有价、兜底广告
     */
    private void preloadAdByAdPositionInternal(AdInfoBean.AdInfoWrapper adInfoWrapper, int adPosition) {
        // A missing level config stops the whole preload for the position. Otherwise each tier is
        // handled on its own, and a null level skips only that tier. Bidding requests are issued
        // before the priced tier is handed to the executor, so bidding results that arrive early
        // can already sit in the queue when the priced loop compares prices.
        AdInfoBean.AdConfigLevel adConfigLevel = adInfoWrapper.getLevels();
        if (adConfigLevel == null) {
            Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "，该广告位未配置广告，需要自查");
            return;
        }

        final AdInfoBean.BiddingLevel biddingLevel = adConfigLevel.getBiddingLevel();
        if (biddingLevel != null) {
            Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "，开始缓存bidding广告");
            cacheBiddingAd(biddingLevel, adPosition);
        } else {
            Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "，bidding广告组未配置 不缓存bidding");
        }

        final AdInfoBean.PriceLevel priceGroup = adConfigLevel.getPriceLevel();
        if (priceGroup != null) {
            Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "，开始缓存有价广告");
            cachePriceAd(priceGroup, adPosition);
        } else {
            Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "，有价广告组未配置 不缓存有价");
        }

        final AdInfoBean.BottomLevel bottomGroup = adConfigLevel.getBottomLevel();
        if (bottomGroup != null) {
            Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "，开始缓存兜底广告");
            cacheBottomAd(bottomGroup, adPosition);
        } else {
            Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "，兜底广告组未配置 不缓存兜底");
        }
    }


    /**
     * True only on the thread that owns the main looper. It compares the main looper with the
     * current thread's looper, which is null on threads that have none.
     */
    public boolean mainThread() {
        final Looper mainLooper = Looper.getMainLooper();
        return mainLooper == Looper.myLooper();
    }

    /**
     * 检测缓存队列中的广告资源是否过期
     * */
    public void checkAdQueueExpired(PriorityBlockingQueue<CachedAd> queue) {
        try {
            // Null and empty queues are left untouched.
            if (queue == null || queue.isEmpty()) {
                return;
            }
            // The queue is drained and then refilled with the survivors. The drained ads that come
            // back are only those that pass both checks below.
            final List<CachedAd> drained = new ArrayList<>();
            queue.drainTo(drained);
            final int size = drained.size();
            final CachedAd[] array = drained.toArray(new CachedAd[size]);
            for (int i = 0; i < size; i++) {
                final CachedAd cachedAd = array[i];
                if (cachedAd == null) {
                    continue;
                }
                // An entry whose adPosItem is null skips both checks and is never offered back, so
                // it is dropped just like a null entry.
                AdInfoBean.AdPosItem adPosItem = cachedAd.adPosItem;
                if (adPosItem != null) {
                    // A bidding ad whose ECPM is below its item's configured price is dropped and
                    // reported as a loss at its own ECPM, even if it is still available. Example:
                    // with price 10, an ECPM of 8.5 is reported and discarded. An ECPM of exactly
                    // 10 passes on to the availability check.
                    if (adPosItem.isBiddingAdPosItem()) {
                        //bidding广告ecpm低于配置价格
                        double price = adPosItem.getPrice();
                        if (cachedAd.getECPM() < price) {
                            //发起竞价失败
                            Trace.d("ad_ad_lm","大奖优化 串并行 竞价 失败002");
                            cachedAd.reportBiddingLossResult(cachedAd.getECPM(), 1, 2);
                            continue;
                        }
                    }
                    // Survivors go back through offer, so the queue orders them again by
                    // CachedAd's natural ordering.
                    if (cachedAd.adAvailable()) {
                        queue.offer(cachedAd);
                    } else {
                        //过期的bidding广告上报竞价失败
                        if (adPosItem.isBiddingAdPosItem()) {
                            cachedAd.reportBiddingLossResult(cachedAd.getECPM(), 1, 2);
                        }
                        LogInfoHelper.getInstance().adExpiredLog("ad_expired", cachedAd);
                    }
                }
            }
        } catch (Throwable throwable) {
            // An exception partway through leaves the queue holding only the entries that were
            // offered back before it.
            throwable.printStackTrace();
        }
    }

    /**
     * Forces the latch to zero so that a thread waiting in await is released at once.
     * preloadPriceAdByAdPosition uses this both on a successful fetch and when it stops a group
     * early. The count is read once and decremented that many times. Example: a count of 3 leads
     * to three countDown calls. Extra calls at zero have no effect, so count-downs from other
     * callbacks cannot push the latch below zero.
     */
    public void clearSelfCountDown(CountDownLatch countDownLatch) {
        if (countDownLatch == null) {
            return;
        }
        long val = countDownLatch.getCount();
        if (val <= 0) {
            return;
        }
        while (val > 0) {
            countDownLatch.countDown();
            val--;
        }
    }

    /**
     * Sums the sizes of all three tiers for the position and creates empty queues for tiers that
     * have none yet. It does not prune, so expired ads are still counted.
     */
    public int getAdAllQueueSize(int adPosition) {
        int size = 0;
        Queue<CachedAd> biddingQueue = getBiddingQueue(adPosition);
        if (!biddingQueue.isEmpty()) {
            Trace.d("ad_ad_lm"," bidding层有缓存，数量: " + biddingQueue.size());
            size += biddingQueue.size();
        }

        Queue<CachedAd> priceQueue = getPriceQueue(adPosition);
        if (!priceQueue.isEmpty()) {
            Trace.d("ad_ad_lm"," price层有缓存，数量: " + priceQueue.size());
            size += priceQueue.size();
        }

        Queue<CachedAd> bottomQueue = getCoverBottomAdQueue(adPosition);
        if (!bottomQueue.isEmpty()) {
            Trace.d("ad_ad_lm"," bottom层有缓存，数量: " + bottomQueue.size());
            size += bottomQueue.size();
        }

        return size;
    }

    /**
     * Checks the tiers in bidding, priced, bottom order and returns false at the first non-empty
     * one. As in getAdAllQueueSize, expired entries still count as present.
     */
    public boolean adQueueEmpty(int adPosition) {
        Queue<CachedAd> biddingQueue = getBiddingQueue(adPosition);
        if (!biddingQueue.isEmpty()) {
            Trace.d("ad_ad_lm"," bidding层有缓存，数量: " + biddingQueue.size());
            return false;
        }

        Queue<CachedAd> priceQueue = getPriceQueue(adPosition);
        if (!priceQueue.isEmpty()) {
            Trace.d("ad_ad_lm"," price层有缓存，数量: " + priceQueue.size());
            return false;
        }

        Queue<CachedAd> bottomQueue = getCoverBottomAdQueue(adPosition);
        if (!bottomQueue.isEmpty()) {
            Trace.d("ad_ad_lm"," bottom层有缓存，数量: " + bottomQueue.size());
            return false;
        }

        return true;
    }

    /**
     * putIfAbsent keeps any queue already stored for this position and returns it, so callers
     * go through getBiddingQueue.
     */
    private PriorityBlockingQueue<CachedAd> createBiddingQueue(int adPosition) {
        PriorityBlockingQueue<CachedAd> priorityBlockingQueue = new PriorityBlockingQueue<>();
        PriorityBlockingQueue<CachedAd> existing = mBiddingAdQueueMap.putIfAbsent(adPosition, priorityBlockingQueue);
        // If another thread stored a queue first, that queue is returned and the new one is
        // discarded, so every caller shares one queue per position.
        return existing != null ? existing : priorityBlockingQueue;
    }

    /**
     * Same race-tolerant creation as createBiddingQueue, for the priced map.
     */
    private PriorityBlockingQueue<CachedAd> createPriceQueue(int adPosition) {
        PriorityBlockingQueue<CachedAd> priorityBlockingQueue = new PriorityBlockingQueue<>();
        PriorityBlockingQueue<CachedAd> existing = mCacheAdQueueMap.putIfAbsent(adPosition, priorityBlockingQueue);
        return existing != null ? existing : priorityBlockingQueue;
    }

    /**
     * Same race-tolerant creation, for the bottom map.
     */
    private PriorityBlockingQueue<CachedAd> createCoverBottomAdQueue(int adPosition) {
        PriorityBlockingQueue<CachedAd> priorityBlockingQueue = new PriorityBlockingQueue<>();
        PriorityBlockingQueue<CachedAd> existing = mCoverBottomAdQueue.putIfAbsent(adPosition, priorityBlockingQueue);
        return existing != null ? existing : priorityBlockingQueue;
    }

    /**
     * Never returns null, because a missing queue is created through the putIfAbsent path on first
     * use.
     */
    public PriorityBlockingQueue<CachedAd> getBiddingQueue(int adPosition) {
        PriorityBlockingQueue<CachedAd> queue = mBiddingAdQueueMap.get(adPosition);
        if (queue == null) {
            return createBiddingQueue(adPosition);
        }
        return queue;
    }

    /**
     * Lazily created like getBiddingQueue, for the priced tier.
     */
    public PriorityBlockingQueue<CachedAd> getPriceQueue(int adPosition) {
        PriorityBlockingQueue<CachedAd> queue = mCacheAdQueueMap.get(adPosition);
        if (queue == null) {
            return createPriceQueue(adPosition);
        }
        return queue;
    }

    /**
     * Lazily created like getBiddingQueue, for the bottom tier.
     */
    public PriorityBlockingQueue<CachedAd> getCoverBottomAdQueue(int adPosition) {
        PriorityBlockingQueue<CachedAd> queue = mCoverBottomAdQueue.get(adPosition);
        if (queue == null) {
            return createCoverBottomAdQueue(adPosition);
        }
        return queue;
    }

    /**
     * Size of the priced tier only, without pruning.
     */
    public int getAdQueueSize(int adPosition) {
        Queue<CachedAd> queue = getPriceQueue(adPosition);
        return queue.size();
    }

    /**
     * Size of the bottom tier, without pruning.
     */
    public int getCoverBottomAdQueueSize(int adPosition) {
        final Queue<CachedAd> queue = getCoverBottomAdQueue(adPosition);
        return queue.size();
    }

    /**
     * Prunes the bidding queue, then removes and returns its head by CachedAd's ordering, or null
     * when nothing survives. Any exception also yields null, which getCachedAdByPosition treats as
     * an empty tier.
     */
    private CachedAd getBiddingCacheAdByPosition(int adPosition) {
        try {
            Queue<CachedAd> queue = getBiddingQueue(adPosition);
            if (queue == null) {
                createBiddingQueue(adPosition);
                return null;
            }
            checkAdQueueExpired((PriorityBlockingQueue<CachedAd>) queue);
            if (queue.isEmpty()) {
                return null;
            }
            return queue.poll();
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Priced-tier counterpart of getBiddingCacheAdByPosition, with the same pruning, polling and
     * null-on-exception behavior.
     */
    private CachedAd getPriceCacheAdByPosition(int adPosition) {
        try {
            Queue<CachedAd> queue = getPriceQueue(adPosition);
            if (queue == null) {
                createPriceQueue(adPosition);
                return null;
            }
            checkAdQueueExpired((PriorityBlockingQueue<CachedAd>) queue);
            if (queue.isEmpty()) {
                return null;
            }
            return queue.poll();
        } catch (Exception exception) {
            return null;
        }
    }

    /**
     * Bottom-tier counterpart. It is called only when both the bidding and priced tiers produced
     * nothing.
     */
    private CachedAd getBottomCacheAdByPosition(int adPosition) {
        try {
            Queue<CachedAd> queue = getCoverBottomAdQueue(adPosition);
            if (queue == null) {
                createCoverBottomAdQueue(adPosition);
                return null;
            }
            checkAdQueueExpired((PriorityBlockingQueue<CachedAd>) queue);
            if (queue.isEmpty()) {
                return null;
            }
            return queue.poll();
        } catch (Exception exception) {
            return null;
        }
    }


    /**
     * The bidding and priced heads are both removed up front. Whichever loses is offered back to
     * its own queue, so only the returned ad leaves the cache.
     */
    public CachedAd getCachedAdByPosition(int adPosition) {
        Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "，准备获取广告 当前线程:" + Thread.currentThread().getName());
        final CachedAd biddingCacheAd = getBiddingCacheAdByPosition(adPosition);
        final CachedAd priceCacheAd = getPriceCacheAdByPosition(adPosition);
        // This empty branch lets the comparisons below run whenever at least one of the two heads
        // exists. The bottom queue is polled only when both are null.
        if (biddingCacheAd != null || priceCacheAd != null) {
        } else {
            //bidding层、有价层均为null  取兜底广告
            final CachedAd bottomCachedAd = getBottomCacheAdByPosition(adPosition);
            if (bottomCachedAd != null) {
                Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "，有价广告和bidding广告都是空，返回兜底广告 代码位："
                        + bottomCachedAd.adPosItem.getAdnCodeId() + ",价格："
                        + bottomCachedAd.adPosItem.getPrice() + ",ecpm:" + bottomCachedAd.getECPM());
                return bottomCachedAd;
            }
        }
        if (biddingCacheAd != null) {
            // With no priced rival, the win is reported with a second price one unit below the
            // ad's own ECPM. Example: an ECPM of 12 is reported as won at 11.
            if (priceCacheAd == null) {
                //bidding层：不为null  有价层：为null  返回bidding广告并上报竞胜
                biddingCacheAd.reportBiddingWinResult(biddingCacheAd.getECPM(), (biddingCacheAd.getECPM()) - 1);
                Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "，Bidding 层不为空，有价层为空，返回bidding广告 代码位："
                        + biddingCacheAd.adPosItem.getAdnCodeId() + ",价格："
                        + biddingCacheAd.adPosItem.getPrice() + ",ecpm:" + biddingCacheAd.getECPM());
                return biddingCacheAd;
            }
            //bidding层、有价层均有广告
            if (biddingCacheAd.getECPM() > priceCacheAd.adPosItem.getPrice()) {
                biddingCacheAd.reportBiddingWinResult(biddingCacheAd.getECPM(), priceCacheAd.adPosItem.getPrice());
                final Queue<CachedAd> priceQueue = getPriceQueue(adPosition);
                //将未满足条件的有价广告重新放入有价池子中
                priceQueue.offer(priceCacheAd);
                Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "，Bidding 层、有价层均有广告，bidding价格大于有价，返回bidding广告 代码位："
                        + biddingCacheAd.adPosItem.getAdnCodeId() + ",价格："
                        + biddingCacheAd.adPosItem.getPrice() + ",ecpm:" + biddingCacheAd.getECPM());
                //返回竞价广告
                return biddingCacheAd;
            } else {
                //返回有价广告
                Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "，Bidding 层、有价层均有广告，bidding价格小于有价，返回有价广告 代码位："
                        + priceCacheAd.adPosItem.getAdnCodeId() + ",价格："
                        + priceCacheAd.adPosItem.getPrice() + ",ecpm:" + priceCacheAd.getECPM());
                final Queue<CachedAd> biddingQueue = getBiddingQueue(adPosition);
                //将未满足条件的bidding放入bidding池中
                biddingQueue.offer(biddingCacheAd);
                return priceCacheAd;
            }
        }
        if (priceCacheAd != null) {
            //bidding层为null  有价层不为null  返回有价广告
            Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "，Bidding层为null、有价层不为null，返回有价广告 代码位："
                    + priceCacheAd.adPosItem.getAdnCodeId() + ",价格："
                    + priceCacheAd.adPosItem.getPrice() + ",ecpm:" + priceCacheAd.getECPM());
            return priceCacheAd;
        }
        // Reached only when all three tiers are empty after pruning.
        return null;
    }

    /**
     * 清空队列，并对其中所有bidding广告上报竞价失败
     */
    private void reportAllOtherBiddingAdLoss(PriorityBlockingQueue<CachedAd> biddingAdQueue, double lossPrice) {
        // Empties the queue and reports every former entry as a bidding loss. Each entry uses the
        // caller's lossPrice rather than its own ECPM, with the same two trailing codes that
        // checkAdQueueExpired passes.
        try {
            if (biddingAdQueue == null || biddingAdQueue.isEmpty()) {
                return;
            }
            final int delayQueueSize = biddingAdQueue.size();
            CachedAd[] cachedAds = new CachedAd[delayQueueSize];
            biddingAdQueue.toArray(cachedAds);
            biddingAdQueue.clear();
            for (int i = 0; i < delayQueueSize; i++) {
                final CachedAd cachedAd = cachedAds[i];
                //竞价失败，对竞价广告发起竞价失败上报
                cachedAd.reportBiddingLossResult(lossPrice, 1, 2);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * 按照广告位，拉取广告  按照广告位拉取
     */
    public void preloadAdByAdPosition(int adPosition) {
        // Public entry point. It resolves the position's config from BKAdDataManager and returns
        // early when there is none.
        Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "，开始缓存对应广告位广告");

        AdInfoBean.AdInfoWrapper adInfoWrapper = BKAdDataManager.getInstance().getAdInfoWrapper(adPosition);
        Trace.Ld("", "adInfoWrapper=" + adInfoWrapper);
        if (adInfoWrapper == null) {
            Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "开始缓存广告，广告数据异常:" + adPosition);
            return;
        }
        Map<String, String> properties = new HashMap<>();
        properties.put("adPosition", String.valueOf(adPosition));
        // Removes the fetch-status flag stored under this position. preloadPriceAdByAdPosition
        // ends a group when it finds a flag under an item's getAdPos(), so a flag left from an
        // earlier success would block refetching.
        mPriceAdPosFetchStatusMap.remove(adPosition);

        preloadAdByAdPositionInternal(adInfoWrapper, adPosition);
    }


    /**
     * 缓存广告最底层：按广告类型拉取广告
     * */
    private void preloadAdInner(int adPosition, AdInfoBean.AdPosItem adPosItem, FetchAdResultCallback fetchAdResultCallback) {
        //广告数据异常
        if (adPosItem == null) {
            // A null item produces only a trace line and fires no callback.
            Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "preloadAdInner0000000001" + "\n" + "当前线程：" + Thread.currentThread().getName());
            return;
        }

        adPosItem.fetchStartTimeLocal = SystemClock.elapsedRealtime();

        // Dispatches on the item's type code. A code not listed here is ignored without invoking
        // the callback, so a priced group containing such an item waits for its latch timeout
        // unless another item ends the group first.
        int adType = adPosItem.getAdType();
        Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "adType" + adType + "\n" + "当前线程：" + Thread.currentThread().getName());
        if (adType == 1) {
            // 开屏
            fetchSplashAd(adPosItem, adPosition, fetchAdResultCallback);
        } else if (adType == 6
                || adType == 5) {
            fetchVideoAd(adPosItem, adPosition, fetchAdResultCallback);
        }   else if (adType == 2 || adType == 9) {
            // 原生广告
            fetchNativeAd(adPosItem, adPosition, fetchAdResultCallback);
        } else if (adType == 10) {
            // 模版draw视频
            fetchDrawAd(adPosItem, adPosition, fetchAdResultCallback);
        } else if (adType == 4) {
            // 插屏
            fetchInterstitialFullAd(adPosItem, adPosition, fetchAdResultCallback);
        }
    }

    /**
     * Requires the top activity of the tracked stack. With no activity, or with an advertiser id
     * that suppurtFetchSplash rejects, it returns before any request or log, and the callback is
     * never called.
     */
    private void fetchSplashAd(AdInfoBean.AdPosItem adPosItem, int adPosition, FetchAdResultCallback adResultCallback) {
        Stack<Activity> activityStack = ActivityTracker.getActivityStack();
        Activity activity = null;
        if (activityStack != null && !activityStack.empty()) {
            activity = activityStack.peek();
        }

        if (activity == null) {
            return;
        }

        if (!suppurtFetchSplash(adPosItem)) {
            return;
        }

        IFetchSplashAdCallback fetchSplashAdCallback = new IFetchSplashAdCallback() {
            @Override
            public void onFetchSplashAdSuccess(SplashCacheAd cachedAd) {
                // Routes the ad by the returned ad's own item: bidding first, then bottom, and
                // anything else into the priced queue. Unlike the native, video and draw paths,
                // the result callback is notified for every kind, not only for priced ads.
                AdInfoBean.AdPosItem adPosItem1 = cachedAd.adPosItem;
                if (adPosItem1.isBiddingAdPosItem()) {
                    getBiddingQueue(adPosition).offer(cachedAd);
                } else if (adPosItem1.isBottomAdPosItem()) {
                    getCoverBottomAdQueue(adPosition).offer(cachedAd);
                } else {
                    getPriceQueue(adPosition).offer(cachedAd);
                }
                if (adResultCallback != null) {
                    adResultCallback.fetchAdSuccess(cachedAd, adPosItem1);
                }
                traceFetchSuccessLog(adPosItem1, adPosition);
            }

            @Override
            public void onFetchSplashAdFail(int errorCode, String errorMsg, AdInfoBean.AdPosItem adPosItem1) {
                // The failure is logged and passed on to the callback. In the priced path, that
                // counts the latch down by one.
                traceFetchFailLog(adPosItem1, errorCode, errorMsg);
                Trace.d("errorCode ;" + errorCode + " errorMsg: " + errorMsg + "callback;  " + adResultCallback);
                if (adResultCallback != null) {
                    adResultCallback.fetchAdFail(errorCode, errorMsg, adPosItem1);
                }

            }
        };
        // adFetchEvent stamps the start time again and logs "ad_fetch" just before the request is
        // handed to AdWrapper.
        adPosItem.fetchStartTimeLocal = SystemClock.elapsedRealtime();
        adFetchEvent(adPosItem);
        AdWrapper.getInstance().fetchSplashAd(activity, adPosItem, null, fetchSplashAdCallback);
    }

    /**
     * Uses the application context rather than an activity, so native fetches are requested even
     * when no activity is on screen.
     */
    private void fetchNativeAd(AdInfoBean.AdPosItem adPosItem, int adPosition, FetchAdResultCallback adResultCallback) {
        INativeAdCallback nativeAdCallback = new INativeAdCallback() {
            @Override
            public void onFetchSucc(CachedNativeAd cachedNativeAd) {
                // Only priced results notify the result callback. Bidding and bottom results are
                // just queued, which matches the null callbacks that their preload methods pass.
                AdInfoBean.AdPosItem adPosItem1 = cachedNativeAd.adPosItem;
                if (adPosItem1.isBiddingAdPosItem()) {
                    getBiddingQueue(adPosition).offer(cachedNativeAd);
                } else if (adPosItem1.isBottomAdPosItem()) {
                    getCoverBottomAdQueue(adPosition).offer(cachedNativeAd);
                } else {
                    getPriceQueue(adPosition).offer(cachedNativeAd);
                    if (adResultCallback != null) {
                        adResultCallback.fetchAdSuccess(cachedNativeAd, adPosItem1);
                    }
                }
                traceFetchSuccessLog(adPosItem1, adPosition);
            }

            @Override
            public void onFetchFail(int code, String message, AdInfoBean.AdPosItem adPosItem1) {
                // An empty message is replaced with fixed fallback text before it reaches the
                // callback and the logs.
                if (TextUtils.isEmpty(message)) {
                    message = "未知错误";
                }
                if (adResultCallback != null) {
                    adResultCallback.fetchAdFail(code, message, adPosItem1);
                }
                traceFetchFailLog(adPosItem1, code, message);
            }
        };
        AdWrapper.getInstance().fetchNativeAd(AdSdkInitializer.getInstance().getApplication(), adPosItem, nativeAdCallback);
    }

    // 视频广告
    private void fetchVideoAd(AdInfoBean.AdPosItem adPosItem, int adPosition, FetchAdResultCallback adResultCallback) {
        // The fetch is attached only to a live activity. When the top activity is missing,
        // destroyed or finishing, no request is made and the callback never fires, so a priced
        // group containing this item waits out its timeout.
        Activity activity = null;
        if (!ActivityTracker.getActivityStack().empty()) {
            activity = ActivityTracker.getActivityStack().peek();
        }
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            AdWrapper.getInstance().attachVideoAd(activity, adPosItem, false, new SimpleVideoFetchCallback() {
                @Override
                public void onFetchSuccess(CachedVideoAd cachedVideoAd) {
                    // Routing here uses the requesting item rather than the item on the returned
                    // ad, and it checks bottom before bidding.
                    if (adPosItem.isBottomAdPosItem()) {
                        getCoverBottomAdQueue(adPosition).offer(cachedVideoAd);
                        Trace.d("ad_ad_lm","拉取到兜底广告：" + adPosItem.getAdnCodeId() + ",广告位adPosition:" + adPosItem.getAdPos() + ",价格：" + adPosItem.getPrice());
                    } else if (adPosItem.isBiddingAdPosItem()) {
                        getBiddingQueue(adPosition).offer(cachedVideoAd);
                    } else {
                        Trace.d("ad_ad_lm"," 拉取价格广告：" + adPosItem.getAdnCodeId() + ",广告位adPosition：" + adPosItem.getAdPos() + ",价格：" + adPosItem.getPrice());
                        getPriceQueue(adPosition).offer(cachedVideoAd);
                        if (adResultCallback != null) {
                            adResultCallback.fetchAdSuccess(cachedVideoAd, adPosItem);
                        }
                    }
                    traceFetchSuccessLog(cachedVideoAd.adPosItem, adPosition);
                }

                @Override
                public void onFailed(int code, String message, @Nullable AdInfoBean.AdPosItem adPosItem) {
                    if (adResultCallback != null) {
                        adResultCallback.fetchAdFail(code, message, adPosItem);
                    }
                    traceFetchFailLog(adPosItem, code, message);
                }
            });
        }

        // Logged after the attach attempt, outside the activity check.
        adFetchEvent(adPosItem);
    }

    /**
     * Draw feed ads follow the same live-activity rule as fetchVideoAd.
     */
    private void fetchDrawAd(AdInfoBean.AdPosItem adPosItem, int adPosition, FetchAdResultCallback adResultCallback) {
        Activity activity = null;
        if (!ActivityTracker.getActivityStack().empty()) {
            activity = ActivityTracker.getActivityStack().peek();
        }
        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            AdWrapper.getInstance().attachDrawFeedAd(activity, adPosItem, new IDrawFeedAdCallback() {
                @Override
                public void onFetchSucc(CachedNativeAd cachedDrawAd) {
                    if (adPosItem.isBottomAdPosItem()) {
                        getCoverBottomAdQueue(adPosition).offer(cachedDrawAd);
                        Trace.d("ad_ad_lm","拉取到兜底广告：" + adPosItem.getAdnCodeId() + ",广告位adPosition:" + adPosItem.getAdPos() + ",价格：" + adPosItem.getPrice());
                    } else if (adPosItem.isBiddingAdPosItem()) {
                        getBiddingQueue(adPosition).offer(cachedDrawAd);
                    } else {
                        Trace.d("ad_ad_lm"," 拉取价格广告：" + adPosItem.getAdnCodeId() + ",广告位adPosition：" + adPosItem.getAdPos() + ",价格：" + adPosItem.getPrice());
                        getPriceQueue(adPosition).offer(cachedDrawAd);
                        if (adResultCallback != null) {
                            adResultCallback.fetchAdSuccess(cachedDrawAd, adPosItem);
                        }
                    }
                    traceFetchSuccessLog(cachedDrawAd.adPosItem, adPosition);
                }

                @Override
                public void onFetchSuccMore(List<CachedNativeAd> cachedDrawAds) {
                    // Handles delivery of several ads at once, and a null list is ignored. Each ad
                    // is routed by the requesting item. For a priced item the callback fires once
                    // per ad: the first call already releases the latch, and later calls only
                    // repeat the status flag and the break signal.
                    if (cachedDrawAds == null) return;
                    for (CachedNativeAd cachedDrawAd : cachedDrawAds) {
                        if (adPosItem.isBottomAdPosItem()) {
                            Trace.d("ad_ad_lm","【AdRealTimeFetch】[fetchDrawAd]-[onFetchSuccess] [底价广告]");
                            getCoverBottomAdQueue(adPosition).offer(cachedDrawAd);
                        } else if (adPosItem.isBiddingAdPosItem()) {
                            Trace.d("ad_ad_lm","【AdRealTimeFetch】 [fetchDrawAd]-[onFetchSuccess] [bidding广告] " + adPosItem.getAdnCodeId() + ",广告位adPosition:" + adPosItem.getAdPos() + ",价格：" + adPosItem.getPrice());
                            getBiddingQueue(adPosition).offer(cachedDrawAd);
                        } else {
                            Trace.d("ad_ad_lm","【AdRealTimeFetch】 [fetchDrawAd]-[onFetchSuccess] [非底价广告 串行，串并行]");
                            getPriceQueue(adPosition).offer(cachedDrawAd);

                            if (adResultCallback != null) {
                                adResultCallback.fetchAdSuccess(cachedDrawAd, adPosItem);
                            }
                        }
                    }
                    traceFetchSuccessLog(adPosItem, adPosition);
                }

                @Override
                public void onFetchFail(int code, String message) {
                    // This failure callback carries no item, so the requesting item is forwarded
                    // in its place.
                    if (adResultCallback != null) {
                        adResultCallback.fetchAdFail(code, message, adPosItem);
                    }
                    traceFetchFailLog(adPosItem, code, message);
                }
            });

        }

        adFetchEvent(adPosItem);
    }

    private void fetchInterstitialFullAd(AdInfoBean.AdPosItem adPosItem, int adPosition,
                                         FetchAdResultCallback adResultCallback) {
        // Interstitial fetch under the same live-activity rule. Unlike the video and draw paths,
        // it logs no "ad_fetch" event of its own.
        Activity activity = null;
        if (!ActivityTracker.getActivityStack().empty()) {
            activity = ActivityTracker.getActivityStack().peek();
        }

        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            Trace.d("开始插屏数据的拉取  adPosItem： " + adPosItem);
            AdWrapper.getInstance().fetchInterstitialFullAd(activity, adPosItem, new INativeAdCallback() {
                @Override
                public void onFetchSucc(CachedNativeAd cachedNativeAd) {
                    if (adPosItem.isBottomAdPosItem()) {
                        getCoverBottomAdQueue(adPosition).offer(cachedNativeAd);
                    } else if (adPosItem.isBiddingAdPosItem()) {
                        getBiddingQueue(adPosition).offer(cachedNativeAd);
                    } else {
                        PriorityBlockingQueue<CachedAd> queue = getPriceQueue(adPosition);
                        Trace.d("广告位adPosition:" + adPosItem.getAdPos() + " 有价广告位数据：" + cachedNativeAd);
                        queue.offer(cachedNativeAd);
                        if (adResultCallback != null) {
                            adResultCallback.fetchAdSuccess(cachedNativeAd, adPosItem);
                        }
                    }
                    traceFetchSuccessLog(cachedNativeAd.adPosItem, adPosition);
                }

                @Override
                public void onFetchFail(int code, String message, AdInfoBean.AdPosItem adPosItem1) {
                    if (adResultCallback != null) {
                        adResultCallback.fetchAdFail(code, message, adPosItem1);
                    }
                    traceFetchFailLog(adPosItem1, code, message);
                }
            });
        }
    }


    /**
     * cacheBiddingAd()中调用
     * 按照广告位缓存bidding广告，按照配置直接缓存
     */
    private void preloadBiddingAdByAdPosition(AdInfoBean.BiddingLevel biddingLevel, int adPosition) {
        // Requests every bidding item at once, with no callback and no waiting, so results reach
        // the queue asynchronously. An empty list does nothing.
        List<AdInfoBean.AdPosItem> cacheAdPositions = biddingLevel.getAds();
        if (cacheAdPositions.isEmpty()) {
            return;
        }
        for (AdInfoBean.AdPosItem adPosItem : cacheAdPositions) {
            preloadAdInner(adPosition, adPosItem, null);
        }
    }


    /**
     * cachePriceAd()中调用
     * 按照广告位缓存一组有价广告，等待本组拉取成功或超时
     * */

    private void preloadPriceAdByAdPosition(AdInfoBean.SubPriceLevel subPriceLevel, int adPosition, BreakFetchListener breakFetchListener) {
        // The latch holds one count per item. Items are requested in list order, and three stop
        // checks run before each request. Any stop clears the latch and signals the break
        // listener, so cachePriceAd skips the later groups.
        List<AdInfoBean.AdPosItem> cacheAdPositions = subPriceLevel.getAds();
        if (cacheAdPositions.isEmpty()) {
            return;
        }
        final int size = cacheAdPositions.size();
        final CountDownLatch countDownLatch = new CountDownLatch(size);
        OUT:
        for (int index = 0; index < size; index++) {
            AdInfoBean.AdPosItem cacheAdItem = cacheAdPositions.get(index);
            final PriorityBlockingQueue<CachedAd> biddingAdQueue = getBiddingQueue(adPosition);
            final PriorityBlockingQueue<CachedAd> priceAdQueue = getPriceQueue(adPosition);

            if (!mPriceAdPosFetchStatusMap.containsKey(cacheAdItem.getAdPos())) {
                //当前代码位触发服务端策略，跳过该代码位，计数器减1
                if (cacheAdItem.getFrAlgoCode() == 2) {
                    Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "当前代码位触发服务端策略 " + "停止拉取，计数器减1 广告位：" + cacheAdItem.getAdPos() + ",代码位：" + cacheAdItem.getAdnCodeId());
                    LogInfoHelper.getInstance().adStopFetchLog(cacheAdItem, "ad_fetch_stop");
                    countDownLatch.countDown();
                    continue;
                }

                //bidding缓存中的广告ecpm不低于当前代码位价格，Bidding胜出，停止拉取
                if (biddingAdQueue != null && !biddingAdQueue.isEmpty()) {
                    final CachedAd cachedAd = biddingAdQueue.peek();
                    if (cachedAd != null) {
                        final double ecpm = cachedAd.getECPM();
                        // Compares the bidding head's ECPM with this item's configured price.
                        // Example: a head ECPM of 15 against an item price of 12 stops the group
                        // before this item is requested. Against a price of 20, the loop goes on
                        // and requests the item.
                        if (ecpm >= cacheAdItem.getPrice()) {
                            Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "Bidding竞价成功，停止有价的队列拉取,并清空计数器 "
                                    + "队列信息：" + cacheAdItem.toString() + ",ecpm:" + ecpm);
                            clearSelfCountDown(countDownLatch);
                            if (breakFetchListener != null) {
                                breakFetchListener.onBreakFetch();
                            }
                            break OUT;
                        }
                    }
                }

                //有价缓存池中已有不低于当前代码位价格的广告（draw广告除外），停止拉取
                if (!priceAdQueue.isEmpty()) {
                    final CachedAd cachedAd = priceAdQueue.peek();
                    if (cachedAd != null) {
                        AdInfoBean.AdPosItem temp = cachedAd.adPosItem;
                        // Compares configured prices, not ECPM, and a head of ad type 10 never
                        // stops the group. Example: a head price of 20 against an item price of 18
                        // ends the group.
                        if (temp.getPrice() >= cacheAdItem.getPrice() && !(temp.getAdType() == 10)) {
                            clearSelfCountDown(countDownLatch);
                            if (breakFetchListener != null) {
                                breakFetchListener.onBreakFetch();
                            }
                            Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "当前有价缓存池存在有价组最高价格广告，停止拉取，直接跳出 价格："
                                    + cacheAdItem.getPrice());
                            break OUT;
                        }
                    }
                }

                // A success releases the whole latch, records a flag under the item's getAdPos()
                // and signals the break. A failure counts down by one, so the latch reaches zero
                // on its own only when every requested item has failed or been skipped.
                preloadAdInner(adPosition, cacheAdItem, new FetchAdResultCallback() {
                    @Override
                    public void fetchAdSuccess(CachedAd cachedAd, AdInfoBean.AdPosItem adPosItem) {
                        clearSelfCountDown(countDownLatch);
                        Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "，拉取广告成功 广告位："
                                + adPosItem.getAdPos() + ",代码位：" + adPosItem.getAdnCodeId() + ",配置价格：" + adPosItem.getPrice());
                        mPriceAdPosFetchStatusMap.put(adPosItem.getAdPos(), true);
                        if (breakFetchListener != null) {
                            breakFetchListener.onBreakFetch();
                        }
                    }

                    @Override
                    public void fetchAdFail(int errorCode, String errorMsg, @Nullable AdInfoBean.AdPosItem cacheAdItem) {
                        if (cacheAdItem != null) {
                            Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "拉取广告失败 广告位："
                                    + cacheAdItem.getAdPos() + ",代码位：" + cacheAdItem.getAdnCodeId() + ",配置价格："
                                    + cacheAdItem.getPrice() + ",错误信息：" + errorCode + "," + errorMsg);
                        }
                        countDownLatch.countDown();
                    }
                });
            } else {
                // 当前拉取中缓存中已存在该广告 停止拉取
                Trace.d("ad_ad_lm","cache_广告位:" + adPosition + " 本次拉取中缓存中已经存在此广告位的广告，停止拉取，并清空计数器 本次拉取停止拉取此广告位 adPos："
                        + cacheAdItem.getAdPos());
                // A flag set by an earlier successful fetch ends the group the same way a success
                // does.
                clearSelfCountDown(countDownLatch);
                if (breakFetchListener != null) {
                    breakFetchListener.onBreakFetch();
                }
                break OUT;
            }
        }
        try {
            //当前组请求最大时间
            final long timeout = subPriceLevel.getRequestTimeout();
            Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "，当前组代码位的已全部发起广告请求 下一组广告位最晚唤醒时间：" + timeout);
            countDownLatch.await(timeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * cacheBottomAd()中调用
     * 按照广告位缓存兜底广告，逐个拉取兜底组中的代码位
     */
    public void preloadCoverBottomAdByAdPosition(@Nullable AdInfoBean.BottomLevel coverBottomLevel, int adPosition) {
        // Each bottom item is requested without a callback, so nothing waits for the results. A
        // null level or an empty list logs and returns. An exception while issuing requests is
        // caught and traced, and the remaining items are then not requested.
        try {
            if (coverBottomLevel == null) {
                Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "串并行，串并行数据源存在问题，需要自查，兜底广告不进行缓存 000");
                return;
            }
            List<AdInfoBean.AdPosItem> cacheAdPositions = coverBottomLevel.getAds();

            if (cacheAdPositions.isEmpty()) {
                Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "串并行，串并行数据源存在问题，需要自查，兜底广告不进行缓存 0001");
                return;
            }
            for (AdInfoBean.AdPosItem adPosItem : cacheAdPositions) {
                Trace.d("ad_ad_lm",
                        "cache_广告位:" + adPosition + "\n" +
                                "开始进行兜底广告元数据的拉取" + adPosItem.toString() + "\n" +
                                "当前线程：" + Thread.currentThread().getName());
                preloadAdInner(adPosition, adPosItem, null);
            }
        }catch (Throwable throwable){
            throwable.printStackTrace();
            Trace.d("ad_ad_lm","cache_广告位:" + adPosition + "\n" + "当前线程：" + Thread.currentThread().getName() + "," + "异常信息：" + throwable.getMessage());
        }
    }

    /**
     * Returns false for the three advertiser ids listed, which makes fetchSplashAd skip the item.
     * Every other id is allowed.
     */
    private boolean suppurtFetchSplash(AdInfoBean.AdPosItem configBean) {
        int ad_tb_id = configBean.getAdvertiserId();
        if (ad_tb_id == 16384 || ad_tb_id == 128 || ad_tb_id == 8192) {
            return false;
        }
        return true;
    }

    /**
     * Per-request result contract for the fetch paths. In the priced path, a success releases the
     * group's latch and a failure counts it down by one.
     */
    public interface FetchAdResultCallback {

        void fetchAdSuccess(CachedAd cachedAd, AdInfoBean.AdPosItem cacheAdItem);

        /**
         * The item may be null on failure. The priced path then skips its trace but still counts
         * down.
         */
        void fetchAdFail(int errorCode, String errorMsg, @Nullable AdInfoBean.AdPosItem cacheAdItem);
    }

    /**
     * Signalled by preloadPriceAdByAdPosition when a group ends through a success or a stop
     * condition. cachePriceAd counts these signals to skip the remaining groups.
     */
    public interface BreakFetchListener {

        void onBreakFetch();
    }

    /**
     * Writes a trace line and the "ad_fetch_success" action log for the item that produced a
     * cached ad.
     */
    private void traceFetchSuccessLog(AdInfoBean.AdPosItem cPosBean, int adPosition) {
        Trace.d("ad_ad_lm","大奖广告缓存成功 adPos:" + cPosBean.getAdPos() + ",adCodeId:" + cPosBean.getAdnCodeId());
        adFetchSuccessEvent(cPosBean);
    }

    /**
     * A null item is skipped, because failure callbacks can deliver one; the video path marks that
     * parameter as nullable.
     */
    private void traceFetchFailLog(AdInfoBean.AdPosItem cPosBean, int errorCode, String errorMsg) {
        if (cPosBean == null) {
            return;
        }
        Trace.d("ad_ad_lm","大奖广告缓存失败 adPos:" + cPosBean.getAdPos() + ",adCodeId:" + cPosBean.getAdnCodeId() + "，queue大小：," + "errorMsg：" + errorMsg);
        adFetchFailEvent(errorCode, errorMsg, cPosBean);
    }
}
