/*
 * Loads splash and native ads through a shared singleton. Each fetch checks the listener, the
 * config and the slot code, raises the count to at least 1, and asks AdMainHttp for ADX data. The
 * response goes to the matching parse overload. Splash parse takes the first ad and rejects
 * unsupported creative types. Native parse turns every ad that has a creative into a BRNativeAd,
 * works out its display mode from the video shape or the vertical flag, and fills in image data.
 */
package com.welvodor.overseas.ad.impl.bradsdk.core;

import android.content.Context;
import android.text.TextUtils;

import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.impl.bradsdk.BRAdSDK;
import com.welvodor.overseas.ad.impl.bradsdk.BRConstant;
import com.welvodor.overseas.ad.impl.bradsdk.ad.BRNativeAd;
import com.welvodor.overseas.ad.impl.bradsdk.model.AdsModel;
import com.welvodor.overseas.ad.impl.bradsdk.model.BRAdModel;
import com.welvodor.overseas.ad.impl.bradsdk.model.BRCreative;
import com.welvodor.overseas.ad.impl.bradsdk.splash.BRSplashAd;
import com.welvodor.overseas.ad.request.AdMainHttp;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告加载类，包含开屏和原生广告的加载
 */
public class BRAdNative implements IBRAdNative {

    private static BRAdNative sAd;

    /**
     * Lazily creates the one shared loader instance.
     */
    public static BRAdNative getInstance() {
        if (sAd == null) {
            synchronized (BRAdNative.class) {
                if (sAd == null) {
                    sAd = new BRAdNative();
                }
            }
        }
        return sAd;
    }

    /**
     * 开屏广告
     *
     * @param adConfig         开屏广告配置项，目前包含广告id
     * @param context          上下文
     * @param splashAdListener 开屏广告监听
     */
    @Override
    public void fetchSplashAd(final BRAdConfig adConfig, final Context context, final SplashAdListener splashAdListener) {
        // With no listener there is nobody to notify, so the call only logs and returns.
        if (splashAdListener == null) {
            Trace.d(BRAdSDK.SDK_TAG, "【BRAdNative】[fetchSplashAd] splashAdListener is null");
            return;
        }
        if (adConfig == null) {
            Trace.d(BRAdSDK.SDK_TAG, "【BRAdNative】[fetchSplashAd] adConfig is null");
            splashAdListener.onError(4, "adConfig is null");
            return;
        }
        final String adCode = adConfig.getAdCodeId();
        if (TextUtils.isEmpty(adCode)) {
            Trace.d(BRAdSDK.SDK_TAG, "【BRAdNative】[fetchSplashAd] adCode is null");
            splashAdListener.onError(4, "adCode is null");
            return;
        }
        // For example, a count of 0 or -2 becomes 1, and 3 stays 3.
        int adCount = adConfig.getAdCount();
        if (adCount <= 0) {
            adCount = 1;// 至少请求一个广告
        }
        Trace.d(BRAdSDK.SDK_TAG, "【BRAdNative】[fetchSplashAd] BRAdConfig: " + adConfig);
        // The response callback passes the slot code and context through to parse, which builds
        // the splash ad.
        AdMainHttp.getInstance().getAdxData(adCode, adCount, obj -> parse(obj, adCode, context, splashAdListener));
    }

    /**
     * The listener reports exactly one outcome: no ad when the response or its list is null or
     * empty, an error for grouped or video creatives, and otherwise a loaded splash ad.
     */
    private void parse(Object obj, String adCode, Context context, SplashAdListener listener) {
        if (obj == null) {
            if (listener != null) {
                listener.onNoAd();
            }
            return;
        }

        // Assumes AdMainHttp delivers either null or a BRAdModel; any other type makes this cast
        // throw.
        BRAdModel adModel = (BRAdModel) obj;
        List<AdsModel> list = adModel.getAds();

        if (list == null || list.isEmpty()) {
            if (listener != null) {
                listener.onNoAd();
            }
            return;
        }

        // Only the first ad is used for a splash; it is given the response-level seat before the
        // BRSplashAd is built.
        AdsModel model = list.get(0);
        model.setSeat(adModel.getSeat());
        int crType = model.getCrType();
        if (crType == BRConstant.MODE_IMAGE_THREE) {//组图
            if (listener != null) {
                listener.onError(BRConstant.SPLASH_TYPE_ERROR, "开屏广告不支持组图类型");
            }
        } else if (crType == BRConstant.MODE_VIDEO_VERTICAL || crType == BRConstant.MODE_VIDEO) {//视频
            if (listener != null) {
                listener.onError(BRConstant.SPLASH_TYPE_ERROR, "开屏广告暂时不支持视频类型，正在支持中...");
            }
        } else {
            BRSplashAd ad = new BRSplashAd(context, adCode, model);
            if (listener != null) {
                listener.onNativeAdLoad(ad);
            }
        }
    }

