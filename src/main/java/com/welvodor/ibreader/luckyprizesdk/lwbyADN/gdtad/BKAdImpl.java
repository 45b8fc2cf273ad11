/*
 * Loads native ads from the com.qq.e ad SDK for an ad position and hands each result to an
 * INativeAdCallback as a GDTNativeAd. init must run before fetchNativeAd, because it stores the
 * app id that every NativeUnifiedAD is built with and posts the SDK setup onto mHandler from the
 * parent helper. SDK results are delivered directly when mainThread() is true and otherwise
 * re-posted through mHandler, so success and failure take the same thread path.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyADN.gdtad;

import android.content.Context;

import androidx.annotation.Keep;

import com.welvodor.ibreader.luckyprizesdk.lwbyAdCache.IBKAd;
import com.welvodor.ibreader.luckyprizesdk.lwbyAdCache.IBKAdHelper;
import com.welvodor.ibreader.luckyprizesdk.lwbyCallback.INativeAdCallback;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;
import com.qq.e.ads.cfg.DownAPPConfirmPolicy;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * 广点通广告加载实现
 */
@Keep
public class BKAdImpl extends IBKAdHelper implements IBKAd  {

    /**
     * 广点通appId
     * */
    private String mAppId;

    /**
     * 初始化广点通
     */
    private void initGdtAD(final Context context, final String appId){
        try {
            // SDK setup is posted to mHandler rather than run inline, so the try covers only the
            // posting and not the later run of initWith.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    GDTADManager.getInstance().initWith(context, appId);
                }
            });
        }catch (Throwable e){
            e.printStackTrace();
        }
    }



    @Override
    public void fetchNativeAd(Context context, final AdConfigModel.AdPosItem adPosItem, final INativeAdCallback callback) {
        // The NativeUnifiedAD is built with the app id stored by init, so init must have been
        // called first.
        String codeId = adPosItem.adCodeId;
        NativeUnifiedAD mAdManager = new NativeUnifiedAD(context, mAppId, codeId, new NativeADUnifiedListener() {
            @Override
            public void onADLoaded(final List<NativeUnifiedADData> ads) {
                // A null or empty list is reported as a failure with code -1, and nothing is
                // delivered as success.
                if (ads == null|| ads.isEmpty()){
                    if(callback != null){
                        if(mainThread()){
                            callback.onFetchFail(-1,"adList == null ", adPosItem);
                        }else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFetchFail(-1,"adList == null ", adPosItem);
                                }
                            });
                        }
                    }
                    return;
                }
                // Each non-null ad becomes its own GDTNativeAd, so onFetchSucc fires once per ad:
                // a list of three ads gives three calls.
                for(final NativeUnifiedADData ad : ads){
                    if(ad != null && callback != null){
                        if(mainThread()){
                            callback.onFetchSucc(new GDTNativeAd(ad, adPosItem));
                        }else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onFetchSucc(new GDTNativeAd(ad, adPosItem));
                                }
                            });
                        }
                    }
                }
            }

            @Override
            public void onNoAD(final AdError adError) {
                // With no callback the no-ad result is dropped; otherwise the SDK's own error code
                // and message are forwarded with the position.
                if(callback == null){
                    return;
                }
                if(mainThread()){
                    callback.onFetchFail(adError.getErrorCode(),adError.getErrorMsg(),adPosItem);
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFetchFail(adError.getErrorCode(),adError.getErrorMsg(),adPosItem);
                    }
                });
            }
        });
        // Sets the SDK's download confirmation policy to NOConfirm before loading.
        mAdManager.setDownAPPConfirmPolicy(DownAPPConfirmPolicy.NOConfirm);
        // At least one ad is requested: an adCount of 0 or -2 loads 1, and an adCount of 3 loads
        // 3.
        int loadCount = Math.max(1, adPosItem.adCount);
        mAdManager.loadData(loadCount);
    }

    @Override
    public boolean init(Context context, String s){
        // Stores the id for later fetchNativeAd calls before the SDK setup is scheduled, and
        // returns true whether or not that setup later succeeds.
        mAppId = s;
        initGdtAD(context,s);
        return true;
    }

    @Override
    public void onAppExit() {
    }
}
