/*
 * Wraps one loaded NativeUnifiedADData as a CachedNativeAd: the constructor copies title, text,
 * images and app and video flags into the parent's fields, and the bind methods attach the ad to a
 * host ViewGroup. Each bind finds or creates a NativeAdContainer with id id_gdt_ad_container that
 * holds a LinearLayout click stub. It registers that stub as the SDK's only clickable view and
 * routes SDK exposure and click events to exposureStatistics and clickStatistics.
 * attachedViewGroup, set by the latest bind, is where onNativeAdClick later looks for the stub.
 * One advertiser logo bitmap is decoded in the background and shared by all instances.
 */
package com.welvodor.ibreader.luckyprizesdk.lwbyADN.gdtad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.welvodor.ibreader.luckyprizesdk.R;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.AdConfigModel;
import com.welvodor.ibreader.luckyprizesdk.lwbyModel.CachedNativeAd;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.ApplicationData;
import com.welvodor.ibreader.luckyprizesdk.lwbyNetwork.utils.Tools;
import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * 广点通广告对象
 */
public class GDTNativeAd extends CachedNativeAd {

    private static final String TAG = "GDTNativeAd";

    //广点通Logo, 放到静态变量， 初始化只执行一次
    private static Bitmap sAdvertiserLogo;
    /**
     * True from the moment a decode starts until its onPostExecute runs, so constructors called in
     * the meantime do not start a second decode.
     */
    private static boolean sIsLogoIniting = false;

    /**
     * Set to null by adDestroy; the methods that call into it check it for null first.
     */
    private NativeUnifiedADData mAdData;
    /**
     * Host view chosen by the most recent bind call; onNativeAdClick looks up the ad container
     * inside it, so a bind must happen before any click forwarding.
     */
    private ViewGroup attachedViewGroup;
    //视频view
    private MediaView mMediaView;


    public GDTNativeAd(NativeUnifiedADData adData, AdConfigModel.AdPosItem adPosItem){
        super(adPosItem);
        mAdData = adData;
        mTitle = adData.getTitle();
        mDesc = adData.getDesc();
        mContentImg = adData.getImgUrl();
        mMultiImg = adData.getImgList();
        mIconUrl = adData.getIconUrl();
        // When there is no single image but a list exists, the list supplies the content image: a
        // one-image list gives index 0, and a list of three gives index 1.
        if(TextUtils.isEmpty(mContentImg)&& mMultiImg != null && !mMultiImg.isEmpty()){
            //没有大图
            int index = 0;
            if(mMultiImg.size() >= 2){
                //有2张以上的图片, 显示第2张
                index = 1;
            }
            mContentImg = mMultiImg.get(index);
        }
        // Only app ads get the download label; other ads leave mBtnDesc untouched.
        if(mAdData.isAppAd()){
            mBtnDesc = "立即下载";
        }
        mIsAppAd = mAdData.isAppAd();
        // 广告类型2为视频广告
        mIsVideoAd = mAdData.getAdPatternType() == 2;
        // Every construction asks for the shared logo; decodeLogo returns at once if it is already
        // loaded or being loaded.
        decodeLogo();
    }

