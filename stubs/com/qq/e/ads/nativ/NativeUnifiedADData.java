// Stand-in for the Tencent GDT (Youlianghui) ad SDK (no registry serves it): only what the app calls.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.pi.IBidding;

import java.util.List;

/** An ad the SDK returned; this stand-in returns none, so nothing implements it. */
public interface NativeUnifiedADData extends IBidding {
    String getTitle();

    String getDesc();

    String getImgUrl();

    List<String> getImgList();

    String getIconUrl();

    boolean isAppAd();

    int getAdPatternType();

    int getPictureWidth();

    int getPictureHeight();

    int getProgress();

    int getAppStatus();

    int getECPM();

    String getECPMLevel();

    boolean isValid();

    NativeUnifiedADAppMiitInfo getAppMiitInfo();

    void setNativeAdEventListener(NativeADEventListener listener);

    void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params, List<View> clickViews);

    void bindMediaView(MediaView view, VideoOption option, Object listener);

    void resume();

    void resumeVideo();

    void destroy();
}
