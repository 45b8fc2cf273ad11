/*
 * Receives the events of a video ad from fill through load, display, click, completion, reward,
 * skip, close and failure. Every method has an empty default body, so implementers override only
 * the events they need, and onFailed's position item is marked @Nullable.
 */
package com.welvodor.overseas.ad.callback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodor.overseas.ad.cache.CachedVideoAd;
import com.welvodor.overseas.ad.model.AdInfoBean;

public interface IVideoAdCallback {

    /**
     * 激励视频填充成功
     */
    default void onFetchSuccess(CachedVideoAd cachedVideoAd) {

    }

    /**
     * 广告加载成功
     */
    default void onLoad() {
    }

    /**
     * 展示成功，请求激励成功后，广告渲染成功再展示激励视频回调本方法
     */
    default void onShow() {
    }

    /**
     * 点击广告
     */
    default void onClick() {
    }

    /**
     * 关闭广告
     */
    default void onClose() {
    }

    /**
     * 播放完成
     */
    default void onPlayCompletion() {
    }

    /**
     * 激励奖励下发，表示是否激励成功
     */
    default void onVideoReward() {
    }

    /**
     * 视频投放产生错误回调,比如加载失败、点击等
     */
    default void onFailed(@NonNull int errCode, @NonNull String errMsg, @Nullable AdInfoBean.AdPosItem mAdPosItem) {
    }

    /**
     * 跳过了视频
     */
    default void onAdSkip() {

    }
}