    private static void decodeLogo(){
        // Skips when a decode is in flight or a usable bitmap exists; a recycled bitmap counts as
        // missing and is decoded again.
        if(sIsLogoIniting || (sAdvertiserLogo != null && !sAdvertiserLogo.isRecycled())){
            return;
        }

        sIsLogoIniting = true;
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Decodes on a background thread from the global application context's resources,
                // so it does not depend on any Activity.
                sAdvertiserLogo = BitmapFactory.decodeResource(ApplicationData.globalContext.getResources(), R.mipmap.lwby_breader_ad_logo_gdt);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // onPostExecute runs on the main thread after the decode; clearing the flag here
                // lets a later call retry if the bitmap is null or gets recycled.
                sIsLogoIniting = false;
            }
        }.execute();
    }

    @Override
    public void adDestroy() {
        super.adDestroy();
        if(mAdData != null){
            // Releasing the SDK object and nulling the field makes later binds, resumes and
            // delayed video binding skip their SDK work.
            mAdData.destroy();
            mAdData = null;
        }
    }

    @Override
    public void adResume() {
        super.adResume();
        if(mAdData != null){
            mAdData.resume();
        }
    }

    @Override
    public void bindView(final ViewGroup adContainer, final int adPos){
        super.bindView(adContainer, adPos);
        // Nothing is attached when the container is missing or the ad was destroyed, although the
        // parent's bindView has already run.
        if(adContainer == null || mAdData == null){
            return;
        }
        try{
            // Prefers ad_content_container, then the ad_gdt_native_content_container fallback, and
            // finally the passed container itself.
            ViewGroup contentArea = (ViewGroup) adContainer.findViewById(R.id.ad_content_container);
            if(contentArea == null){
                contentArea = (ViewGroup) adContainer.findViewById(R.id.ad_gdt_native_content_container);
            }
            if(contentArea == null){
                attachedViewGroup = adContainer;
            }else {
                attachedViewGroup = contentArea;
            }


            NativeAdContainer mNativeAdContainer = (NativeAdContainer) attachedViewGroup.findViewById(R.id.id_gdt_ad_container);
            // The container is created only once per host; a rebind reuses it along with its stub,
            // so repeated binds do not stack extra containers.
            if(mNativeAdContainer == null) {
                mNativeAdContainer = new NativeAdContainer(attachedViewGroup.getContext());
                mNativeAdContainer.setId(R.id.id_gdt_ad_container);

                // Width is the screen width minus 10 dp on each side, and height is 9/16 of that
                // (0.5625); if dipToPixel(10) returns 30 on a 1080-pixel screen, the container is
                // 1020 by 573.
                int screenWidth = Tools.getScreenWidth() - Tools.dipToPixel(10.f)* 2;
                int screenHeight = (int) ((float)screenWidth * 0.5625f);//2 is number of margin left + right.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                attachedViewGroup.addView(mNativeAdContainer, lp);

                LinearLayout adClickStubLayout = new LinearLayout(attachedViewGroup.getContext());
                adClickStubLayout.setId(R.id.id_gdt_float_page_clickable_stub);

                // The stub fills the whole container and is its first child, which the removal
                // loop below and onNativeAdClick both rely on.
                mNativeAdContainer.addView(adClickStubLayout, screenWidth, screenHeight);
            }

            List<View> clickableViews = new ArrayList<>();
            // Only the stub is handed to the SDK as a clickable view, so clicks reach the SDK
            // through it.
            clickableViews.add(mNativeAdContainer.findViewById(R.id.id_gdt_float_page_clickable_stub));

            // Each bind replaces the listener, so exposure and click statistics are reported for
            // the adPos of the latest bind.
            mAdData.setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    exposureStatistics(adPos);
                }

                @Override
                public void onADStatusChanged() {
                }

                @Override
                public void onADError(AdError adError) {
                }

                @Override
                public void onADClicked() {
                    clickStatistics(adPos);
                }
            });
            mAdData.bindAdToView(attachedViewGroup.getContext(), mNativeAdContainer, null, clickableViews);

            //移除bindAdToView之后除点击占位view外的子view
            for(int i = mNativeAdContainer.getChildCount() - 1; i > 0; i--){
                // Counts down to index 1, so removals never shift the indices still to visit, and
                // child 0, the stub, stays in place.
                mNativeAdContainer.removeViewAt(i);
            }
        }catch (Throwable e){
            e.printStackTrace();
            // Any failure during binding is printed and reported through cacheLogReport instead of
            // reaching the caller.
            cacheLogReport(e.getMessage());
        }
    }

    /**
     * Same binding as bindView, except that only ad_content_container is tried before the passed
     * container and the side margin comes from the margin argument in dp; with margin 16 and
     * dipToPixel(16) = 48 on a 1080-pixel screen, the container is 984 by 553.
     */
    @Override
    public void bindViewWithMargin(ViewGroup adContainer, int margin, final int adPos){
        super.bindViewWithMargin(adContainer, margin, adPos);
        if(adContainer == null || mAdData == null){
            return;
        }
        try{
            ViewGroup contentArea = (ViewGroup) adContainer.findViewById(R.id.ad_content_container);
            if(contentArea != null){
                attachedViewGroup = contentArea;
            }else {
                attachedViewGroup = adContainer;
            }


            NativeAdContainer mNativeAdContainer = (NativeAdContainer) attachedViewGroup.findViewById(R.id.id_gdt_ad_container);
            if(mNativeAdContainer == null) {
                mNativeAdContainer = new NativeAdContainer(attachedViewGroup.getContext());
                mNativeAdContainer.setId(R.id.id_gdt_ad_container);

                int screenWidth = Tools.getScreenWidth() - Tools.dipToPixel(margin)* 2;
                int screenHeight = (int) ((float)screenWidth * 0.5625f);//2 is number of margin left + right.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                attachedViewGroup.addView(mNativeAdContainer, lp);

                LinearLayout adClickStubLayout = new LinearLayout(attachedViewGroup.getContext());
                adClickStubLayout.setId(R.id.id_gdt_float_page_clickable_stub);

                mNativeAdContainer.addView(adClickStubLayout, screenWidth, screenHeight);
            }

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(mNativeAdContainer.findViewById(R.id.id_gdt_float_page_clickable_stub));

            mAdData.setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    exposureStatistics(adPos);
                }

                @Override
                public void onADStatusChanged() {
                }

                @Override
                public void onADError(AdError adError) {
                }

                @Override
                public void onADClicked() {
                    clickStatistics(adPos);
                }
            });
            mAdData.bindAdToView(attachedViewGroup.getContext(), mNativeAdContainer, null, clickableViews);

            //移除bindAdToView之后除点击占位view外的子view
            for(int i = mNativeAdContainer.getChildCount() - 1; i > 0; i--){
                mNativeAdContainer.removeViewAt(i);
            }
        }catch (Throwable e){
            e.printStackTrace();
            cacheLogReport(e.getMessage());
        }
    }

    /**
     * Same binding again, but the container and stub use the caller's width and height in pixels,
     * and the whole adContainer is made clickable.
     */
    @Override
    public void bindViewWithSize(ViewGroup adContainer, int width, int height, final int adPos){
        super.bindViewWithSize(adContainer, width, height, adPos);
        if(adContainer == null || mAdData == null){
            return;
        }
        try{
            ViewGroup contentArea = (ViewGroup) adContainer.findViewById(R.id.ad_content_container);
            if(contentArea != null){
                attachedViewGroup = contentArea;
            }else {
                attachedViewGroup = adContainer;
            }


            NativeAdContainer mNativeAdContainer = (NativeAdContainer) attachedViewGroup.findViewById(R.id.id_gdt_ad_container);
            if(mNativeAdContainer == null) {
                mNativeAdContainer = new NativeAdContainer(attachedViewGroup.getContext());
                mNativeAdContainer.setId(R.id.id_gdt_ad_container);

                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                attachedViewGroup.addView(mNativeAdContainer, lp);

                LinearLayout adClickStubLayout = new LinearLayout(attachedViewGroup.getContext());
                adClickStubLayout.setId(R.id.id_gdt_float_page_clickable_stub);

                mNativeAdContainer.addView(adClickStubLayout, width, height);
            }

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(mNativeAdContainer.findViewById(R.id.id_gdt_float_page_clickable_stub));

            mAdData.setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    exposureStatistics(adPos);
                }

                @Override
                public void onADStatusChanged() {
                }

                @Override
                public void onADError(AdError adError) {
                }

                @Override
                public void onADClicked() {
                    clickStatistics(adPos);
                }
            });
            mAdData.bindAdToView(attachedViewGroup.getContext(), mNativeAdContainer, null, clickableViews);

            //移除bindAdToView之后除点击占位view外的子view
            for(int i = mNativeAdContainer.getChildCount() - 1; i > 0; i--){
                mNativeAdContainer.removeViewAt(i);
            }
            // Clicks anywhere on adContainer go through onNativeAdClick to the stub and are then
            // recorded by the click-tracking helper.
            adContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    onNativeAdClick(v);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }catch (Throwable e){
            e.printStackTrace();
            cacheLogReport(e.getMessage());
        }
    }

    @Nullable
    @Override
    public Bitmap getAdvertiserLogo(){
        // A missing or recycled logo starts a decode and returns null; the bitmap is returned on a
        // later call, after the background decode has finished.
        if(sAdvertiserLogo == null || sAdvertiserLogo.isRecycled()){
            decodeLogo();
            return null;
        }
        return sAdvertiserLogo;
    }


    @Override
    public String getAdvertiserName() {
        return "广点通广告";
    }

    @Override
    public int getDownloadProgress() {
        if(mAdData != null){
            int progress = mAdData.getProgress();
            String progressLog = "GDT getProgress = " + progress;
            // Returns the SDK's progress value; the parent's value is used only once adDestroy has
            // cleared the ad.
            return mAdData.getProgress();
        }
        return super.getDownloadProgress();
    }

    /**
     * 将广点通的应用状态转换为下载状态
     * */
    @Override
    public int getDownloadStatus() {
        if (mAdData == null){
            return super.getDownloadStatus();
        }
        // Maps the SDK app status onto this module's download status codes: 1 becomes 5, 4 becomes
        // 1, 8 becomes 4, and any other value, such as 2, falls back to the parent's status.
        int gdtStatus = mAdData.getAppStatus();
        switch (gdtStatus){
            case 1:
                return 5;
            case 4:
                return 1;
            case 8:
                return 4;
            default:
                return super.getDownloadStatus();
        }
    }

    @Override
    public String getECPMLevel() {
        if(mAdData == null){
            return null;
        }
        // Returns null both after adDestroy and when the SDK call throws, so callers must accept
        // null.
        try{
            return mAdData.getECPMLevel();
        }catch (Exception e){
            e.printStackTrace();
            cacheLogReport(e.getMessage());
            return null;
        }
    }

    @Nullable
    @Override
    public View getVideoView(final Activity activity) {
        try{
            // Only video ads get a MediaView; for other ads the current mMediaView is returned,
            // which stays null unless it was set earlier.
            if(mIsVideoAd){
                mMediaView = new MediaView(activity);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // The Handler below is built with no Looper argument, so it uses the calling
                // thread's Looper; this method must run on a thread that has one.
                mMediaView.setLayoutParams(layoutParams);
                //延迟50毫秒绑定视频
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The ad may be destroyed during the 50 ms wait, so the null check is
                        // repeated inside the delayed task.
                        if (mAdData == null){
                            return;
                        }
                        // Video autoplays muted, with autoplay policy 1 passed to the SDK's
                        // VideoOption builder.
                        VideoOption option = new VideoOption.Builder().setAutoPlayMuted(true).setAutoPlayPolicy(1).build();
                        mAdData .bindMediaView(mMediaView, option, null);
                    }
                }, 50);

            }
        }catch (Throwable e){
            e.printStackTrace();
            cacheLogReport(e.getMessage());
        }
        // The MediaView is returned at once, before the SDK binds video into it.
        return mMediaView;
    }

    @Override
    public boolean isAdAvailable(Context context){
        // Available when there is a content image or a non-empty image list; the constructor
        // already fills mContentImg from the list, so in practice this tests for any image at all.
        return !(TextUtils.isEmpty(mContentImg) && (mMultiImg == null || mMultiImg.isEmpty()));
    }

    @Override
    public void onNativeAdClick(View view) {
        // Looks the container up again under attachedViewGroup instead of keeping a reference, and
        // does nothing if the container or its first child is gone.
        NativeAdContainer mNativeAdContainer = (NativeAdContainer) attachedViewGroup.findViewById(R.id.id_gdt_ad_container);
        if(mNativeAdContainer == null) {
            return;
        }
        View clickStub = mNativeAdContainer.getChildAt(0);
        if(clickStub == null){
            return;
        }
        // Hands the tap to the stub that the bind methods registered as clickable with the SDK.
        clickStub.performClick();
    }

    /**
     * Activity overload with the same steps as the two-argument bindView, including both
     * content-area lookups and the 10 dp side margins; the activity is passed only to the parent.
     */
    @Override
    public void bindView(Activity activity, final ViewGroup adContainer, final int adPos) {
        super.bindView(activity, adContainer, adPos);
        if(adContainer == null || mAdData == null){
            return;
        }
        try{
            ViewGroup contentArea = (ViewGroup) adContainer.findViewById(R.id.ad_content_container);
            if(contentArea == null){
                contentArea = (ViewGroup) adContainer.findViewById(R.id.ad_gdt_native_content_container);
            }
            if(contentArea == null){
                attachedViewGroup = adContainer;
            }else {
                attachedViewGroup = contentArea;
            }


            NativeAdContainer mNativeAdContainer = (NativeAdContainer) attachedViewGroup.findViewById(R.id.id_gdt_ad_container);
            if(mNativeAdContainer == null) {
                mNativeAdContainer = new NativeAdContainer(attachedViewGroup.getContext());
                mNativeAdContainer.setId(R.id.id_gdt_ad_container);

                int screenWidth = Tools.getScreenWidth() - Tools.dipToPixel(10.f)* 2;
                int screenHeight = (int) ((float)screenWidth * 0.5625f);//2 is number of margin left + right.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                attachedViewGroup.addView(mNativeAdContainer, lp);

                LinearLayout adClickStubLayout = new LinearLayout(attachedViewGroup.getContext());
                adClickStubLayout.setId(R.id.id_gdt_float_page_clickable_stub);

                mNativeAdContainer.addView(adClickStubLayout, screenWidth, screenHeight);
            }

            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(mNativeAdContainer.findViewById(R.id.id_gdt_float_page_clickable_stub));

            mAdData.setNativeAdEventListener(new NativeADEventListener() {
                @Override
                public void onADExposed() {
                    exposureStatistics(adPos);
                }

                @Override
                public void onADStatusChanged() {
                }

                @Override
                public void onADError(AdError adError) {
                }

                @Override
                public void onADClicked() {
                    clickStatistics(adPos);
                }
            });
            mAdData.bindAdToView(attachedViewGroup.getContext(), mNativeAdContainer, null, clickableViews);

            //移除bindAdToView之后除点击占位view外的子view
            for(int i = mNativeAdContainer.getChildCount() - 1; i > 0; i--){
                mNativeAdContainer.removeViewAt(i);
            }
        }catch (Throwable e){
            e.printStackTrace();
            cacheLogReport(e.getMessage());
        }
    }
}
