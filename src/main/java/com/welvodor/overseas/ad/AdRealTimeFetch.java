/*
 * Fetches ads for one ad position on demand and hands back one winning ad. fetchNativeAd reads the
 * position's config and starts three tiers. Bidding and bottom items are fetched with no caller
 * callback, so their ads only land in per-position PriorityBlockingQueues. Price sub-levels are
 * fetched one after another on an executor thread, each blocking on a CountDownLatch until its
 * items answer, a break rule hits, or its request timeout passes. When a sub-level yields an ad,
 * the overall timeout fires, or no price level exists, pollCurrentAd compares the bidding and
 * price queue heads, falls back to the bottom queue, reports bidding wins and losses, and posts
 * one result on the main thread. All queues live on the singleton and are pruned by
 * checkAdQueueExpired before they are read.
 */
package com.welvodor.overseas.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodor.overseas.ActivityTracker;
import com.welvodor.overseas.ad.cache.CachedAd;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.cache.CachedVideoAd;
import com.welvodor.overseas.ad.callback.IDrawFeedAdCallback;
import com.welvodor.overseas.ad.callback.INativeAdCallback;
import com.welvodor.overseas.ad.callback.IVideoAdCallback;
import com.welvodor.overseas.ad.callback.SimpleVideoFetchCallback;
import com.welvodor.overseas.ad.log.LogInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.thread.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 实时拉取广告（非预拉取）
 */
public class AdRealTimeFetch {

    /**
     * Main-thread handler: it schedules the overall-timeout polls and posts every final result
     * from pollCurrentAd, so the caller's final outcome arrives on the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Bidding ads keyed by ad position id. Fetch success callbacks fill them and
     * getBiddingCacheAdByPosition reads them; each queue is created lazily by getBiddingQueue and
     * ordered by CachedAd's own ordering.
     */
    private final ConcurrentHashMap<Integer, PriorityBlockingQueue<CachedAd>> mBiddingAdQueueMap = new ConcurrentHashMap<>();

    //《广告位id ，，广告对象》
    private final ConcurrentHashMap<Integer, PriorityBlockingQueue<CachedAd>> mCacheAdQueueMap = new ConcurrentHashMap<>();

    /**
     * Returns the one shared instance; every queue map lives on it, so all fetches for a position
     * share the same cached ads.
     */
    public static AdRealTimeFetch getInstance() {
        return SInstanceHolder.sInstance;
    }


    //adPosition,垫底广告
    private final ConcurrentHashMap<Integer, PriorityBlockingQueue<CachedAd>> mCoverBottomAdQueue = new ConcurrentHashMap<>();


    /**
     * Stamps the local fetch start time on the item and logs ad_fetch; a null item is ignored.
     * fetchAdInner calls it after the fetch was dispatched.
     */
    private void adFetchEvent(AdInfoBean.AdPosItem adPosItem) {
        if (adPosItem == null) return;
        adPosItem.fetchStartTimeLocal = SystemClock.elapsedRealtime();
        LogInfoHelper.getInstance().adFetchActionLog(adPosItem, "ad_fetch", LogInfoHelper.getAdActionInCategory(adPosItem.getAdPos()), null, null);

    }

