/*
 * Wraps one loaded JADNative item and its material data as a cached native ad. The constructor
 * copies the title, text and images and sets the layout and video flags that the base class reads.
 * The bindView overloads register a container with the SDK so that clicks and exposures reach the
 * base statistics methods. The video-capable bindings attach a muted VideoView whose listeners
 * report start, pause, resume, completion and error to the SDK video reporter. mDuration is the
 * playback position in milliseconds, shared by all these callbacks, and transferDuration turns it
 * into seconds for each report. bindView(Activity, ...) wires video only if getVideoView has
 * already set mVideoView, while bindViewWithJD takes the VideoView as an argument.
 */
package com.welvodor.overseas.ad.impl.jdad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jd.ad.sdk.dl.addata.JADMaterialData;
import com.jd.ad.sdk.dl.model.IJADExtra;
import com.jd.ad.sdk.nativead.JADNative;
import com.jd.ad.sdk.nativead.JADNativeInteractionListener;
import com.jd.ad.sdk.nativead.JADNativeWidget;
import com.welvodor.overseas.R;
import com.welvodor.overseas.ActivityTracker;
import com.welvodor.overseas.ad.Trace;
import com.welvodor.overseas.ad.cache.CachedNativeAd;
import com.welvodor.overseas.ad.model.AdInfoBean;
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class JDNativeAd extends CachedNativeAd {

    // 媒体播放器
    private MediaPlayer mMediaPlayer;
    // 视频view
    private VideoView mVideoView;
    /**
     * Last known playback position in milliseconds. It is written on pause, prepare, completion
     * and error, read back by seekTo when the player is prepared again, and converted by
     * transferDuration for every video report.
     */
    private int mDuration = 0;
    // 京媒体广告 item
    private JADNative mJadNative;
    /**
     * Kept after construction so that the video bindings can read the video URL later, when the
     * player is set up.
     */
    private JADMaterialData mJadMaterialData;


    /**
     * JadMaterialData must be non-null, because its getters are called directly without a check.
     */
    protected JDNativeAd(JADNative JadNative ,JADMaterialData JadMaterialData, @NonNull AdInfoBean.AdPosItem adPosItem) {
        super(adPosItem);
        this.mJadNative = JadNative;
        this.mJadMaterialData = JadMaterialData;

        mTitle = JadMaterialData.getTitle();
        mDesc = JadMaterialData.getDescription();

        // Two or more URLs give a three-image ad: every URL is copied and the first becomes the
        // cover. Exactly one gives a big-image ad. A null or empty list leaves both flags unset.
        // Example: three URLs give a three-element mMultiImg, the first URL as mContentImg, and
        // mIsThreeImgAd set to true.
        List<String> imageUrls = JadMaterialData.getImageUrls();
        if (imageUrls != null && !imageUrls.isEmpty()) {
            int size = imageUrls.size();
            if (size > 1) {
                mMultiImg = new ArrayList<>();
                mMultiImg.addAll(imageUrls);
                mContentImg = imageUrls.get(0);
                mIsThreeImgAd = true;
            } else {
                mContentImg = imageUrls.get(0);
                mIsBigImgAd = true;
            }
        }

        // 视频广告
        int adSubType = JadMaterialData.getMediaSpecSetType();
        // The video flags are set only when a video URL is present. Subtype 10007 sets only
        // mIsVideoAd, and 10008 also sets the vertical flag. Any other subtype leaves the ad
        // non-video even when it has a URL.
        if (!TextUtils.isEmpty(JadMaterialData.getVideoUrl())) {
            if (adSubType == 10007) {
                mIsVideoAd = true;
            } else if (adSubType == 10008) {
                mIsVideoAd = true;
                mIsVerticalVideoAd = true;
            }
        }

        // Read by getAdInteractionView to choose the shake or swipe widget.
        mAdInteractionType = JadMaterialData.getEventInteractionType();
    }

    @Override
    public boolean adAvailable() {
        // Once adDestroy has cleared mJadNative, the ad counts as unavailable whatever its cache
        // age.
        if (mJadNative == null) {
            return false;
        }
        return adAvailableByCacheTime();
    }

    @Override
    public void adDestroy() {
        super.adDestroy();
        Trace.d("adPause :" + mJadNative + " mVideoView : " + mVideoView + " mMediaPlayer : " + mMediaPlayer);
        // Clearing mJadNative makes every later pause, resume, bind and price call return early or
        // do nothing.
        if (mJadNative != null) {
            mJadNative.destroy();
            mJadNative = null;
        }
        if (mVideoView != null) {
            mVideoView.pause();
            mVideoView.stopPlayback();
            mVideoView = null;
            Trace.d("mVideoView :" + mVideoView);
        }
        // Releases the player captured in onPrepared. Clearing the field lets a repeated destroy
        // skip the release.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void adPause() {
        super.adPause();
        Trace.d("adPause :" + mJadNative + "mVideoView :" + mVideoView);
        try {
            if (mJadNative != null) {
                if (mVideoView != null) {
                    // The position is captured even when the video is already paused, so that the
                    // next onPrepared seeks back to it and the pause report carries it.
                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                    }
                    mDuration = mVideoView.getCurrentPosition();
                    Trace.d("float_ad jd_ad video_log onPause " + mDuration);
                }
                // Reported whenever the SDK item exists, even with no video view, using the
                // position last stored in mDuration.
                mJadNative.getJADVideoReporter().reportVideoPause(transferDuration());
            }
        } catch (Throwable throwable) {
            // Failures from the view or the reporter are swallowed, so the lifecycle call never
            // throws.
            throwable.printStackTrace();
        }
    }

    @Override
    public void adResume() {
        super.adResume();
        Trace.d("adPause :" + mJadNative + "mVideoView:" + mVideoView);
        try {
            if (mJadNative != null) {
                if (mVideoView != null) {
                    // start continues from the VideoView's own position. mDuration is not updated
                    // here, so the resume report uses the value stored at pause.
                    mVideoView.start();
                    Trace.d("float_ad jd_ad video_log onResume " + mDuration);
                }
                // 上报视频继续播放
                mJadNative.getJADVideoReporter().reportVideoResume(transferDuration());
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void bindView(ViewGroup container, int viewCode) {
        super.bindView(container, viewCode);
        if (container == null) {
            return;
        }
        try {
            if (mJadNative == null) {
                return;
            }
            // The topmost tracked Activity hosts the registration. With no tracked activity,
            // nothing is registered.
            Stack<Activity> stack = ActivityTracker.getActivityStack();
            Activity preActivity = null;
            if (stack != null && !stack.empty()) {
                preActivity = stack.peek();
            }
            if (preActivity == null) {
                return;
            }
            List<View> clickList = new ArrayList<>();
            // Click targets come from a list stored as a tag on the container. They are copied
            // into a new list, and a missing tag means an empty list is passed.
            List<View> views = (List<View>) container.getTag(R.id.id_common_click_btn_list);
            if (views != null) {
                clickList.addAll(views);
            }
            // The listener passes SDK clicks and exposures to the base statistics with this
            // binding's viewCode, and ignores close.
            mJadNative.registerNativeView(preActivity, container, clickList, null, new JADNativeInteractionListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    clickStatistics(viewCode);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }

                @Override
                public void onExposure() {
                    exposureStatistics(viewCode);
                }

                @Override
                public void onClose(@Nullable View view) {

                }
            });
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void bindViewWithJD(Activity preActivity, ViewGroup container, VideoView videoView, List<View> views, int viewCode) {
        super.bindViewWithJD(preActivity, container, videoView, views, viewCode);
        Trace.d(" bindViewWithJD " + videoView);
        if (container == null) {
            return;
        }
        try {
            if (mJadNative == null) {
                return;
            }
            mJadNative.registerNativeView(preActivity, container, views, null, new JADNativeInteractionListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    clickStatistics(viewCode);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }

                @Override
                public void onExposure() {
                    exposureStatistics(viewCode);
                }

                @Override
                public void onClose(@Nullable View view) {

                }
            });
            if (videoView != null) {
                mVideoView = videoView;
                // The path is set and playback started in a posted runnable. It runs after this
                // method has installed the listeners below, and it checks both fields again
                // because adDestroy may have cleared them.
                if (isNativeVideoAd()) {
                    mVideoView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mJadMaterialData != null && mVideoView != null) {
                                mVideoView.setVideoPath(mJadMaterialData.getVideoUrl());
                                mVideoView.start();
                            }
                        }
                    });
                    // The view stays black until the first frame renders, and then the info
                    // listener makes it transparent.
                    mVideoView.setBackgroundColor(Color.parseColor("#000000"));
                    mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            if (mVideoView == null){
                                Trace.d("mp : " + mp);
                                return;
                            }
                            Trace.d("mVideoView  不为空: " + mVideoView);

                            mMediaPlayer = mp;
                            // A volume of 0 on both channels mutes the ad.
                            mMediaPlayer.setVolume(0f, 0f);
                            if (mJadNative != null) {
                                // seekTo restores the saved position, which is 0 on the first
                                // play. The actual position is then read back and reported as the
                                // start, for example 2500 ms as 2.5 seconds.
                                mVideoView.seekTo(mDuration);
                                mDuration = mVideoView.getCurrentPosition();
                                Trace.d("float_ad jd_ad video_log onPrepared " + mDuration);
                                if (mJadNative != null) {
                                    mJadNative.getJADVideoReporter().reportVideoStart(transferDuration());
                                }
                            }
                            mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                                @Override
                                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                        mVideoView.setBackgroundColor(Color.TRANSPARENT);
                                    }
                                    // Returning true marks every info event as handled.
                                    return true;
                                }
                            });
                        }
                    });
                    mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            if (mVideoView == null) {
                                return;
                            }
                            // The full length is stored and reported, for example 15000 ms as
                            // 15.0, and start then plays the video again from the beginning as a
                            // loop.
                            mDuration = mVideoView.getDuration();
                            Trace.d("float_ad jd_ad video_log onCompletion " + mDuration + ", curPos:" + videoView.getCurrentPosition());
                            if (mJadNative != null) {
                                mJadNative.getJADVideoReporter().reportVideoCompleted(transferDuration());
                            }
                            if (mVideoView != null) {
                                mVideoView.start();
                            }
                        }
                    });
                    mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra) {
                            Trace.d("float_ad jd_ad VideoViewLog ======== onError ========, what: " + what + ", extra: " + extra);
                            // 若播放失败，上报video error
                            if (mJadNative != null) {
                                // The position at failure is reported with the what and extra
                                // codes. Returning false leaves the error to VideoView's default
                                // handling.
                                mDuration = videoView.getCurrentPosition();
                                Trace.d("video_log onError " + mDuration);
                                mJadNative.getJADVideoReporter().reportVideoError(transferDuration(), what, extra);
                            }
                            return false;
                        }
                    });
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

    @Override
    public View getAdInteractionView(Context context) {
        // Type 1 gives the shake widget, type 2 gives the swipe widget, and any other value falls
        // back to the base view.
        if (mAdInteractionType == 1) {
            return JADNativeWidget.getShakeAnimationView(context);
        } else if (mAdInteractionType == 2) {
            return JADNativeWidget.getSwipeAnimationView(context);
        }
        return super.getAdInteractionView(context);

    }


    @SuppressLint("ResourceType")
    @Override
    public @Nullable int getAdvertiserLogo() {
        return R.mipmap.ad_logo_jd;
    }

    @Override
    public double getECPM() {
        try {
            // The price comes from the SDK extra. It is 0 when the item has been destroyed or
            // there is no extra; only a thrown error falls through to the base value.
            if (mJadNative == null) {
                return 0;
            }
            IJADExtra jadExtra = mJadNative.getJADExtra();
            if (jadExtra == null) {
                return 0;
            }
            return jadExtra.getPrice();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return super.getECPM();
    }


    /**
     * Converts milliseconds to seconds as a float, for example 1234 to 1.234.
     */
    private float transferDuration(){
        return mDuration / 1000f;
    }

    @Nullable
    @Override
    public View getVideoView(Context context) {
        try {
            // Any previous view is stopped and dropped. The new full-size view becomes mVideoView,
            // so that a later bindView(Activity, ...) can wire playback to it. It returns null if
            // creation throws.
            if (mVideoView != null) {
                mVideoView.pause();
                mVideoView.stopPlayback();
                mVideoView = null;
            }
            mVideoView = new VideoView(context);
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mVideoView.setLayoutParams(layoutParams);
            return mVideoView;
        } catch (Exception exception) {

        }
        return null;

    }

    @Override
    public void bindView(Activity activity, ViewGroup container, int viewCode) {
        super.bindView(activity, container, viewCode);
        if (container == null) {
            return;
        }
        try {
            if (mJadNative == null) {
                return;
            }
            List<View> clickList = new ArrayList<>();
            List<View> views = (List<View>) container.getTag(R.id.id_common_click_btn_list);
            if (views != null) {
                clickList.addAll(views);
            }
            mJadNative.registerNativeView(activity, container, clickList, null, new JADNativeInteractionListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    clickStatistics(viewCode);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }

                @Override
                public void onExposure() {
                    exposureStatistics(viewCode);
                }

                @Override
                public void onClose(@Nullable View view) {

                }
            });
            Trace.d("mVideoView : " + mVideoView);
            if (mVideoView != null && isNativeVideoAd()) {
                if (mJadMaterialData != null) {
                    // Only the path is set here. Playback begins in onPrepared, where start is
                    // called before seekTo.
                    mVideoView.setVideoPath(mJadMaterialData.getVideoUrl());
                }
                mVideoView.setBackgroundColor(Color.parseColor("#000000"));
                mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        if (mVideoView == null){
                            Trace.d("mp : " + mp);
                            return;
                        }
                        Trace.d("mVideoView  不为空: " + mVideoView);
                        mMediaPlayer = mp;
                        mMediaPlayer.setVolume(0f, 0f);
                        if (mJadNative != null) {
                            // Starting before seeking restores the saved position, because no
                            // posted start runs on this path.
                            mVideoView.start();
                            mVideoView.seekTo(mDuration);
                            mDuration = mVideoView.getCurrentPosition();
                            Trace.d("float_ad jd_ad video_log onPrepared " + mDuration);
                            if (mJadNative != null) {
                                mJadNative.getJADVideoReporter().reportVideoStart(transferDuration());
                            }
                        }
                        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                            @Override
                            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                                    mVideoView.setBackgroundColor(Color.TRANSPARENT);
                                }
                                return true;
                            }
                        });
                    }
                });
                mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mVideoView == null) {
                            return;
                        }
                        mDuration = mVideoView.getDuration();
                        Trace.d("float_ad jd_ad video_log onCompletion " + mDuration + ", curPos:" + mVideoView.getCurrentPosition());
                        if (mJadNative != null) {
                            mJadNative.getJADVideoReporter().reportVideoCompleted(transferDuration());
                        }
                        if (mVideoView != null) {
                            mVideoView.start();
                        }
                    }
                });
                mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Trace.d("float_ad jd_ad VideoViewLog ======== onError ========, what: " + what + ", extra: " + extra);
                        // 若播放失败，上报video error
                        if (mJadNative != null) {
                            // Reports the position at failure with the codes. Returning false
                            // hands the error back to VideoView.
                            mDuration = mVideoView.getCurrentPosition();
                            Trace.d("video_log onError " + mDuration);
                            mJadNative.getJADVideoReporter().reportVideoError(transferDuration(), what, extra);
                        }
                        return false;
                    }
                });
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }
}
