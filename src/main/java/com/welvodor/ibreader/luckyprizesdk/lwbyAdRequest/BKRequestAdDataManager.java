/*
 * Requests ad configuration from the network and hands every non-null result to
 * BKAdDataManager.saveAdData for caching. Top-up requests for a single position are gated twice: a
 * position already in flight is skipped, and so is one whose last success came less than the
 * configured number of minutes ago. The lucky-prize requests take their position list from the SDK
 * config and report back through RequestAdConfigListener.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyAdRequest;

import android.text.TextUtils;
import android.util.Log;

import com.welvodor.ibreader.luckyprizesdk.lwbyConfig.LuckyPrizeSDKConfigManager;
import com.welvodor.ibreader.luckyprizesdk.lwbyManage.LuckyPrizeAdManager;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.http.listener.RequestListener;
import com.welvodor.ibreader.luckyprizesdk.lwbyRequest.AdConfigRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * 广告数据请求管理 <br/>
 * 对相同广告位的补充请求做限制
 */
public class BKRequestAdDataManager {

    private static final String TAG = "luckyPrize_debug";

    private static BKRequestAdDataManager sInstance;

    // 正在请求中的广告位，同一广告位同时只请求一次
    private static Set<Integer> requestingPosition = new HashSet<>();
    // 广告位 => 上次补充请求成功的时间
    private Map<Integer, Long> mRequestAdDataMap = new HashMap<>();


    private BKRequestAdDataManager() {

    }

    public static BKRequestAdDataManager getInstance() {
        if (sInstance == null) {
            synchronized (BKRequestAdDataManager.class) {
                if (sInstance == null)
                    sInstance = new BKRequestAdDataManager();
            }
        }
        return sInstance;
    }

