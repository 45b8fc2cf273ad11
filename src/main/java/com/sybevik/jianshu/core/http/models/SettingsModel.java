/*
 * Serializable settings bean holding several interval values, an ad source string and a request
 * timeout, each read and written through a plain getter and setter pair. Nothing here validates or
 * converts the values, so callers must agree on units and ranges. A new instance has
 * nativeInterval at 2, adSource at null and every other field at 0.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class SettingsModel implements Serializable {

    /**
     * 底部广告间隔
     */
    private long bottomLoopInterval;

    /**
     * default is 2
     */
    private int nativeInterval = 2;

    /**
     * 插屏广告间隔
     */
    private long interstitialInterval;

    /**
     * 热启动间隔
     */
    private long hotInterval;

    /**
     * 广告来源
     */
    private String adSource;

    /**
     * 广告请求超时时长
     */
    private long timeout;

    public long getBottomLoopInterval() {
        return bottomLoopInterval;
    }

    public void setBottomLoopInterval(long bottomLoopInterval) {
        this.bottomLoopInterval = bottomLoopInterval;
    }

    public int getNativeInterval() {
        return nativeInterval;
    }

    public void setNativeInterval(int nativeInterval) {
        this.nativeInterval = nativeInterval;
    }

    public long getInterstitialInterval() {
        return interstitialInterval;
    }

    public void setInterstitialInterval(long interstitialInterval) {
        this.interstitialInterval = interstitialInterval;
    }

    public long getTimeout() {
        return timeout;
    }

    /**
     * Stored exactly as given; zero or negative values are not rejected here.
     */
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getHotInterval() {
        return hotInterval;
    }

    public void setHotInterval(long hotInterval) {
        this.hotInterval = hotInterval;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }
}