    /**
     * Logs a fetch failure. The first trace runs even for a null item, but the report is made only
     * for a non-null one, and a throw from the logger is caught so the SDK callback that called it
     * carries on.
     */
    private void adFetchFailEvent(int errorCode, String errorMsg, @Nullable AdInfoBean.AdPosItem adInfoAdPosItem) {
        Trace.d("ad_report_ad", "实时拉取广告失败 [adFetchFailEvent] 广告位：" + adInfoAdPosItem);
        if (adInfoAdPosItem == null) return;
        Trace.d("ad_report_ad", "实时拉取广告失败 [adFetchFailEvent] 广告位：" + adInfoAdPosItem.getAdPos() + " onAdFail errorCode:" + errorCode + ",errorMsg:" + errorMsg + ",adCodeId:" + adInfoAdPosItem.getAdnCodeId());
        try {
            LogInfoHelper.getInstance().adFetchActionLog(adInfoAdPosItem, "ad_fetch_fail", LogInfoHelper.getAdActionInCategory(adInfoAdPosItem.getAdPos()), "" + errorCode, errorMsg);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Success counterpart of adFetchFailEvent, reached through traceFetchSuccessLog; logger throws
     * are caught and printed.
     */
    private void adFetchSuccessEvent(AdInfoBean.AdPosItem adPosItem) {
        if (adPosItem == null) return;
        try {
            LogInfoHelper.getInstance().adFetchActionLog(adPosItem, "ad_fetch_success", LogInfoHelper.getAdActionInCategory(adPosItem.getAdPos()), null, null);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 清空countDownLatch的计数
     */
    private void clearSelfCountDown(CountDownLatch countDownLatch) {
        // Counting down to zero releases the await in fetchPriceAdByAdPosition at once, since
        // CountDownLatch has no reset; a null latch is ignored.
        if (countDownLatch == null) return;
        while (countDownLatch.getCount() > 0) {
            countDownLatch.countDown();
        }
    }

    /**
     * putIfAbsent keeps any queue already mapped and returns it. Callers only reach this after get
     * returned null for the position.
     */
    private PriorityBlockingQueue<CachedAd> createBiddingQueue(int adPosition) {
        PriorityBlockingQueue<CachedAd> queue = new PriorityBlockingQueue<>();
        PriorityBlockingQueue<CachedAd> existing = mBiddingAdQueueMap.putIfAbsent(adPosition, queue);
        // Two racing callers both get the one queue that is actually mapped, so an ad offered by
        // either one is not lost.
        return existing != null ? existing : queue;
    }

    /**
     * Same putIfAbsent pattern as createBiddingQueue, applied to the bottom-tier map; it returns
     * the mapped queue even when another thread created it first.
     */
    private PriorityBlockingQueue<CachedAd> createCoverBottomAdQueue(int adPosition) {
        PriorityBlockingQueue<CachedAd> result = new PriorityBlockingQueue<>();
        PriorityBlockingQueue<CachedAd> existing = mCoverBottomAdQueue.putIfAbsent(adPosition, result);
        return existing != null ? existing : result;
    }

    /**
     * Creates the price-tier queue in mCacheAdQueueMap with the same putIfAbsent pattern,
     * returning whichever queue ended up mapped.
     */
    private PriorityBlockingQueue<CachedAd> createPriceQueue(int adPosition) {
        PriorityBlockingQueue<CachedAd> result = new PriorityBlockingQueue<>();
        PriorityBlockingQueue<CachedAd> existing = mCacheAdQueueMap.putIfAbsent(adPosition, result);
        return existing != null ? existing : result;
    }

    /**
     * 按广告类型拉取单个代码位
     */
    private void fetchAdInner(int adPosition, @NonNull AdInfoBean.AdPosItem adPosItem, FetchAdResultCallback resultCallback) {
        // Dispatches one code slot by its ad type, then logs the fetch start. The event is logged
        // even when the chosen fetch method returned early for lack of a live activity; in that
        // case no callback ever reaches resultCallback.
        int style = adPosItem.getAdType();
        Trace.d("ad_ad_lm", "[fetchAdInner] adType: " + style);
        // Types 6 and 5 take the video path and 4 the interstitial/full-screen path. Every other
        // value, including unknown ones, goes to the draw-feed path.
        if (style == 6 || style == 5) {
            //视频
            fetchVideoAd(adPosItem, adPosition, resultCallback);
        } else if (style == 4) {
            //插屏全屏
            fetchInterstitialFullAd(adPosItem, adPosition, resultCallback);
        } else {
            //信息流
            fetchDrawAd(adPosItem, adPosition, resultCallback);
        }
        adFetchEvent(adPosItem);
    }


    /**
     * Fetches every bidding item with no result callback, so their ads only become visible through
     * the bidding queue that pollCurrentAd reads later.
     */
    private void fetchBiddingAd(AdInfoBean.BiddingLevel biddingLevel, int adPosition) {
        Trace.d("ad_ad_lm", "广告位:" + adPosition + "\n开始进行bidding组的拉取" + "\n当前线程：" + Thread.currentThread().getName());
        // getAds is used without a null check; an empty list only logs and fetches nothing.
        if (biddingLevel.getAds().isEmpty()) {
            Trace.d("ad_ad_lm", "广告位:" + adPosition + "，bidding组该广告位已配置广告，数据列表为null，需要自查");
            return;
        }
        //拉取之前先清理缓存中已经过期的广告
        checkAdQueueExpired(getBiddingQueue(adPosition));
        fetchBiddingAdByAdPosition(biddingLevel, adPosition);
    }

    private void fetchBiddingAdByAdPosition(AdInfoBean.BiddingLevel biddingLevel, int adPosition) {
        List<AdInfoBean.AdPosItem> adPosItems = biddingLevel.getAds();
        if (adPosItems.isEmpty()) return;
        for (AdInfoBean.AdPosItem adPosItem : adPosItems) {
            fetchAdInner(adPosition, adPosItem, null);
        }
    }


    /**
     * @param bottomAdPosItemLevel 兜底组配置
     * @param adPosition           广告位id
     */
    private void fetchBottomAd(AdInfoBean.BottomLevel bottomAdPosItemLevel, int adPosition) {
        // Pruning first means an expired bottom ad no longer blocks a fresh fetch; if the queue is
        // still non-empty after pruning, the whole bottom tier is skipped.
        PriorityBlockingQueue<CachedAd> coverAdQueue = getCoverBottomAdQueue(adPosition);
        checkAdQueueExpired(coverAdQueue);
        if (!coverAdQueue.isEmpty()) {
            //说明已经存在了广告，且广告未过期
            Trace.d("ad_ad_lm", "广告位:" + adPosition + "，此时兜底广告已存在缓存好的广告，且未过期，不进行缓存 ,adPosition:" + adPosition);
            return;
        }
        Trace.d("ad_ad_lm", "广告位:" + adPosition + "\n开始进行兜底组的拉取" + bottomAdPosItemLevel.toString() + "\n当前线程：" + Thread.currentThread().getName());
        fetchCoverBottomAdByAdPosition(bottomAdPosItemLevel, adPosition);
    }

    /**
     * Fetches each bottom item with no callback; the fetch methods route the results to the bottom
     * queue through isBottomAdPosItem. A throw while iterating is printed and stops the remaining
     * items.
     */
    private void fetchCoverBottomAdByAdPosition(AdInfoBean.BottomLevel bottomAdPosItemLevel, int adPosition) {
        try {
            List<AdInfoBean.AdPosItem> bottomAdPosItems = bottomAdPosItemLevel.getAds();
            if (bottomAdPosItems.isEmpty()) return;
            for (AdInfoBean.AdPosItem adPosItem : bottomAdPosItems) {
                fetchAdInner(adPosition, adPosItem, null);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 拉取feed信息流广告
     *
     * @param adPosItem      广告代码位元数据
     * @param adPosition     广告位id
     * @param resultCallback 广告代码位拉取回调
     */
    private void fetchDrawAd(AdInfoBean.AdPosItem adPosItem, int adPosition, FetchAdResultCallback resultCallback) {
        // The SDK calls need an Activity, so the top of ActivityTracker's stack is used. If there
        // is none, or it is destroyed or finishing, the fetch is skipped with no callback, and a
        // price-level latch waiting on it only ends at its timeout.
        Activity contextHolder = null;
        if (!ActivityTracker.getActivityStack().empty()) {
            contextHolder = ActivityTracker.getActivityStack().peek();
        }
        if (contextHolder == null || contextHolder.isDestroyed() || contextHolder.isFinishing()) {
            return;
        }
        final Activity contextHolder1 = contextHolder;
        // Each success goes to one queue by the item's tier: bottom items to the bottom queue,
        // bidding items to the bidding queue, and anything else to the price queue.
        AdWrapper.getInstance().attachDrawFeedAd(contextHolder1, adPosItem, new IDrawFeedAdCallback() {
            @Override
            public void onFetchSuccMore(List<CachedNativeAd> cachedNativeAds) {
                // The multi-ad path queues every ad but never calls resultCallback, so a
                // price-level latch is not counted down by it. A null list returns without
                // logging.
                if (cachedNativeAds == null) return;
                for (CachedNativeAd item : cachedNativeAds) {
                    if (adPosItem.isBottomAdPosItem()) {
                        Trace.d("ad_ad_lm", "【AdRealTimeFetch】[fetchDrawAd]-[onFetchSuccess] [底价广告]");
                        PriorityBlockingQueue<CachedAd> adQueue = getCoverBottomAdQueue(adPosition);
                        adQueue.offer(item);
                    } else if (adPosItem.isBiddingAdPosItem()) {
                        Trace.d("ad_ad_lm", "【AdRealTimeFetch】 [fetchDrawAd]-[onFetchSuccess] [bidding广告] " + adPosItem.getAdnCodeId() + ",广告位adPosition:" + adPosItem.getAdPos() + ",价格：" + adPosItem.getPrice());
                        PriorityBlockingQueue<CachedAd> adQueue = getBiddingQueue(adPosition);
                        adQueue.offer(item);
                    } else {
                        Trace.d("ad_ad_lm", "【AdRealTimeFetch】 [fetchDrawAd]-[onFetchSuccess] [非底价广告 串行，串并行]");
                        PriorityBlockingQueue<CachedAd> adQueue = getPriceQueue(adPosition);
                        adQueue.offer(item);
                    }
                }
                // Logged once per batch, not once per ad.
                traceFetchSuccessLog(adPosItem, adPosition);
            }

            @Override
            public void onFetchSucc(CachedNativeAd cachedAd) {
                if (adPosItem.isBottomAdPosItem()) {
                    Trace.d("ad_ad_lm", "【AdRealTimeFetch】[fetchDrawAd]-[onFetchSuccess] [底价广告]");
                    PriorityBlockingQueue<CachedAd> adQueue = getCoverBottomAdQueue(adPosition);
                    adQueue.offer(cachedAd);
                } else if (adPosItem.isBiddingAdPosItem()) {
                    Trace.d("ad_ad_lm", "【AdRealTimeFetch】 [fetchDrawAd]-[onFetchSuccess] [bidding广告] " + adPosItem.getAdnCodeId() + ",广告位adPosition:" + adPosItem.getAdPos() + ",价格：" + adPosItem.getPrice());
                    PriorityBlockingQueue<CachedAd> adQueue = getBiddingQueue(adPosition);
                    adQueue.offer(cachedAd);
                } else {
                    Trace.d("ad_ad_lm", "【AdRealTimeFetch】 [fetchDrawAd]-[onFetchSuccess] [非底价广告 串行，串并行]");
                    PriorityBlockingQueue<CachedAd> adQueue = getPriceQueue(adPosition);
                    adQueue.offer(cachedAd);
                    // Only price-tier successes reach resultCallback. Bottom and bidding ads are
                    // just cached, which matches the null callbacks passed by fetchBiddingAd and
                    // fetchBottomAd.
                    if (resultCallback != null) {
                        resultCallback.fetchAdSuccess(cachedAd, adPosItem);
                    }
                }
                traceFetchSuccessLog(adPosItem, adPosition);
            }

            @Override
            public void onFetchFail(int errorCode, String errorMsg) {
                // Failures are forwarded for every tier when a callback exists, which lets
                // fetchPriceAdByAdPosition count its latch down.
                if (resultCallback != null) {
                    resultCallback.fetchAdFail(errorCode, errorMsg, adPosItem);
                }
                traceFetchFailLog(adPosItem, errorCode, errorMsg);
            }
        });
    }

    /**
     * 拉取 插屏全屏 广告
     *
     * @param adPosItem      广告代码位元数据
     * @param adPosition     广告位id
     * @param resultCallback 广告代码位拉取回调
     */
    private void fetchInterstitialFullAd(AdInfoBean.AdPosItem adPosItem, int adPosition, FetchAdResultCallback resultCallback) {
        // Same Activity lookup and silent skip as fetchDrawAd.
        Activity contextHolder = null;
        if (!ActivityTracker.getActivityStack().empty()) {
            contextHolder = ActivityTracker.getActivityStack().peek();
        }
        if (contextHolder == null || contextHolder.isDestroyed() || contextHolder.isFinishing()) {
            return;
        }

        INativeAdCallback nativeAdCallback = new INativeAdCallback() {
            @Override
            public void onFetchSucc(CachedNativeAd cachedAd) {
                if (adPosItem.isBottomAdPosItem()) {
                    PriorityBlockingQueue<CachedAd> adQueue = getCoverBottomAdQueue(adPosition);
                    adQueue.offer(cachedAd);
                } else if (adPosItem.isBiddingAdPosItem()) {
                    PriorityBlockingQueue<CachedAd> adQueue = getBiddingQueue(adPosition);
                    adQueue.offer(cachedAd);
                } else {
                    PriorityBlockingQueue<CachedAd> adQueue = getPriceQueue(adPosition);
                    adQueue.offer(cachedAd);
                    if (resultCallback != null) {
                        resultCallback.fetchAdSuccess(cachedAd, adPosItem);
                    }
                }
                // The success log uses the ad's own adPosItem rather than the item that was
                // requested.
                traceFetchSuccessLog(cachedAd.adPosItem, adPosition);
            }

            // The failure parameter shadows the outer adPosItem, so the callback and the log get
            // whatever item the wrapper reports, which may be null.
            @Override
            public void onFetchFail(int errorCode, String errorMsg, @Nullable AdInfoBean.AdPosItem adPosItem) {
                if (resultCallback != null) {
                    resultCallback.fetchAdFail(errorCode, errorMsg, adPosItem);
                }
                traceFetchFailLog(adPosItem, errorCode, errorMsg);
            }
        };
        AdWrapper.getInstance().fetchInterstitialFullAd(contextHolder, adPosItem, nativeAdCallback);
    }

    /**
     * Runs the price tier off the caller's thread. Sub-levels are tried in order, each blocking
     * the executor thread for up to its request timeout. The overall timeout is armed on the main
     * handler, so a poll still happens if every sub-level stalls.
     */
    private void fetchPriceAd(
            @NonNull final AdInfoBean.AdInfoWrapper adInfoWrapper,
            @NonNull AdInfoBean.PriceLevel priceLevel, int adPosition, FetchAdResultCallback callback) {
        ThreadPoolUtils.getInstance().getAdRealTimeFetchExecuter().execute(() -> {
            //线程变量 Status
            ThreadLocal<FetchStatus> statusThreadLocal = new ThreadLocal<>();
            // The ThreadLocal is a local created per task, so it only carries this run's
            // FetchStatus. That same object is shared by the timeout runnable, the loop and
            // onSubLevelFetched.
            statusThreadLocal.set(new FetchStatus(false, false));
            // getSubLevels is used without a null check.
            @NonNull List<AdInfoBean.SubPriceLevel> subPriceLevels = priceLevel.getSubLevels();
            // An empty price level only schedules a poll of the cached tiers at the overall
            // deadline and returns.
            if (subPriceLevels.isEmpty()) {
                // The status is already marked timed out here, so this poll simply returns
                // whatever the three queues hold at the deadline.
                mHandler.postDelayed(() -> pollCurrentAd(adPosition, new FetchStatus(true, false), callback), adInfoWrapper.getTotalRequestTimeout());
                return;
            }
            // Pruned once before the loop, so the break checks in fetchPriceAdByAdPosition compare
            // only against live ads.
            checkAdQueueExpired(getPriceQueue(adPosition));
            //统计已拉取到广告的有价组数量
            AtomicLong threadReturnNum = new AtomicLong(0);
            final FetchStatus status = statusThreadLocal.get();
            // Overall deadline: it marks the status timed out, so that a later sub-level success
            // polls at once in onSubLevelFetched, then polls now. If an earlier poll already
            // delivered an ad, pollCurrentAd ignores this one.
            Runnable timeOut = () -> {
                Trace.d("ad_ad_lm", "广告位:" + adPosition + "，当前实时拉取广告位已经超时");
                if (status != null) {
                    status.setFetchTimeout(true);
                }
                pollCurrentAd(adPosition, status, callback);
            };
            // Armed before the loop starts. It is removed only when the loop stops early because a
            // sub-level delivered; otherwise it fires even after the loop has finished.
            mHandler.postDelayed(timeOut, adInfoWrapper.getTotalRequestTimeout());
            Trace.d("ad_ad_lm", "广告位:" + adPosition + "，开始分别进行有价组的拉取" + "\n有价组数量" + subPriceLevels.size() + "\n当前线程：" + Thread.currentThread().getName());
            for (@Nullable AdInfoBean.SubPriceLevel subPriceLevel : subPriceLevels) {
                if (subPriceLevel == null) continue;
                // onSubLevelFetched raises threadReturnNum, and the check runs at the start of the
                // next iteration. Example: with sub-levels A, B and C, if A yields an ad, B's
                // iteration sees 1, polls, cancels the timeout and skips B and C.
                if (threadReturnNum.get() != 0) {
                    Trace.d("ad_ad_lm", "广告位:" + adPosition + "，有价组已成功拉取到广告，暂停其他有价组的拉取 开始从兜底、bidding、有价队列中获取相关广告");
                    pollCurrentAd(adPosition, status, callback);
                    //停止接下来的拉取,需要取消延迟执行
                    mHandler.removeCallbacks(timeOut);
                    break;
                }
                // The start time feeds the elapsed-time trace in onSubLevelFetched.
                long startTime = SystemClock.elapsedRealtime();
                //某组广告开始请求
                Trace.d("ad_ad_lm", "广告位:" + adPosition + "\n开始进行有价广告缓存" + "\n广告位信息:" + adPosition + "\n广告组信息：" + subPriceLevel);
                // The listener captures this iteration's sub-level and start time; the level it
                // receives is the one passed to onBreakFetch.
                BreakFetchListener fetchListener = fetchedLevel -> onSubLevelFetched(threadReturnNum, adPosition, subPriceLevel, startTime, status, callback, fetchedLevel);
                // Blocks until this sub-level's latch reaches zero or its request timeout passes.
                fetchPriceAdByAdPosition(subPriceLevel, adPosition, fetchListener);
            }
        });
    }

    //执行某个有价组处理到广告位部分
    private void fetchPriceAdByAdPosition(final AdInfoBean.SubPriceLevel subPriceLevel, int adPosition, BreakFetchListener breakFetchListener) {
        // The latch starts at the item count. Each item counts it down once on failure, when
        // switched off, or on success depending on showPriority. Example with showPriority 2 and
        // three items: fail, success, success reaches zero on a success and calls onBreakFetch,
        // while success, success, fail reaches zero on the failure and does not.
        final List<AdInfoBean.AdPosItem> adPosItems = subPriceLevel.getAds();
        // An empty list returns before any wait, so the sub-level costs no time and reports
        // nothing.
        if (adPosItems.isEmpty()) return;
        //countDownLatch 配合subPriceLevel.getRequestTimeout() 超时时间完成某个子任务的处理，如果有成功的直接执行，
        // 如果都失败，等到超时时间或者都失败时进行下一个组的调用
        int adPosItemSize = adPosItems.size();
        CountDownLatch countDownLatch = new CountDownLatch(adPosItemSize);
        for (int i = 0; i < adPosItemSize; i++) {
            final AdInfoBean.AdPosItem adPosItem = adPosItems.get(i);
            // The queues are re-read for each item, so ads that arrived from earlier items or from
            // other tiers count in the break checks below.
            PriorityBlockingQueue<CachedAd> priceQueue = getPriceQueue(adPosition);
            PriorityBlockingQueue<CachedAd> biddingQueue = getBiddingQueue(adPosition);
            // A flag of 0 marks a switched-off code slot. It is logged and counted down without a
            // fetch, so the latch can still reach zero.
            if (adPosItem.getAdCodeFlag() == 0) {
                //当前广告位配置如果关闭状态，则不在进行拉取
                LogInfoHelper.getInstance().adStopFetchLog(adPosItem, "ad_fetch_stop");
                //为了避免卡住，需要对倒计数  -1
                countDownLatch.countDown();
                continue;
            }
            // If the bidding head's ECPM already matches or beats this item's configured price,
            // this and every later item of the group is skipped: the latch is drained and the
            // group is reported as fetched. Example: a head ECPM of 8.0 against a price of 5.0
            // stops here, while a price of 9.0 goes on.
            if (!biddingQueue.isEmpty()) {
                CachedAd head = biddingQueue.peek();
                if (head != null && head.getECPM() >= adPosItem.getPrice()) {
                    //broken
                    clearSelfCountDown(countDownLatch);
                    if (breakFetchListener != null) {
                        breakFetchListener.onBreakFetch(subPriceLevel);
                    }
                    break;
                }
            }

            // Same break rule against the price-queue head, but compared by configured price
            // rather than ECPM.
            if (!priceQueue.isEmpty()) {
                CachedAd head = priceQueue.peek();
                if (head != null && head.adPosItem.getPrice() >= adPosItem.getPrice()) {
                    //broken
                    clearSelfCountDown(countDownLatch);
                    if (breakFetchListener != null) {
                        breakFetchListener.onBreakFetch(subPriceLevel);
                    }
                    break;
                }
            }

            // These callbacks may arrive on another thread while this thread waits at the latch.
            fetchAdInner(adPosition, adPosItem, new FetchAdResultCallback() {
                @Override
                public void fetchAdSuccess(CachedAd cachedAd, @Nullable AdInfoBean.AdPosItem adPosItem) {
                    // showPriority 1 ends the group's wait on the first success, and 2 counts this
                    // item down once. Any other value leaves the latch untouched, so the group
                    // then waits for failures or the timeout.
                    int showPriority = subPriceLevel.getShowPriority();
                    Trace.d("ad_ad_lm", "【AdRealTimeFetch】" + "showPriority " + showPriority + " , " + "广告位" + adPosItem.getAdPos() + ",代码位：" + adPosItem.getAdnCodeId() + ",配置价格：" + adPosItem.getPrice());
                    if (showPriority == 1) {
                        //优先级为1时拉取成功即结束当前组的等待
                        clearSelfCountDown(countDownLatch);
                    } else if (showPriority == 2) {
                        //直接将当前计数-1即可
                        countDownLatch.countDown();
                    }

                    Trace.d("ad_ad_lm", "广告位:" + adPosition + "，当前组拉取广告成功 " + "广告位：" + adPosItem.getAdPos() + ",代码位：" + adPosItem.getAdnCodeId() + ",配置价格：" + adPosItem.getPrice());

                    // A zero count here means a success finished the group, and that marks the
                    // sub-level as fetched. A success that arrives when the count is already zero
                    // calls the listener again.
                    if (countDownLatch.getCount() <= 0) {
                        if (breakFetchListener != null) {
                            breakFetchListener.onBreakFetch(subPriceLevel);
                        }
                    }
                }

                @Override
                public void fetchAdFail(int errorCode, String errorMsg, @Nullable AdInfoBean.AdPosItem adPosItem) {
                    Trace.d("ad_ad_lm", "=======广告位:" + adPosition + "，当前组拉取广告失败 " + "广告位：" + adPosItem.getAdPos() + ",代码位：" + adPosItem.getAdnCodeId() + ",配置价格：" + adPosItem.getPrice());
                    // Each failure counts down once, so a group whose items all fail ends its wait
                    // early instead of at the timeout.
                    countDownLatch.countDown();
                }
            });
        }
        // This wait is what makes sub-levels sequential. A break or a full count returns at once,
        // and an interrupt is printed and treated like a finished wait.
        try {
            countDownLatch.await(subPriceLevel.getRequestTimeout(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拉取全屏视频
     *
     * @param adPosItem          广告代码位元数据
     * @param adPosition         广告位id
     * @param fetchAdResultCallback 广告代码位拉取回调
     */
    private void fetchVideoAd(AdInfoBean.AdPosItem adPosItem, int adPosition, FetchAdResultCallback fetchAdResultCallback) {
        // Same Activity lookup and silent skip as the other fetch paths.
        Activity contextHolder = null;
        if (!ActivityTracker.getActivityStack().empty()) {
            contextHolder = ActivityTracker.getActivityStack().peek();
        }
        if (contextHolder == null || contextHolder.isDestroyed() || contextHolder.isFinishing()) {
            return;
        }

        SimpleVideoFetchCallback video = new SimpleVideoFetchCallback() {
            @Override
            public void onFetchSuccess(CachedVideoAd ad) {
                // Routing matches fetchDrawAd; only price-tier successes reach the callback.
                if (adPosItem.isBottomAdPosItem()) {
                    Trace.d("ad_ad_lm", "【AdRealTimeFetch】 [onFetchSuccess] [底价广告]");
                    getCoverBottomAdQueue(adPosition).offer(ad);
                    Trace.d("ad_ad_lm", "串并行 拉取到兜底广告：" + adPosItem.getAdnCodeId() + ",广告位adPosition:" + adPosItem.getAdPos() + ",价格：" + adPosItem.getPrice());
                } else if (adPosItem.isBiddingAdPosItem()) {
                    Trace.d("ad_ad_lm", "【AdRealTimeFetch】 [onFetchSuccess] [bidding广告] " + adPosItem.getAdnCodeId() + ",广告位adPosition:" + adPosItem.getAdPos() + ",价格：" + adPosItem.getPrice());
                    getBiddingQueue(adPosition).offer(ad);
                } else {
                    Trace.d("ad_ad_lm", "【AdRealTimeFetch】 [onFetchSuccess] [非底价广告 串行，串并行]");
                    Trace.d("ad_ad_lm", "串并行 拉取价格广告：" + adPosItem.getAdnCodeId() + ",广告位adPosition：" + adPosItem.getAdPos() + ",价格：" + adPosItem.getPrice());
                    getPriceQueue(adPosition).offer(ad);
                    if (fetchAdResultCallback != null) {
                        fetchAdResultCallback.fetchAdSuccess(ad, adPosItem);
                    }
                }
                traceFetchSuccessLog(adPosItem, adPosition);
            }

            // Uses the item the wrapper passes back, which may be null; traceFetchFailLog copies
            // with null.
            @Override
            public void onFailed(@NonNull int errorCode, @NonNull String errorMsg, @Nullable AdInfoBean.AdPosItem drAdPosItem) {
                if (fetchAdResultCallback != null) {
                    fetchAdResultCallback.fetchAdFail(errorCode, errorMsg, drAdPosItem);
                }
                traceFetchFailLog(drAdPosItem, errorCode, errorMsg);
            }
        };
        AdWrapper.getInstance().attachVideoAd(contextHolder, adPosItem, false, video);
    }


    /**
     * Prunes the bidding queue and removes its head. Any exception yields null, which the caller
     * treats as an empty tier.
     */
    @Nullable
    private CachedAd getBiddingCacheAdByPosition(int adPosition) {
        try {
            PriorityBlockingQueue<CachedAd> biddingQueue = getBiddingQueue(adPosition);
            checkAdQueueExpired(biddingQueue);
            if (biddingQueue.isEmpty()) {
                return null;
            }
            return biddingQueue.poll();
        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Lazy lookup used by every reader and writer of the bidding tier; it never returns null.
     */
    private PriorityBlockingQueue<CachedAd> getBiddingQueue(int adPosition) {
        PriorityBlockingQueue<CachedAd> queue = mBiddingAdQueueMap.get(adPosition);
        if (queue == null) {
            queue = createBiddingQueue(adPosition);
        }
        return queue;
    }

    //从兜底队列中取出广告
    @Nullable
    private CachedAd getBottomCacheAdByPosition(int adPosition) {
        // Bottom-tier counterpart of getBiddingCacheAdByPosition; it is only called when both
        // other tiers came back empty.
        try {
            PriorityBlockingQueue<CachedAd> coverAdQueue = getCoverBottomAdQueue(adPosition);
            checkAdQueueExpired(coverAdQueue);
            if (coverAdQueue.isEmpty()) {
                return null;
            }
            return coverAdQueue.poll();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Never returns null; the bottom queue is created on first use.
     */
    private PriorityBlockingQueue<CachedAd> getCoverBottomAdQueue(int adPosition) {
        PriorityBlockingQueue<CachedAd> queue = mCoverBottomAdQueue.get(adPosition);
        if (queue == null) {
            queue = createCoverBottomAdQueue(adPosition);
        }
        return queue;
    }

    /**
     * Removes the heads of the bidding and price queues, then decides. With both empty it returns
     * the bottom head or null; a lone bidding or price ad wins. With both present, the bidding
     * ECPM must strictly exceed the price ad's configured price. Example: ECPM 12 against price 10
     * returns the bidding ad with second price 10, while 10 against 10 returns the price ad.
     */
    @Nullable
    private CachedAd getHighECPMAdByPosition(int adPosition) {
        Trace.d("ad_ad_lm", "[getHighECPMAdByPosition] 广告位:" + adPosition + "，开始从队列中 取广告" + Thread.currentThread().getName());
        Trace.d("ad_ad_lm", "[getHighECPMAdByPosition] 广告位:" + adPosition + "，开始从队列中 取广告" + " 有价组数量：" + getPriceQueue(adPosition).size() + ",bidding组数量：" + getBiddingQueue(adPosition).size());
        CachedAd biddingAd = getBiddingCacheAdByPosition(adPosition);
        CachedAd priceAd = getPriceCacheAdByPosition(adPosition);
        // The bottom queue is only touched when both tiers are empty, so a bottom ad stays cached
        // whenever a bidding or price ad exists.
        if (biddingAd == null && priceAd == null) {
            CachedAd bottomAd = getBottomCacheAdByPosition(adPosition);
            if (bottomAd != null) {
                Trace.d("ad_ad_lm", "广告位:" + adPosition + "，有价广告和bidding广告都是空，返回兜底广告" + " 代码位：" + bottomAd.adPosItem.getAdnCodeId() + ",价格：" + bottomAd.adPosItem.getPrice() + ",ecpm:" + bottomAd.getECPM());
                return bottomAd;
            }
        }
        // Each branch below that returns the bidding ad reports its win and clears the rest of the
        // bidding queue as losers.
        if (biddingAd != null) {
            //bidding 不为空
            if (priceAd == null) {
                // With no price competitor, the second price reported is one below the ad's own
                // ECPM; for example, an ECPM of 7 reports 6.
                Trace.d("ad_ad_lm", "广告位:" + adPosition + "，Bidding 层不为空，有价层为空，返回bidding广告" + " 代码位：" + biddingAd.adPosItem.getAdnCodeId() + ",价格：" + biddingAd.adPosItem.getPrice() + ",ecpm:" + biddingAd.getECPM());
                //通知Bidding 竞价成功.
                biddingAd.reportBiddingWinResult(biddingAd.getECPM(), biddingAd.getECPM() - 1);
                //通知其他的bidding 竞价失败.
                reportAllOtherBiddingAdLoss(getBiddingQueue(adPosition), biddingAd.getECPM());
                return biddingAd;
            }
            if (biddingAd.getECPM() > priceAd.adPosItem.getPrice()) {
                Trace.d("ad_ad_lm", "广告位:" + adPosition + "，Bidding 层、有价层均有广告，bidding价格大于有价，返回bidding广告" + " 代码位：" + biddingAd.adPosItem.getAdnCodeId() + ",价格：" + biddingAd.adPosItem.getPrice() + ",ecpm:" + biddingAd.getECPM());
                //bidding竞价成功，有价广告放回队列
                biddingAd.reportBiddingWinResult(biddingAd.getECPM(), priceAd.adPosItem.getPrice());
                // The losing price ad was already polled, so it is put back to stay available for
                // a later request.
                getPriceQueue(adPosition).offer(priceAd);
                //通知其他bidding方，竞价失败
                reportAllOtherBiddingAdLoss(getBiddingQueue(adPosition), biddingAd.getECPM());
                return biddingAd;
            } else {
                // The price ad wins on a tie or a higher configured price. The polled bidding ad
                // is not re-queued in either sub-branch.
                Trace.d("ad_ad_lm", "广告位:" + adPosition + "，Bidding 层、有价层均有广告，bidding价格小于有价，返回有价广告" + " 代码位：" + priceAd.adPosItem.getAdnCodeId() + ",价格：" + priceAd.adPosItem.getPrice() + ",ecpm:" + priceAd.getECPM());
                //两家是同一家
                if (biddingAd.getAdvertiserId() == priceAd.getAdvertiserId()) {
                    //有价价格高于bidding，bidding应该回收竞价失败.需要把他和有价价格一样的数据，埋点上报.
                    biddingAd.reportBiddingLossResult(priceAd.getECPM(), 1, 1);
                } else {
                    //通知所有的bidding竞价，竞价失败.
                    biddingAd.reportBiddingLossResult(priceAd.adPosItem.getPrice(), 1, 2);
                    // Only the different-advertiser case clears the remaining bidding queue; with
                    // the same advertiser, the other bidding ads stay cached.
                    reportAllOtherBiddingAdLoss(getBiddingQueue(adPosition), priceAd.adPosItem.getPrice());
                }
                return priceAd;
            }
        }

        // Reached with a lone price ad, or with null when every tier, bottom included, was empty.
        if (priceAd != null) {
            Trace.d("ad_ad_lm", "广告位:" + adPosition + "，Bidding层为null、有价层不为null，返回有价广告" + " 代码位：" + priceAd.adPosItem.getAdnCodeId() + ",价格：" + priceAd.adPosItem.getPrice() + ",ecpm:" + priceAd.getECPM());
        }
        return priceAd;
    }

    /**
     * Same poll-after-prune pattern for the price tier; exceptions become null.
     */
    private CachedAd getPriceCacheAdByPosition(final int adPosition) {
        try {
            PriorityBlockingQueue<CachedAd> priceQueue = getPriceQueue(adPosition);
            checkAdQueueExpired(priceQueue);
            if (priceQueue.isEmpty()) {
                return null;
            }
            return priceQueue.poll();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Never returns null; mCacheAdQueueMap holds the price tier.
     */
    private PriorityBlockingQueue<CachedAd> getPriceQueue(int adPosition) {
        PriorityBlockingQueue<CachedAd> queue = mCacheAdQueueMap.get(adPosition);
        if (queue == null) {
            queue = createPriceQueue(adPosition);
        }
        return queue;
    }


    /**
     * @param adPosition     当前获取哪个广告位
     * @param status         本次拉取的超时与取出状态
     * @param resultCallback 返回 当前广告位的广告拉取结果
     */
    private synchronized void pollCurrentAd(int adPosition, FetchStatus status,
                               FetchAdResultCallback resultCallback) {
        // Synchronized, so triggers from the timeout runnable, the executor loop and SDK callbacks
        // check and set hasPollAd one at a time. A null status posts the no-ad failure without
        // looking at the queues.
        if (status == null) {
            mHandler.post(() -> resultCallback.fetchAdFail(10219, "所有层级以及代码位都进行请求，且没有返回广告", null));
            return;
        }
        // At most one delivered ad per status: once a success is posted, later triggers for the
        // same fetch return silently.
        if (status.isHasPollAd()) {
            return;
        }
        Trace.d("ad_ad_lm", "[pollCurrentAd] " + "广告位:" + adPosition + "，本次拉取已经取出过广告，不在进行获取：" + Thread.currentThread().getName());
        Trace.d("ad_ad_lm", "[pollCurrentAd] " + "广告位:" + adPosition + "，开始取最高价格广告 当前线程：" + Thread.currentThread().getName());
        CachedAd result = getHighECPMAdByPosition(adPosition);
        // A miss posts a failure but leaves hasPollAd false. A later trigger with the same status,
        // such as a post-timeout success in onSubLevelFetched, can therefore still post a success
        // after that failure.
        if (result == null) {
            Trace.d("ad_ad_lm", "[pollCurrentAd] " + "广告位:" + adPosition + "，有价、bidding、兜底缓存池都没有广告,拉取失败");
            mHandler.post(() -> resultCallback.fetchAdFail(10219, "所有层级以及代码位都进行请求，且没有返回广告", null));
            return;
        } else {
            status.setHasPollAd(true);
            Trace.d("ad_ad_lm", "[pollCurrentAd] " + "广告位:" + adPosition + "，已从有价、bidding、兜底缓存池选出最高价格广告");
            // Both outcomes here go through mHandler, so the caller receives them on the main
            // thread.
            mHandler.post(() -> resultCallback.fetchAdSuccess(result, result.adPosItem));
        }
    }


    /**
     * 广告过期之后需要从队列中移除
     */
    public void checkAdQueueExpired(PriorityBlockingQueue<CachedAd> blockingQueue) {
        // Public, so other code can prune a queue too. A null or empty queue is left alone, and
        // any throw is printed. Ads offered by other threads during the pass are kept, because
        // they were not drained.
        try {
            if (blockingQueue != null && !blockingQueue.isEmpty()) {
                // The queue is drained, and only valid entries are offered back, so
                // the queue order is rebuilt from the survivors.
                List<CachedAd> drained = new ArrayList<>();
                blockingQueue.drainTo(drained);
                int size = drained.size();
                CachedAd[] cachedAds = drained.toArray(new CachedAd[size]);
                for (int i = 0; i < size; i++) {
                    final CachedAd item = cachedAds[i];
                    // Null entries, and entries without an adPosItem, are dropped rather than
                    // re-offered.
                    if (item == null) {
                        continue;
                    }
                    final AdInfoBean.AdPosItem adPosItem = item.adPosItem;
                    if (adPosItem == null) continue;
                    // A bidding ad whose ECPM fell below its configured price is reported as a
                    // loss at its own ECPM and dropped. Example: ECPM 3 against price 5 is
                    // dropped, while equal values stay.
                    if (adPosItem.isBiddingAdPosItem()) {
                        double price = adPosItem.getPrice();
                        final double ECPM = item.getECPM();
                        if (ECPM < price) {
                            //ecpm低于配置价格则比价失败
                            item.reportBiddingLossResult(item.getECPM(), 1, 2);
                            continue;
                        }
                    }
                    // adAvailable decides validity; invalid ads are logged as ad_expired and
                    // dropped.
                    if (item.adAvailable()) {//缓存有效性判断
                        blockingQueue.offer(item);
                    } else {
                        LogInfoHelper.getInstance().adExpiredLog("ad_expired", item);
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 实时拉取广告位的广告：bidding组、有价组、兜底组
     */
    public void fetchNativeAd(int adPosition, FetchAdResultCallback resultCallback) {
        // Missing config fails at once on the caller's thread, unlike pollCurrentAd's results,
        // which arrive through the main handler.
        AdInfoBean.AdInfoWrapper adInfoWrapper = BKAdDataManager.getInstance().getAdInfoWrapper(adPosition);
        if (adInfoWrapper == null) {
            resultCallback.fetchAdFail(-1, "广告位:" + adPosition + "元数据不存在", null);
            return;
        }
        AdInfoBean.AdConfigLevel adPosItems = adInfoWrapper.getLevels();
        if (adPosItems == null) {
            resultCallback.fetchAdFail(-1, "广告位:" + adPosition + "未配置广告数据", null);
            return;
        }

        // Bidding fetches start first and run alongside the price tier; they only fill the bidding
        // queue.
        AdInfoBean.BiddingLevel biddingLevel = adPosItems.getBiddingLevel();
        if (biddingLevel != null) {
            fetchBiddingAd(biddingLevel, adPosition);
        }

        // Without a price level nothing waits on sub-levels. The single poll happens at the
        // overall timeout, with the status already marked timed out.
        AdInfoBean.PriceLevel priceLevel = adPosItems.getPriceLevel();
        if (priceLevel != null) {
            fetchPriceAd(adInfoWrapper, priceLevel, adPosition, resultCallback);
        } else {
            mHandler.postDelayed(() -> pollCurrentAd(adPosition, new FetchStatus(true, false), resultCallback), adInfoWrapper.getTotalRequestTimeout());
        }

        // 兜底，最后进行拉取
        AdInfoBean.BottomLevel bottomAdLevel = adPosItems.getBottomLevel();
        // Bottom fetches start right after the price task is handed to the executor, so they run
        // alongside it rather than after it finishes.
        if (bottomAdLevel != null) {
            fetchBottomAd(bottomAdLevel, adPosition);
        }
    }


    /**
     * 给业务层的回调接口
     */
    public interface FetchAdResultCallback extends IVideoAdCallback {
        /**
         * The caller's callback gets this only from pollCurrentAd. Inside
         * fetchPriceAdByAdPosition, an internal implementation receives the single price-tier slot
         * successes.
         */
        void fetchAdSuccess(CachedAd ad, @Nullable AdInfoBean.AdPosItem adPosItem);

        /**
         * adPosItem is null for the no-ad code 10219 and for the missing-config code -1.
         */
        void fetchAdFail(int errorCode, String errorMsg, @Nullable AdInfoBean.AdPosItem adPosItem);
    }

    /**
     * @param atomicLong      已拉取到广告的有价组数量
     * @param adPosition      当前广告位
     * @param subLevel        当前层
     * @param startTime       当前组开始拉取的时间
     * @param status          状态，是否已经超时，或者存在层级拉取到了满意广告
     * @param resultCallback  返回 当前广告位的广告拉取结果
     * @param subPriceLevel   已经拉取到广告的层级
     */
    public void onSubLevelFetched(AtomicLong atomicLong, int adPosition, AdInfoBean.SubPriceLevel subLevel, long startTime, FetchStatus status, FetchAdResultCallback resultCallback, AdInfoBean.SubPriceLevel subPriceLevel) {
        //某个组请求到广告，原子操作，退出当前层级下的组请求的拉取
        atomicLong.incrementAndGet();
        // The increment above is what stops the fetchPriceAd loop at its next iteration. Here the
        // poll happens at once only when that loop cannot do it: after the overall timeout has
        // fired, or for the last sub-level, which no later iteration would check. Runs on
        // whichever thread called onBreakFetch.
        long endTime = SystemClock.elapsedRealtime();
        Trace.d("ad_ad_lm", "广告位:" + adPosition + "\n当前广告组：" + subLevel + "有广告拉取成功" + "\n总耗时 :" + (endTime - startTime) + ",当前线程：" + Thread.currentThread().getName());
        // After the timeout, the timeout poll may have found nothing, so this late ad is polled
        // right away.
        if (status != null && status.isFetchTimeout()) {
            //当前广告组已经拉取到了广告 ,但是之前已经超时了，可以直接展现
            Trace.d("ad_ad_lm", "广告位:" + adPosition + "，当前广告位已经已经超时，但是超时之后也有广告返回，取出缓存的广告进行展示 当前线程名称：" + Thread.currentThread().getName());
            pollCurrentAd(adPosition, status, resultCallback);
        } else if (subPriceLevel.isLastAdSubPrice()) {
            //遇到最后一组
            Trace.d("ad_ad_lm", "广告位:" + adPosition + "，在超时时间之内，有价组的最后一组返回了广告，for循环的最后一组，无法触发立即拉取广告，此时做了一个兜底处理，来响应立即取出广告的操作，取出缓存的广告进行展示 当前线程名称：" + Thread.currentThread().getName());
            //遇到某个广告组拉取到了广告 ，最后一组立即执行
            pollCurrentAd(adPosition, status, resultCallback);
        }
    }


    /**
     * Per-fetch state shared by the timeout runnable, the sub-level loop and onSubLevelFetched.
     * The hasPollAd check and set happen inside the synchronized pollCurrentAd, and the timeout
     * runnable writes fetchTimeout on the main thread.
     */
    static class FetchStatus {
        private boolean fetchTimeout;//广告是否超时
        private boolean hasPollAd;//是否已经取出了广告


        public FetchStatus(boolean fetchTimeout, boolean hasPollAd) {
            this.fetchTimeout = fetchTimeout;
            this.hasPollAd = hasPollAd;
        }

        public boolean isFetchTimeout() {
            return fetchTimeout;
        }

        public boolean isHasPollAd() {
            return hasPollAd;
        }

        public void setFetchTimeout(boolean fetchTimeout) {
            this.fetchTimeout = fetchTimeout;
        }

        public void setHasPollAd(boolean hasPollAd) {
            this.hasPollAd = hasPollAd;
        }
    }


    /**
     * 在同一个有价组中 遇到高价 会出现主动break停止拉取，
     */
    public interface BreakFetchListener {
        /**
         * Called when a sub-level ends, either by the break rule or by a success that finishes its
         * latch; fetchPriceAd's implementation forwards it to onSubLevelFetched.
         */
        void onBreakFetch(AdInfoBean.SubPriceLevel subPriceLevel);
    }

    //单例声明
    private static final class SInstanceHolder {
        /**
         * Built when the holder class is first initialized, which happens once, on the first
         * getInstance call.
         */
        static final AdRealTimeFetch sInstance = new AdRealTimeFetch();
    }

    /**
     * Empties the whole bidding queue and reports each remaining ad as a loss against the winning
     * price, using the same arguments as checkAdQueueExpired's loss report. Null slots in the
     * snapshot are skipped.
     */
    private void reportAllOtherBiddingAdLoss(PriorityBlockingQueue<CachedAd> blockingQueue, double winBiddingECPM) {
        try {
            if (blockingQueue == null || blockingQueue.isEmpty()) {
                return;
            }
            int size = blockingQueue.size();
            CachedAd[] cachedAds = new CachedAd[size];
            blockingQueue.toArray(cachedAds);
            // Cleared after the snapshot, so the ads reported as losers can no longer be picked by
            // a later poll.
            blockingQueue.clear();
            for (int i = 0; i < size; i++) {
                final CachedAd item = cachedAds[i];
                if (item == null) {
                    continue;
                }
                //属于bidding组的队列，需要比价，即使当前获取的广告也是bidding，在这次比价中，也没有胜出者，全部为失败者，失败原因：竞价失败.
                item.reportBiddingLossResult(winBiddingECPM, 1, 2);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }


    /**
     * The shared failure logger runs first and copes with null; only the extra trace needs a
     * non-null item.
     */
    private void traceFetchFailLog(@Nullable AdInfoBean.AdPosItem adPosItem, int errorCode, String errorMsg) {
        adFetchFailEvent(errorCode, errorMsg, adPosItem);
        if (adPosItem == null) return;
        Trace.d("ad_report_ad", "[traceFetchFailLog] adPos:" + adPosItem.getAdPos() + ",adCodeId:" + adPosItem.getAdnCodeId() + "，queue大小：" + "," + "errorMsg：" + errorMsg);
    }

    /**
     * Expects a non-null item. It logs the success event and the position the ad was queued under.
     */
    private void traceFetchSuccessLog(AdInfoBean.AdPosItem adPosItem, int adPosition) {
        adFetchSuccessEvent(adPosItem);
        Trace.d("ad_report_ad", "[traceFetchSuccessLog] adPos:" + adPosItem.getAdPos() + ",adCodeId:" + adPosItem.getAdnCodeId() + " , " + "adPosition: " + adPosition);
    }
}