    /**
     * An absent entry means no successful top-up yet, so the request is allowed. Otherwise the
     * configured delay is in minutes: with a delay of 5 the limit is 300000 ms, so a position that
     * succeeded at time t is refused until t + 300000.
     */
    public boolean canRequestAdData(int position) {
        if (mRequestAdDataMap.isEmpty()) {
            return true;
        }
        Long currentTime = mRequestAdDataMap.get(position); // 更新广告时间,单位毫秒
        if (currentTime != null) {
            // 达到请求间隔，开始重新加载广告信息数据
            if ((System.currentTimeMillis() - currentTime) >= LuckyPrizeSDKConfigManager.getInstance().getRequestAdDataDelay() * 60 * 1000) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * 补充请求广告数据
     *
     * @param pos        广告位
     * @param needSupply 需要补充的广告数量
     */
    private void requestAndSupplementAdData(int pos, int needSupply) {
        // The in-flight set is checked first, and the position is added before the request starts.
        // Repeated reads of one position while a request is pending therefore start no second
        // request.
        if (requestingPosition.contains(pos)) {
            return;
        }
        if (!canRequestAdData(pos)) {
            return;
        }

        final int position = pos;
        requestingPosition.add(position);
        new AdConfigRequest(7151, position, needSupply, false, new RequestListener() {
            @Override
            public void success(Object bean) {
                // The position is released before the null check, so a null result also frees it.
                // The time is stored only for real data, which lets the next call retry straight
                // away.
                requestingPosition.remove(position); // 请求成功
                AdConfigModel adData = (AdConfigModel) bean;
                if (adData == null) {
                    return;
                }
                mRequestAdDataMap.put(position, System.currentTimeMillis());
                BKAdDataManager.getInstance().saveAdData(adData);
            }

            @Override
            public void fail(String desc) {
                // Failure only frees the position. With no time recorded, the next supply check
                // may request again at once.
                requestingPosition.remove(position); // 请求失败
            }
        });
    }

    /**
     * 通用请求广告配置的一种实现方式
     *
     * @param posStr           广告位置信息
     * @param requestAdConfigListener 广告配置请求监听
     */
    public void requestAdDataInternal(final String posStr, final RequestAdConfigListener requestAdConfigListener) {
        new AdConfigRequest(posStr, new RequestListener() {
            @Override
            public void success(Object bean) {
                AdConfigModel model = (AdConfigModel) bean;
                // A null model fires neither callback, so the listener hears nothing.
                if (model == null) {
                    return;
                }
                // Saving happens before onSuccess, so the listener can already read the new data
                // through BKAdDataManager.
                BKAdDataManager.getInstance().saveAdData(model);
                // 回调请求结果
                if (requestAdConfigListener != null) {
                    requestAdConfigListener.onSuccess(model);
                }
            }

            @Override
            public void fail(String desc) {
                // 回调请求结果
                if (requestAdConfigListener != null) {
                    requestAdConfigListener.onFailed();
                }
            }
        });
    }

    /**
     * 请求幸运奖的广告数据
     */
    public void requestLuckyPrizeAdData(final RequestAdConfigListener requestAdConfigListener) {
        String luckyPrizeAdPosInfo = LuckyPrizeSDKConfigManager.getInstance().getNewLuckyPrizeAdPosInfo();
        // With no configured positions, the listener is told the request failed.
        if (TextUtils.isEmpty(luckyPrizeAdPosInfo)) {
            if (LuckyPrizeAdManager.getInstance().debug()) {
                // 只有在debug模式下才进行打印
                Log.e(TAG, "广告位未获取到,请检查是否配置以及当前网络状况");
            }
            if (requestAdConfigListener != null) {
                requestAdConfigListener.onFailed();
            }
            return;
        }
        requestAdDataInternal(luckyPrizeAdPosInfo, requestAdConfigListener);
    }

    /**
     * 请求幸运奖的广告配置
     */
    public void requestNewSingleLuckyPrizeAdConfig(final RequestAdConfigListener requestAdConfigListener) {
        String luckyPrizeAdPosInfo = LuckyPrizeSDKConfigManager.getInstance().getNewLuckyPrizeAdPosInfo();
        // Unlike requestLuckyPrizeAdData, an empty position list returns here without calling the
        // listener, so the caller gets no callback at all.
        if (TextUtils.isEmpty(luckyPrizeAdPosInfo)) {
            if (LuckyPrizeAdManager.getInstance().debug()) {
                // 只有在debug模式下才进行打印
                Log.e(TAG, "广告位未获取到,请检查是否配置以及当前网络状况");
            }
            return;
        }
        requestAdDataInternal(luckyPrizeAdPosInfo, requestAdConfigListener);
    }

    /**
     * 检查对应广告是否需要补充
     *
     * @param position
     */
    public void supplyAdDataIfNeed(int position) {
        BKAdDataManager localAdManager = BKAdDataManager.getInstance();
        AdConfigModel.AdPosInfo adPosInfo = localAdManager.getAdPosInfo(position);

        // The position info is a clone from the cache. A missing position or a hasData of 0 means
        // there is nothing to top up.
        if (adPosInfo == null || adPosInfo.hasData == 0) {
            return;
        }

        if (!adPosInfo.needSupplement()) {
            return;
        }

        // 算法模式为1时直接补充请求
        if (adPosInfo.getAdAlgMode() == 1) {
            requestAndSupplementAdData(position, 0);
            return;
        }

        // 有效广告数不超过2个时按配置数量补充
        if (adPosInfo.effectiveSize() <= 2) {
            // For example, 2 effective ads trigger a request for the configured number of ads,
            // while 3 trigger none.
            requestAndSupplementAdData(position, LuckyPrizeSDKConfigManager.getInstance().getRequestAdDataSize());
        }

    }

    /**
     * 请求更新广告配置结果监听
     */
    public interface RequestAdConfigListener {
        /**
         * Called after the model has been saved to memory and its disk write queued.
         */
        void onSuccess(AdConfigModel model);

        void onFailed();
    }

}
