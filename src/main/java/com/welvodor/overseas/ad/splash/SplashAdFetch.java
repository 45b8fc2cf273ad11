/*
 * Fetches splash ads for one ad position from up to three configured groups: bidding, priced
 * sub-levels and bottom. Successful loads are kept in per-position priority queues, and one winner
 * is later shown in the caller's container. fetchSplashNativeAd stores the activity and container,
 * then starts the bidding and bottom fetches. It runs the priced sub-levels one after another on a
 * pool thread, each blocking on a CountDownLatch for up to its request timeout. A main-thread
 * timer (2 s with priced groups, 5 s without) or an early break calls pollCurrentAd, which picks
 * the best cached ad and binds it. Because the object is a singleton, the activity, container and
 * queue maps are shared across calls until release() clears the handler and references.
 */
package com.welvodor.overseas.ad.splash;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodor.overseas.ActivityTracker;
import com.welvodor.overseas.ad.AdWrapper;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.cache.CachedAd;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.callback.IFetchSplashAdCallback;
import com.welvodor.overseas.ad.callback.ISplashAdCallback;
import com.welvodor.overseas.ad.callback.InterstitialAdCallback;
import com.welvodor.overseas.ad.log.LogInfoHelper;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.welvodor.overseas.ad.thread.ThreadPoolUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;


public class SplashAdFetch {

    /**
     * Weak so the singleton does not keep the splash activity alive; replaced on every fetch and
     * read when binding in pollCurrentAd and attachSplashAd.
     */
    private WeakReference<Activity> mActivityRef;
    /**
     * Held strongly until release(). Both pollCurrentAd and attachSplashAd treat a container that
     * already has a child as an ad already on screen, and skip adding another.
     */
    private ViewGroup mAdContainer;

    /**
     * Called by fetchPriceAdByAdPosition when a priced sub-level ends early or its latch reaches
     * zero after a success; fetchPriceAd uses it to raise its shared counter so no further
     * sub-level is started.
     */
    public interface BreakFetchListener {
        void onBreakFetch(AdInfoBean.SubPriceLevel level);
    }

    /**
     * Main-looper handler: all view binding and the timeout runnables run here, so pollCurrentAd
     * never touches views off the UI thread; release() removes everything still pending.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());



    /**
     * Bidding results keyed by ad position. No comparator is given, so ordering comes from
     * CachedAd's own comparison, and peek/poll return whatever it ranks first.
     */
    private ConcurrentHashMap<Integer, PriorityBlockingQueue<CachedAd>> mBiddingAdQueueMap = new ConcurrentHashMap<>();

    /**
     * Priced results: ads whose item is neither bidding nor bottom, keyed by ad position.
     */
    private ConcurrentHashMap<Integer, PriorityBlockingQueue<CachedAd>> mCacheAdQueueMap = new ConcurrentHashMap<>();



    /**
     * Bottom results keyed by ad position; they survive between fetches, and fetchBottomAd
     * requests nothing while the queue for a position is non-empty.
     */
    private ConcurrentHashMap<Integer, PriorityBlockingQueue<CachedAd>> mCoverBottomAdQueue = new ConcurrentHashMap<>();



    /**
     * Holder idiom: the instance is created on the first getInstance call, and the JVM's class
     * initialisation makes that creation thread-safe.
     */
    private static final class SInstanceHolder {
        @SuppressLint("StaticFieldLeak")
        static final SplashAdFetch sInstance = new SplashAdFetch();
    }

    public static SplashAdFetch getInstance() {
        return SInstanceHolder.sInstance;
    }