    @Override
    public void fetchNativeAd(BRAdConfig adConfig, BRNativeAdListener brNativeAdListener) {
        if (brNativeAdListener == null) {
            Trace.d(BRAdSDK.SDK_TAG, "【BRAdNative】[fetchNativeAd] splashAdListener is null");
            return;
        }
        if (adConfig == null) {
            Trace.d(BRAdSDK.SDK_TAG, "【BRAdNative】[fetchNativeAd] adConfig is null");
            brNativeAdListener.onError(4, "adConfig is null");
            return;
        }
        if (TextUtils.isEmpty(adConfig.getAdCodeId())) {
            Trace.d(BRAdSDK.SDK_TAG, "【BRAdNative】[fetchNativeAd] adCode is null");
            brNativeAdListener.onError(4, "adCode is null");
            return;
        }

        // Same floor of one ad as in fetchSplashAd: Math.max(0, 1) gives 1.
        int adCount = Math.max(adConfig.getAdCount(), 1);// 至少请求一个广告
        Trace.d(BRAdSDK.SDK_TAG, "【BRAdNative】[fetchNativeAd] BRAdConfig: " + adConfig);
        String adCode = adConfig.getAdCodeId();
        AdMainHttp.getInstance().getAdxData(adCode, adCount, obj -> parse(obj, adCode, brNativeAdListener));
    }

    /**
     * The listener is never null here, because fetchNativeAd returns early when it is null.
     */
    private void parse(Object obj, String adCode, BRNativeAdListener listener) {
        if (obj == null) {
            listener.onNoAd();
            return;
        }

        BRAdModel adModel = (BRAdModel) obj;
        Trace.d("adModel:" + adModel);
        List<AdsModel> list = adModel.getAds();
        if (list == null || list.isEmpty()) {
            listener.onNoAd();
            return;
        }
        // Ads without a creative are skipped, so the list passed to onNativeAdLoad can be empty
        // even when the response had ads.
        List<BRNativeAd> nativeAdList = new ArrayList<>();
        for (AdsModel model : list) {
            BRCreative creative = model.getCreative();
            if (creative != null) {
                BRNativeAd nativeAd = new BRNativeAd();
                //行为
                nativeAd.setInteractionType(model.getInteractType());

                //标题
                String title = creative.getTitle();
                nativeAd.setTitle(title);

                //价格
                nativeAd.setECPM(model.getPrice());
                //广告位id
                nativeAd.setAdCodeId(adCode);

                //获取图标
                nativeAd.setIconUrl(creative.getIconUrl());
                //获取描述
                nativeAd.setDescription(creative.getDescription());

                nativeAd.setAdsModel(model);

                //设置模板类型
                int crType = model.getCrType();
                nativeAd.setImageMode(crType);
                Trace.d(BRAdSDK.SDK_TAG, "【BRAdNative】[parse] crType: " + crType);
                if (creative.getVideo() != null) {
                    int w = creative.getVideo().getW();
                    int h = creative.getVideo().getH();
                    // Height over width: a 1080x1920 video gives 1920/1080, which equals 16/9 in
                    // float, so it counts as vertical, while 1920x1080 gives 0.5625. A width of 0
                    // gives Infinity when the height is positive, which counts as vertical, or NaN
                    // when the height is also 0, which does not.
                    float scaleNumber = h * 1f / w;
                    float _16F9 = 16 * 1f / 9;

                    Trace.d(BRAdSDK.SDK_TAG, "【BRAdNative】[parse] video scale: " + scaleNumber);
                    Trace.d(BRAdSDK.SDK_TAG, "【BRAdNative】[parse] video 16f /9: " + _16F9);

                    boolean isVertical = creative.isVertical();
                    // The non-short-circuit | evaluates both booleans; either a tall ratio or the
                    // creative's vertical flag is enough.
                    if (scaleNumber >= _16F9 | isVertical) {
                        nativeAd.setImageMode(BRConstant.MODE_VIDEO_VERTICAL);
                    }
                }

                /*
                 * 1，大图
                 * 2，小图
                 * 3，组图
                 * 4，视频
                 * 5，竖版视频
                 * 6.竖版图片
                 */
                List<BRCreative.Imgs> imgs = creative.getImgs();

                if (imgs != null && !imgs.isEmpty()) {
                    // The switch uses the crType from the response, not any mode changed above, so
                    // video types take the default branch and get no image fields.
                    switch (crType) {
                        case BRConstant.MODE_IMAGE_LARGE:
                        case BRConstant.MODE_IMAGE_SMALL:
                            //正常渲染
                            BRCreative.Imgs imgIn = imgs.get(0);
                            nativeAd.setImageUrl(imgIn.getUrl());
                            nativeAd.setImageHeight(imgIn.getH());
                            nativeAd.setImageWidth(imgIn.getW());
                            // For large or small images, a vertical creative moves the mode to
                            // vertical image, replacing any vertical video mode set above.
                            if (creative.isVertical()) {
                                nativeAd.setImageMode(BRConstant.MODE_IMAGE_VERTICAL);
                            }
                            break;
                        // A grouped creative keeps only the URLs of all its images, in order, and
                        // no size.
                        case BRConstant.MODE_IMAGE_THREE:
                            //渲染组图
                            List<String> imgList = new ArrayList<>();
                            for (BRCreative.Imgs img : imgs) {
                                imgList.add(img.getUrl());
                            }
                            nativeAd.setImgs(imgList);
                            break;
                        default:
                            break;
                    }
                }
                nativeAdList.add(nativeAd);
            }

        }
        listener.onNativeAdLoad(nativeAdList);
    }
}
