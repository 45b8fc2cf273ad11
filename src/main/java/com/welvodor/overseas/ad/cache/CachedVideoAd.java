/*
 * Base for full-screen video ads: subclasses implement the playback event callbacks and
 * showInternal, and show moves the work onto the main thread. The posted task uses the Activity it
 * was given, or the top of ActivityTracker's stack when that Activity is null, reports the ad
 * through onFetchSuccess and then calls showInternal.
 */
package com.welvodor.overseas.ad.cache;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodor.overseas.ActivityTracker;
import com.welvodor.overseas.ad.callback.SimpleVideoAdCallback;
import com.welvodor.overseas.ad.model.AdInfoBean;

public abstract class CachedVideoAd extends CachedAd {

    /**
     * Main-looper handler, so show can be called from any thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public CachedVideoAd(@NonNull AdInfoBean.AdPosItem adPosItem)
    {
        super(adPosItem);
    }

    public abstract void onAdSkip();

    public abstract void onFailed(int errCode, String errMsg, @Nullable AdInfoBean.AdPosItem item);

    public abstract void onVideoClick();

    public abstract void onVideoPlayCompletion();

    public abstract void onVideoClose();

    public abstract void onVideoShow();

    protected abstract void showInternal(Activity activity, SimpleVideoAdCallback videoAdLoader);

    public void videoAdDestroy() {}

    /**
     * 在主线程展示广告，未传入Activity时使用栈顶的Activity
     */
    public void show(final Activity activity, final SimpleVideoAdCallback videoAdCallback) {
        mHandler.post(() -> {
            Activity adActivity = activity == null ? ActivityTracker.getActivityStack().peek() : activity;
            // onFetchSuccess runs before showInternal, so the callback already holds this ad when
            // playback starts.
            videoAdCallback.onFetchSuccess(CachedVideoAd.this);
            showInternal(adActivity,videoAdCallback);
        });
    }
}