    /**
     * adContainer and fetchCallback are dereferenced without checks, so both must be non-null.
     * Groups are started in the order bidding, priced, bottom; only the priced path and the 5 s
     * fallback ever lead to pollCurrentAd, so bidding and bottom results matter only if they are
     * cached by then.
     */
    public void fetchSplashNativeAd(final int adPosition, Activity activity, ViewGroup adContainer, final FetchAdResultCallback fetchCallback) {
        mActivityRef = new WeakReference<>(activity);
        mAdContainer = adContainer;
        // Emptying the container first matters because the later child-count checks would
        // otherwise read a leftover view as an ad already showing and bind nothing.
        adContainer.removeAllViews();
        AdInfoBean.AdInfoWrapper splashAdData = SplashADHelper.getInstance()
                .getSplashAdData(adPosition);
        // A missing position or missing levels ends with one fetchAdError, and no request or timer
        // is started.
        if (splashAdData == null) {
            Trace.d("ad_ad_lm", "【SplashAdFetch】[fetchSplashNativeAd] 广告位：" + adPosition + " 不存在");
            fetchCallback.fetchAdError(-1, "广告位：" + adPosition + " 不存在", null);
            return;
        }


        AdInfoBean.AdConfigLevel levels = splashAdData.getLevels();
        if (levels == null) {
            fetchCallback.fetchAdError(-1, "广告位：" + adPosition + "未配置广告数据", null);
            Trace.d("ad_ad_lm", "【SplashAdFetch】[fetchSplashNativeAd] 广告位：" + adPosition + "未配置广告数据");
            return;
        }
        AdInfoBean.BiddingLevel biddingLevel = levels.getBiddingLevel();
        if (biddingLevel != null) {
            Trace.d("ad_ad_lm", "splash_ad 开始拉取bidding广告组");
            fetchBiddingAd(biddingLevel, adPosition);
        } else {
            Trace.d("ad_ad_lm", "splash_ad bidding广告组未配置，不进行拉取");
        }


        AdInfoBean.PriceLevel priceLevel = levels.getPriceLevel();
        if (priceLevel != null) {
            Trace.d("ad_ad_lm", "splash_ad 开始拉取有价广告组");
            fetchPriceAd(priceLevel, adPosition, fetchCallback);
        } else {
            Trace.d("ad_ad_lm", "splash_ad 有价广告组未配置，不进行拉取");

            // With no priced group, nothing else would call pollCurrentAd, so a fixed 5 s delay
            // gives the bidding and bottom requests time to fill their queues first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pollCurrentAd(adPosition, fetchCallback);

                }
            }, 5 * 1000);

        }
        // Bottom ads are fetched independently of the other groups, but getHighECPMAdByPosition
        // uses them only when both the bidding and priced queues yield nothing.
        AdInfoBean.BottomLevel mBottomLevel = levels.getBottomLevel();
        if (mBottomLevel != null) {
            Trace.d("ad_ad_lm", "splash_ad 开始拉取兜底广告组");
            fetchBottomAd(mBottomLevel, adPosition);
        } else {
            Trace.d("ad_ad_lm", "splash_ad 兜底广告组未配置，不进行拉取");
        }

    }


    /**
     * Polls the head of the bidding queue and of the priced queue (each after an expiry pass), and
     * compares the bidding eCPM against the priced item's configured price. The loser is offered
     * back to its own queue. Example: bidding eCPM 12 against price 10 returns the bidding ad,
     * reporting a win with second price 10. Bidding eCPM 8 against price 10 puts the bidding ad
     * back and returns the priced one. A tie goes to the priced ad because the test is strict.
     */
    public CachedAd getHighECPMAdByPosition(int adPosition) {
        Trace.d("ad_ad_lm", "splash_ad 准备从各个队列取最高价格广告 广告位：" + adPosition);
        CachedAd mBiddingCache = getBiddingCacheAdByPosition(adPosition);
        CachedAd mNotBiddingCache = getPriceCacheAdByPosition(adPosition);

        if (mBiddingCache == null && mNotBiddingCache == null) {
            Trace.d("ad_ad_lm", "splash_ad 有价队列和bidding队列 队列为null，准备取兜底队列：" + adPosition);

            CachedAd mBottomAd = getBottomCacheAdByPosition(adPosition);
            if (mBottomAd != null) {
                Trace.d("ad_ad_lm", "splash_ad 兜底队列不为null,返回兜底广告");
                return mBottomAd;
            }
            Trace.d("ad_ad_lm", "splash_ad 有价队列、bidding队列、兜底队列 都没有广告 返回null" + adPosition);
            return null;
        }

        if (mBiddingCache != null) {
            if (mNotBiddingCache == null) {
                // With no priced competitor, the reported second price is one below the winner's
                // own eCPM, e.g. 5.0 gives 4.0.
                mBiddingCache.reportBiddingWinResult(mBiddingCache.getECPM(), mBiddingCache.getECPM() - 1);
                Trace.d("ad_ad_lm", "splash_ad bidding不为null，有价队列为null ,返回bidding广告");

                return mBiddingCache;
            }
            // The priced side is compared by its configured price from adPosItem, not by any eCPM
            // of the loaded ad.
            if (mBiddingCache.getECPM() > mNotBiddingCache.adPosItem.getPrice()) {
                mBiddingCache.reportBiddingWinResult(mBiddingCache.getECPM(), mNotBiddingCache.adPosItem.getPrice());
                PriorityBlockingQueue<CachedAd> mPriceQueue = getPriceQueue(adPosition);
                mPriceQueue.offer(mNotBiddingCache);
                Trace.d("ad_ad_lm", "splash_ad bidding、有价队列都不为null，但是bidding价格高于有价价格 ,返回bidding广告");
                return mBiddingCache;
            } else {
                PriorityBlockingQueue<CachedAd> biddingQueue = getBiddingQueue(adPosition);
                biddingQueue.offer(mBiddingCache);

            }
        }

        return mNotBiddingCache;
    }



    /**
     * Drains the whole queue, then offers back only the survivors. Bidding ads whose eCPM has
     * fallen below their item's current price are dropped with a loss report, even if still
     * available. Unavailable ads are dropped with an expiry log. Example: a bidding ad with eCPM 3
     * and item price 5 is reported lost and removed. Ads offered by other threads during the pass
     * go straight into the queue and are not examined. Any Throwable is printed and swallowed.
     */
    public void checkAdQueueExpired(PriorityBlockingQueue<CachedAd> queue) {
        try {
            if (null != queue && !queue.isEmpty()) {
                List<CachedAd> drained = new ArrayList<>();
                // Draining before re-offering is what removes the dropped ads; survivors are added
                // back one at a time.
                queue.drainTo(drained);
                int queueSize = drained.size();
                CachedAd[] tempAdArray = drained.toArray(new CachedAd[queueSize]);
                for (int tempIndex = 0; tempIndex < queueSize; tempIndex++) {
                    CachedAd cachedAd = tempAdArray[tempIndex];
                    if (cachedAd == null) {
                        continue;
                    }
                    AdInfoBean.AdPosItem adPosItem = cachedAd.adPosItem;
                    if (adPosItem == null) {
                        continue;
                    }
                    // The price floor is checked before availability, so a bidding ad that is both
                    // too cheap and expired gets a single loss report through this branch.
                    if (adPosItem.isBiddingAdPosItem()) {
                        double currentPrice = adPosItem.getPrice();
                        if (cachedAd.getECPM() < currentPrice) {
                            cachedAd.reportBiddingLossResult(cachedAd.getECPM(), 1, 2);
                            continue;
                        }
                    }

                    if (cachedAd.adAvailable()) {
                        queue.offer(cachedAd);
                    } else {
                        // Expired bidding ads are also reported as lost; expired priced and bottom
                        // ads are only logged.
                        if (adPosItem.isBiddingAdPosItem()) {
                            cachedAd.reportBiddingLossResult(cachedAd.getECPM(), 1, 2);
                        }
                        LogInfoHelper.getInstance().adExpiredLog("ad_expired", cachedAd);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Runs on a pool thread because each fetchPriceAdByAdPosition call blocks on its latch. The
     * counter al is shared by the 2 s timer and the group listeners; any non-zero value means
     * "stop starting new groups". Sub-levels are tried in list order, each waiting up to its own
     * request timeout before the next is considered.
     */
    private void fetchPriceAd(@NonNull final AdInfoBean.PriceLevel level, final int adPosition, final FetchAdResultCallback fetchCallback) {
        ThreadPoolUtils.getInstance().getThreeThreadExecutor().execute(() -> {

            List<AdInfoBean.SubPriceLevel> childList = level.getSubLevels();

            if (childList != null && !childList.isEmpty()) {
                final AtomicLong al = new AtomicLong(0);
                // Overall timeout for the priced groups: show whatever has been cached so far
                final Runnable runnable =() -> {
                    Trace.d("ad_ad_lm", "splash_ad 有价组总的超时时间已经结束 开始从队列中获取相关广告当前线程：" + Thread.currentThread().getName());

                    pollCurrentAd(adPosition, fetchCallback);
                    al.incrementAndGet();
                };
                // The 2 s timer starts before the first group is requested. If it fires first, it
                // polls and raises al, and the loop stops at its next check. That check calls
                // pollCurrentAd again, but the second poll returns early if the first already put
                // a view in the container.
                mHandler.postDelayed(runnable, 2000L);
                Trace.d("ad_ad_lm", "splash_ad  开始进行有价广告缓存 有价组一共" + childList.size() + "组: 当前线程：" + Thread.currentThread().getName());



                for (final AdInfoBean.SubPriceLevel item : childList) {
                    if (null == item) {
                        continue;
                    }
                    // The counter is checked only before starting a group. After the last group
                    // nothing is checked, so if no listener fired, the 2 s timer alone triggers
                    // the poll.
                    if (al.get() != 0) {
                        Trace.d("ad_ad_lm", "splash_ad 已成功拉取到有价广告 开始从队列中取出高价广告当前线程：" + Thread.currentThread().getName());

                        mHandler.removeCallbacks(runnable);
                        pollCurrentAd(adPosition, fetchCallback);
                        break;
                    }
                    long startTime = SystemClock.elapsedRealtime();
                    Trace.d("ad_ad_lm", "splash_ad 开始进行有价广告缓存"
                            + "\n广告位信息:" + adPosition + "\n广告组信息:" + item + "\n当前广告组的最大超时时间："
                            + item.getRequestTimeout());

                    // The listener runs only when a group breaks early or its latch reaches zero
                    // on a success. A group that simply times out leaves al at zero, so the next
                    // group is tried.
                    fetchPriceAdByAdPosition(item, adPosition, subPriceLevel -> {
                        al.incrementAndGet();
                        long endTime = SystemClock.elapsedRealtime();
                        Trace.d("ad_ad_lm", "splash_ad \n" + "当前广告组:" + item
                                + "已执行完毕\n总耗时 :" + (endTime - startTime) + "当前线程："+ Thread.currentThread().getName());
                    });
                }
            } else {
                Trace.d("ad_ad_lm", "splash_ad 串并行，使用串并行模式拉取开屏广告 但是广告数据未配置，需要自查");
                mHandler.postDelayed(() -> pollCurrentAd(adPosition, fetchCallback), 5 * 1000);
            }
        });

    }

    /**
     * Defaults are no-ops, so internal callers override only what they need. fetchAdSuccess is
     * called with a null ad and isExposure true when an ad was shown directly through the attach
     * path.
     */
    public interface FetchAdResultCallback extends ISplashAdCallback {

        default void fetchAdError(int errorCode, String errorMsg, @Nullable AdInfoBean.AdPosItem adPosItem) {
        }

        default void fetchAdSuccess(@Nullable CachedAd splashCacheAd, boolean isExposure) {
        }

        default void fetchAdFail(int errorCode, String errorMsg, AdInfoBean.AdPosItem adPosItem) {
        }
    }

    /**
     * The latch starts at one count per item. Each item counts down once on failure or a server
     * stop, or according to the show priority on success; clearSelfCountDown drains all counts at
     * once. Before each request, a cached bidding head with eCPM at or above the item's price, or
     * a priced head whose price is at least as high, ends the group. Example: bidding head eCPM 6
     * against item price 5 breaks before requesting that item. The caller then blocks for up to
     * the request timeout.
     */
    private void fetchPriceAdByAdPosition(AdInfoBean.SubPriceLevel mSubPriceLevel, final int adPosition, final BreakFetchListener mBreakListener) {
        Trace.d("ad_ad_lm", "splash_ad 当前组拉取 \n广告位："+mSubPriceLevel);
        if (mSubPriceLevel == null) {
            return;
        }
        List<AdInfoBean.AdPosItem> adPosList = mSubPriceLevel.getAds();
        if (adPosList.isEmpty()) {
            return;
        }

        int tempListSize = adPosList.size();
        final CountDownLatch countDownLatch = new CountDownLatch(tempListSize);
        for (int i = 0; i < tempListSize; i++) {
            final AdInfoBean.AdPosItem curItem = adPosList.get(i);
            PriorityBlockingQueue<CachedAd> mPriceQueue = getPriceQueue(adPosition);
            PriorityBlockingQueue<CachedAd> mBiddingQueue = getBiddingQueue(adPosition);

            // Ad code flag 0: the server has stopped requests for this code slot
            if (curItem.getAdCodeFlag() == 0) {
                Trace.d("ad_ad_lm", "book_view 新串并行 当前代码位触发服务端策略 停止拉取，计数器减1 广告位：" + curItem.getAdPos() + ",代码位：" + curItem.getAdnCodeId());

                LogInfoHelper.getInstance().adStopFetchLog(curItem, "ad_fetch_stop");
                // Counting this item down keeps the latch total matched to the items that will
                // never answer, so await is not held to the full timeout on their account.
                countDownLatch.countDown();
                continue;
            }
            // The queues are re-examined for every item because results from earlier requests in
            // this group, or from the bidding group, can arrive while later items are being
            // issued.
            if (!mBiddingQueue.isEmpty()) {
                CachedAd mCachedAd = mBiddingQueue.peek();
                if (mCachedAd != null) {
                    double ecpm = mCachedAd.getECPM();
                    if (ecpm >= curItem.getPrice()) {
                        Trace.d("ad_ad_lm", "splash_ad Bidding竞价成功，停止有价的队列拉取,并清空计数器 队列信息：" + curItem.toString() + ",ecpm:" + ecpm);

                        // Items after the break are never requested and would never count down, so
                        // the latch is drained to release await immediately.
                        clearSelfCountDown(countDownLatch);
                        if (mBreakListener != null) {
                            mBreakListener.onBreakFetch(mSubPriceLevel);
                        }
                        break;
                    }
                }
            }
            if (!mPriceQueue.isEmpty()) {
                CachedAd curCache = mPriceQueue.peek();
                if (curCache != null && curCache.adPosItem.getPrice() >= curItem.getPrice()) {
                    clearSelfCountDown(countDownLatch);
                    if (mBreakListener != null) {
                        mBreakListener.onBreakFetch(mSubPriceLevel);
                    }
                    Trace.d("ad_ad_lm", "splash_ad 当前有价缓存池存在有价组最高价格广告，通知拉取，直接跳出 价格："+ curItem.getPrice());
                    break;
                }
            }
            Trace.d("ad_ad_lm", "splash_ad 当前组拉取 \n广告位："+ curItem.getAdPos()+"\n代码位："+curItem.getAdnCodeId()+ "\n配置价格："+curItem.getPrice());
            fetchAdInner(adPosition, curItem, new FetchAdResultCallback() {
                @Override
                public void fetchAdFail(int errorCode, String errorMsg, AdInfoBean.AdPosItem adPosItem) {
                    Trace.d("ad_ad_lm","splash_ad 新串并行 当前组拉取广告失败 广告位："+adPosItem.getAdPos()+",代码位："+adPosItem.getAdnCodeId()+",配置价格："+adPosItem.getPrice());

                    countDownLatch.countDown();
                }

                @Override
                public void fetchAdSuccess(@Nullable CachedAd splashCacheAd, boolean isSelfExposure) {
                    // A direct exposure from the attach path ends the group at once. Show priority
                    // 1 also ends it on the first success. Priority 2 counts down only this item,
                    // so the group waits for every item or the timeout. Any other value leaves the
                    // latch untouched.
                    if (isSelfExposure) {
                        clearSelfCountDown(countDownLatch);
                    } else {
                        int mShowPriority = mSubPriceLevel.getShowPriority();
                        if (mShowPriority == 1) {
                            clearSelfCountDown(countDownLatch);
                        } else if (mShowPriority ==2) {
                            countDownLatch.countDown();
                        }
                        Trace.d("ad_ad_lm",
                                "splash_ad 当前组拉取广告成功"
                                        + "\n广告位："+ curItem.getAdPos()+"\n代码位："+curItem.getAdnCodeId()+ "\n配置价格："+curItem.getPrice());

                    }
                    // Once the count is zero, every later success in this group also reaches here
                    // and calls the listener again; in fetchPriceAd that only raises the counter
                    // further.
                    if (countDownLatch.getCount() <= 0 && null != mBreakListener) {
                        Trace.d("ad_ad_lm",
                                "splash_ad 当前组拉取广告成功 给外部回调====================="
                                        + "广告位："+curItem.getAdPos()+",代码位："+curItem.getAdnCodeId()+",配置价格："+curItem.getPrice());

                        mBreakListener.onBreakFetch(mSubPriceLevel);
                    }
                }
            });
        }

        try {
            long requestTimeout = mSubPriceLevel.getRequestTimeout();
            Trace.d("ad_ad_lm", "splash_ad 新串并行 " +
                    "当前组代码位的已全部将拉取请求发出 下一组广告位最晚唤醒时间：" + requestTimeout);
            // await returns early once the count hits zero. An interrupt is only printed, so the
            // method returns and the next group may start.
            countDownLatch.await(requestTimeout, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // Releases every waiter on the latch at once
    private void clearSelfCountDown(final CountDownLatch countDownLatch) {
        if (null == countDownLatch) {
            return;
        }
        while (countDownLatch.getCount() > 0) {
            countDownLatch.countDown();
        }
    }


    /**
     * Requests every bidding item with no callback; results reach the bidding queue only through
     * cacheSplashAd's success branch. getBiddingQueue is called first so the queue for this
     * position exists before any result arrives.
     */
    private void fetchBiddingAd(@NonNull AdInfoBean.BiddingLevel level, final int adPosition) {
        List<AdInfoBean.AdPosItem> biddingList = level.getAds();

        if (biddingList == null || biddingList.isEmpty()) {
            Trace.d("ad_ad_lm", "串并行，使用串并行模式缓存广告，该广告位已配置广告，数据列表为null，需要自查");
            return;
        }
        Trace.d("ad_ad_lm", "splash_ad 开始进行bidding广告缓存"
                + "\n广告位信息:" + adPosition + "\n广告组信息:" + level.toString());
        getBiddingQueue(adPosition);
        for (final AdInfoBean.AdPosItem item : biddingList) {
            fetchAdInner(adPosition, item, null);
        }
    }


    /**
     * Emptiness is the only test here; expired bottom ads are filtered later, when
     * getBottomCacheAdByPosition runs checkAdQueueExpired.
     */
    private void fetchBottomAd(@NonNull final AdInfoBean.BottomLevel level, final int adPosition) {
        PriorityBlockingQueue<CachedAd> bottomAdQueue = getBottomAdQueue(adPosition);
        if (!bottomAdQueue.isEmpty()) {
            Trace.d("ad_ad_lm", "book_view 新缓存 新串并行,此时兜底广告" +
                    "已存在缓存好的广告，且未过期，不进行缓存 ,adPosition:" + adPosition);
            return;
        }
        List<AdInfoBean.AdPosItem> adPosList = level.getAds();
        if (adPosList.isEmpty()) {
            return;
        }
        Trace.d("ad_ad_lm", "splash_ad 开始进行兜底广告缓存"
                + "\n广告位信息:" + adPosition + "\n广告组信息:" + level.toString());

        for (final AdInfoBean.AdPosItem curItem : adPosList) {
            fetchAdInner(adPosition, curItem, null);

        }
    }



    /**
     * A null callback is allowed and used by the bidding and bottom groups. The start time set
     * here is set again inside adFetchEvent.
     */
    private void fetchAdInner(final int adPosition, final AdInfoBean.AdPosItem adPosItem, final FetchAdResultCallback callback) {
        if (adPosItem == null) {
            Trace.d("ad_ad_lm", "用户缓存广告的广告元数据异常，所属广告位：" + adPosition);
            return;
        }
        adPosItem.fetchStartTimeLocal = SystemClock.elapsedRealtime();
        adFetchEvent(adPosItem);
        Trace.d("ad_ad_lm", "splash_ad 当前广告商 开始拉取，广告商：" + adPosItem.getAdvertiserId());

        if (needCacheSplash(adPosItem)) {
            cacheSplashAd(adPosItem, adPosition, callback);
        } else {
            Trace.d("ad_ad_lm", "splash_ad 当前广告商仅支持实时拉取广告，开始拉取，广告商：" + adPosItem.getAdvertiserId());
            attachSplashAd(adPosItem, adPosition, callback);
        }
    }



    // These advertisers only support real-time fetching, their splash ads cannot be cached
    private boolean needCacheSplash(AdInfoBean.AdPosItem item) {
        if (item == null) {
            return false;
        }
        int advertiserId = item.getAdvertiserId();
        // For the three listed advertiser IDs this returns false, so fetchAdInner takes the
        // real-time attach path instead of caching.
        return advertiserId != 128
                && advertiserId != 8192
                && advertiserId != 16384;
    }

    /**
     * Posted to the main thread. If the container or activity is gone, only onAdClose is sent. If
     * the container already has a child, nothing at all is sent, so in the priced path this item
     * never counts down and its group waits for the timeout.
     */
    private void attachSplashAd(final AdInfoBean.AdPosItem item, final int adPosition, final FetchAdResultCallback callback) {
        mHandler.post(() -> {
            if (mAdContainer == null || mActivityRef == null) {
                if (callback != null) {
                    callback.onAdClose();
                }
                return;
            }
            Activity activity = mActivityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                if (callback != null) {
                    callback.onAdClose();
                }
                return;
            }


            if (mAdContainer.getChildCount() > 0) {
                Trace.d("ad_ad_lm", "splash_ad 无法实时拉取广告，因为当前有正在展现的开屏广告，不重复添加");
                return;
            }
            mAdContainer.setVisibility(View.VISIBLE);
            AdWrapper.getInstance().attachSplashView(activity, item, mAdContainer, new ISplashAdCallback() {
                @Override
                public void onAdClose() {
                    if (null != callback) {
                        callback.onAdClose();
                    }
                }

                @Override
                public void onAdShow() {
                    Trace.d("ad_ad_lm", "【SplashAdFetch】 [onAdShow]");
                    if (callback != null) {
                        // The success is reported with a null ad and exposure true; in
                        // fetchPriceAdByAdPosition this drains the group's latch.
                        callback.fetchAdSuccess(null, true);
                    }
                    adFetchSuccessEvent(item);
                    adShowEvent(item);
                }

                @Override
                public void onAdLoadSuccess() {
                    if (callback != null) {
                        callback.onAdLoadSuccess();
                    }
                }

                @Override
                public void onAdClick() {
                    if (null != callback) {
                        callback.onAdClick();
                    }
                    adClickEvent(item);
                }

                @Override
                public void onAdFail(String msg, AdInfoBean.AdPosItem adPosItem) {
                    if (null != callback) {
                        callback.onAdFail(msg, adPosItem);
                        // Both failure callbacks fire with code -999; fetchAdFail is the one that
                        // counts the priced latch down.
                        callback.fetchAdFail(-999, msg, item);
                    }
                    adFetchFailEvent(-999, msg, adPosItem);
                }
            });
        });

    }

    /**
     * The activity comes from the top of ActivityTracker's stack, not from mActivityRef. With no
     * activity, the method returns without calling back, so a priced item here never counts down.
     * On success, the queue is chosen from the loaded ad's own item type (bidding, bottom,
     * otherwise priced), not from the group that asked for it.
     */
    private void cacheSplashAd(final AdInfoBean.AdPosItem item, final int adPosition, final FetchAdResultCallback callback) {


        Activity activity = null;
        Stack<Activity> activityStack = ActivityTracker.getActivityStack();
        if (activityStack != null && !activityStack.empty()) {
            activity = activityStack.peek();
        }
        Trace.d("ad_ad_lm", "splash_ad 当前广告商 activity is   ：" + activity);


        if (activity == null) {
            Trace.d("ad_ad_lm", "splash_ad 当前广告商 activity is null ：" + item.getAdvertiserId());
            return;
        }
        Trace.d("ad_ad_lm", "splash_ad 当前广告商 开始拉取，广告商：" + item.getAdvertiserId());

        AdWrapper.getInstance().fetchSplashAd(activity, item, mAdContainer, new IFetchSplashAdCallback() {
            @Override
            public void onFetchSplashAdSuccess(SplashCacheAd cacheAd) {

                AdInfoBean.AdPosItem cacheAdPosItem = cacheAd.mAdPosItem;


                Trace.d("ad_ad_lm", "开屏广告缓存成功 广告数据：adCodeId:" + cacheAdPosItem.getAdnCodeId()
                        + ",adPos:" + cacheAdPosItem.getAdPos()
                );
                if (cacheAdPosItem.isBiddingAdPosItem()) {
                    PriorityBlockingQueue biddingQueue = getBiddingQueue(adPosition);
                    biddingQueue.offer(cacheAd);
                    Trace.d("ad_ad_lm", "splash_ad 开屏bidding广告缓存成功 放在bidding队列，队列大小：" + biddingQueue.size() +"价格："+cacheAd.getECPM());
                } else if (cacheAdPosItem.isBottomAdPosItem()) {
                    PriorityBlockingQueue bottomAdQueue = getBottomAdQueue(adPosition);
                    bottomAdQueue.offer(cacheAd);
                    Trace.d("ad_ad_lm", "splash_ad 开屏兜底广告缓存成功 放在兜底队列，队列大小："
                            + bottomAdQueue.size()
                    );
                } else {
                    PriorityBlockingQueue mPriceQueue = getPriceQueue(adPosition);
                    mPriceQueue.offer(cacheAd);
                    Trace.d("ad_ad_lm", "splash_ad 开屏有价广告缓存成功 放在有价队列，队列大小："
                            + mPriceQueue.size()
                    );
                }
                if (null != callback) {
                    // Exposure is false: the ad is only cached, so the priced group applies its
                    // show-priority rule rather than ending at once.
                    callback.fetchAdSuccess(cacheAd, false);
                }
                traceFetchSuccessLog(cacheAdPosItem, adPosition);
            }

            @Override
            public void onFetchSplashAdFail(int errorCode, String errorMsg,
                                            AdInfoBean.AdPosItem mCacheAdPosItem) {
                traceFetchFailLog(mCacheAdPosItem, errorCode, errorMsg);
                if (null != callback) {
                    callback.fetchAdFail(errorCode, errorMsg, mCacheAdPosItem);
                }
            }

        });
    }




    private void traceFetchFailLog(final AdInfoBean.AdPosItem item, int errorCode, String errorMsg) {
        adFetchFailEvent(errorCode, errorMsg, item);
    }

    private void traceFetchSuccessLog(final AdInfoBean.AdPosItem item, int adPosition) {
        Trace.d("ad_ad_lm", "splash_ad 开屏广告缓存成功 adPos:" + item.getAdPos()
                + ",adCodeId:" + item.getAdnCodeId()
                + ",bidding?:" + item.isBiddingAdPosItem()
                + ",兜底？：" + item.isBottomAdPosItem()
                + ",价格："
        );
        adFetchSuccessEvent(item);
    }

    final void adClickEvent(
            final AdInfoBean.AdPosItem item) {
        if (item == null) {
            return;
        }
        LogInfoHelper.getInstance().geneLog(item, "ad_click", "2");

    }

    /**
     * Stamps the fetch start time, then writes the ad_fetch log for the splash type.
     */
    private void adFetchEvent(final AdInfoBean.AdPosItem item) {
        item.fetchStartTimeLocal = SystemClock.elapsedRealtime();
        LogInfoHelper.getInstance().adFetchActionLog(item, "ad_fetch", "ad_splash", null, null);

        Map<String, String> map = new HashMap<>();
        map.put("advertiserId", String.valueOf(item.getAdvertiserId()));
        map.put("adPos", String.valueOf(item.getAdPos()));
        map.put("adCodeId", item.getAdnCodeId());
        map.put("activityName", SplashAdFetch.class.getSimpleName());
    }

    final void adFetchFailEvent(int errorCode, String errorMsg, final AdInfoBean.AdPosItem item) {
        if (item == null) {
            return;
        }
        Trace.d("ad_ad_lm", "splash onAdFail errorCode:" + errorCode + ",adCodeId:" + item.getAdnCodeId());
        Map<String, String> map = new HashMap<>();
        map.put("adCodeId", item.getAdnCodeId());
        map.put("error_code", errorCode + "");
        map.put("activityName", SplashAdFetch.class.getSimpleName());
        map.put("union_info", item.getAdnCodeId() + "_" + errorCode + "_" + errorMsg);
        LogInfoHelper.getInstance().adFetchActionLog(item,
                "ad_fetch_fail", "ad_splash", errorCode + "", errorMsg);
    }

    final void adShowEvent(final AdInfoBean.AdPosItem item) {
        if (item == null) {
            return;
        }
        LogInfoHelper.getInstance().geneLog(item, "ad_exposure", "1");


    }

    final void adFetchSuccessEvent(final AdInfoBean.AdPosItem item) {
        if (item == null) {
            return;
        }
        item.fetchStartTimeLocal = SystemClock.elapsedRealtime();
        LogInfoHelper.getInstance().adFetchActionLog(item, "ad_fetch_success", "ad_splash", null, null);

        Map<String, String> map = new HashMap<>();
        map.put("advertiserId", String.valueOf(item.getAdvertiserId()));
        map.put("adPos", String.valueOf(item.getAdPos()));
        map.put("adCodeId", item.getAdnCodeId());
        map.put("activityName", SplashAdFetch.class.getSimpleName());
    }


    /**
     * Takes a snapshot of the queue, empties it, then reports every snapshotted ad as lost against
     * winPrice. Any Throwable is printed and swallowed.
     */
    private void reportAllOtherBiddingAdLoss(final PriorityBlockingQueue<CachedAd> curQueue, double winPrice) {
        try {
            if (null != curQueue && !curQueue.isEmpty()) {
                int tempListSize = curQueue.size();
                CachedAd[] tempArray = new CachedAd[tempListSize];
                curQueue.toArray(tempArray);
                curQueue.clear();
                for (int index = 0; index < tempListSize; index++) {
                    tempArray[index].reportBiddingLossResult(winPrice, 1, 2);
                }
            }

        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }



    /**
     * Returns null for an empty queue or on any exception. Otherwise it runs the expiry pass, then
     * polls, so the result can still be null if the pass removed every entry.
     */
    private CachedAd getBiddingCacheAdByPosition(int adPosition) {
        try {
            PriorityBlockingQueue<CachedAd> queue = getBiddingQueue(adPosition);

            if (queue == null) {
                createBiddingQueue(adPosition);
                return null;
            }
            if (queue.isEmpty()) {
                return null;
            }
            checkAdQueueExpired(queue);
            return queue.poll();

        } catch (Exception e) {
            return null;
        }

    }

    /**
     * Same flow as the bidding lookup, applied to the bottom queue.
     */
    private CachedAd getBottomCacheAdByPosition(int adPosition) {
        try {
            PriorityBlockingQueue<CachedAd> queue = getBottomAdQueue(adPosition);
            if (queue == null) {
                createBottomAdQueue(adPosition);
                return null;
            }
            if (queue.isEmpty()) {
                return null;
            }
            checkAdQueueExpired(queue);
            return queue.poll();

        } catch (Exception e) {
            return null;
        }
    }




    /**
     * getPriceQueue creates the queue when missing, so the only nulls come from an empty queue, an
     * expiry pass that removed everything, or a caught exception.
     */
    private CachedAd getPriceCacheAdByPosition(int adPosition) {
        PriorityBlockingQueue<CachedAd> queueList = null;
        try {
            queueList = getPriceQueue(adPosition);
            if (queueList.isEmpty()) {
                return null;
            } else {
                checkAdQueueExpired(queueList);
                return queueList.poll();
            }
        } catch (Exception e) {
            return null;
        }
    }
    /**
     * All of this runs on the main thread. The container check comes first, because release()
     * nulls the container and posts from an already running pool task still land here. Those posts
     * end in fetchAdError.
     */
    private void pollCurrentAd(final int adPosition, final FetchAdResultCallback callback) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                if (null == mAdContainer) {
                    if (null != callback ) {
                        callback.fetchAdError(-1,
                                "当前用户已经关闭掉开屏页面异常", null);
                    }
                    return;
                }
                mAdContainer.setVisibility(View.VISIBLE);



                // A view is already present from the attach path or an earlier poll; returning
                // here stops a second ad from being bound on top of it.
                if (mAdContainer.getChildCount() > 0) {
                    Trace.d("ad_ad_lm", "splash_ad 无法展示当前的缓存广告，因为当前有正在展现的开屏广告，不重复添加");
                    return;
                }

                // Polling removes the winner from its queue before the activity check below, so an
                // ad taken here is not put back if that check fails.
                CachedAd finalCacheAd = getHighECPMAdByPosition(adPosition);
                if (null == finalCacheAd) {
                    if (callback != null) {
                        callback.fetchAdError(-1, "所有层级以及代码位都进行请求完毕，且没有返回广告", null);
                        return;
                    }
                }
                Activity activity = mActivityRef.get();
                if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
                    if (callback != null) {
                        callback.fetchAdError(-1, "当前拉取的开屏页面已销毁", null);
                    }
                    Trace.d("ad_ad_lm", "splash_ad 当前拉取的开屏页面已销毁");
                    return;
                }
                // Splash ads bind into the container. Native ads bind through bindView with the
                // activity and their own item's ad position, without the container. Any other
                // non-null type is reported as a configuration error.
                if (finalCacheAd instanceof SplashCacheAd) {
                    SplashCacheAd mSplashAd = (SplashCacheAd) finalCacheAd;
                    AdInfoBean.AdPosItem adPosItem = mSplashAd.mAdPosItem;
                    Trace.d("ad_ad_lm", "splash_ad 取出广告开始绑定视图 adCodeId:"
                            + mSplashAd.mAdPosItem.getAdnCodeId() + ",间隔："
                            + adPosItem.getMisTouchInterval() + ",误触开关：" + adPosItem.getMisTouch());
                    Trace.d("ad_ad_lm", "splash_ad 取出广告开始绑定视图 002 adCodeId:"
                            + mSplashAd.mAdPosItem.getAdnCodeId());
                    mSplashAd.bindSplashView(activity, mAdContainer, adPosition, new ISplashAdCallback() {
                        @Override
                        public void onAdShow() {
                            Trace.d("ad_ad_lm", "【SplashAdFetch】 [pollCurrentAd]-[onAdShow]");


                            if (null != callback) {
                                callback.onAdShow();
                            }
                        }

                        @Override
                        public void onAdClose() {
                            Trace.d("ad_ad_lm", "【SplashAdFetch】 [pollCurrentAd]-[onAdClose]");

                            if (null != callback) {
                                callback.onAdClose();
                            }

                        }
                    });
                } else if (finalCacheAd instanceof CachedNativeAd) {
                    CachedNativeAd mNativeCachedAd = (CachedNativeAd) finalCacheAd;

                    AdInfoBean.AdPosItem adPosItem = mNativeCachedAd.adPosItem;
                    Trace.d("ad_ad_lm", "splash_ad 取出广告开始绑定视图 adCodeId:"
                            + adPosItem.getAdnCodeId() + ",间隔："
                            + adPosItem.getMisTouchInterval() + ",误触开关：" + adPosItem.getMisTouch());
                    Trace.d("ad_ad_lm", "splash_ad 取出广告开始绑定视图 002 adCodeId:"
                            + adPosItem.getAdnCodeId());
                    // Only adClose and adShow are forwarded to the caller; failure, click, video
                    // and item callbacks from the native ad are ignored.
                    mNativeCachedAd.bindView(activity, mNativeCachedAd.adPosItem.getAdPos(), new InterstitialAdCallback() {
                        @Override
                        public void adClose() {
                            if (null != callback) {
                                callback.onAdClose();
                            }
                        }
                        @Override
                        public void adShow() {
                            Trace.d("ad_ad_lm", "【SplashAdFetch】 [pollCurrentAd]-[onAdShow]");

                            if (null != callback) {
                                callback.onAdShow();
                            }


                        }

                        @Override
                        public void videoComplete() {
                        }


                        @Override
                        public void adFail() {

                        }

                        @Override
                        public void onUnExistInterstitialAd() {

                        }
                        @Override
                        public void adClick() {

                        }

                        @Override
                        public void getAdPosItem(final AdInfoBean.AdPosItem AdPosItem) {
                        }
                    });
                } else {
                    if (null != callback) {
                        callback.fetchAdError(-1, "开屏配置异常", null);
                    }
                }
            }
        });
    }


    /**
     * Get-or-create. Creation goes through putIfAbsent, so concurrent callers for the same
     * position end up with the same queue.
     */
    private PriorityBlockingQueue<CachedAd> getPriceQueue(int adPosition) {
        PriorityBlockingQueue<CachedAd> mPriceQueue = mCacheAdQueueMap.get(adPosition);
        if (mPriceQueue == null) {
            mPriceQueue = createPriceQueue(adPosition);
        }
        return mPriceQueue;
    }

    private PriorityBlockingQueue<CachedAd> getBottomAdQueue(int adPosition) {
        PriorityBlockingQueue<CachedAd> queue = mCoverBottomAdQueue.get(adPosition);
        if (null == queue) {
            return createBottomAdQueue(adPosition);
        }
        return queue;
    }



    /**
     * If another thread inserted first, putIfAbsent returns that queue and the one built here is
     * discarded; callers always receive the queue actually stored in the map.
     */
    private PriorityBlockingQueue<CachedAd> createPriceQueue(int adPosition) {
        PriorityBlockingQueue<CachedAd> priceQueue = new PriorityBlockingQueue<>();
        PriorityBlockingQueue<CachedAd> existing = mCacheAdQueueMap.putIfAbsent(adPosition, priceQueue);
        return existing != null ? existing : priceQueue;
    }

    private PriorityBlockingQueue<CachedAd> createBottomAdQueue(int adPosition) {
        PriorityBlockingQueue<CachedAd> queue = new PriorityBlockingQueue<>();
        PriorityBlockingQueue<CachedAd> existing = mCoverBottomAdQueue.putIfAbsent(adPosition, queue);
        return existing != null ? existing : queue;
    }

    private PriorityBlockingQueue<CachedAd> createBiddingQueue(int adPosition) {
        PriorityBlockingQueue<CachedAd> queue = new PriorityBlockingQueue<>();
        PriorityBlockingQueue<CachedAd> existing = mBiddingAdQueueMap.putIfAbsent(adPosition, queue);
        return existing != null ? existing : queue;
    }

    private PriorityBlockingQueue<CachedAd> getBiddingQueue(int adPosition) {
        PriorityBlockingQueue<CachedAd> queue = mBiddingAdQueueMap.get(adPosition);
        if (queue == null) {
            return createBiddingQueue(adPosition);
        }
        return queue;
    }

    /**
     * Removing all handler messages cancels pending timers and queued polls. The activity and
     * container references are dropped, but the three queue maps are kept, so cached ads remain
     * available to the next fetch.
     */
    public void release() {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        if (mActivityRef != null) {
            mActivityRef = null;
        }
        mAdContainer = null;
    }

}
