/*
 * Loads a native feed ad on the main thread. The constructor creates a handler bound to the main
 * looper, onStart sends it message 101, and the handler passes its loader to retryLoad, which runs
 * loadAd. The handler holds the loader only through a weak reference, so a pending message does
 * nothing once the loader has been collected. Load results come back through a
 * NativeAdLoadListener that wraps this loader.
 */
package com.lenovo.sdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.domob.sdk.common.config.DMAdConfig;
import com.domob.sdk.platform.DMAdSdk;

import java.lang.ref.WeakReference;

public class NativeAdLoader extends BaseNativeAd {

    /**
     * Carries load requests to the main looper. It is set to null after a load throws, and from
     * then on onStart sends nothing.
     */
    public TimeoutHandler timeoutHandler;



    public NativeAdLoader(Context context, AdRequest request, AdEventListener listener) {
        super(context, request, listener);
        AdLog.d("#48 native ----aid--->" + this.request.aid + " pid ==>" + this.request.pid);
        if (this.timeoutHandler != null) {
            this.timeoutHandler.removeMessages(101);
            this.timeoutHandler = null;
        }
        this.timeoutHandler = new TimeoutHandler(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.timeoutHandler != null) {
            // Sending a message instead of calling loadAd directly moves the load onto the main
            // thread even when onStart runs on another thread.
            this.timeoutHandler.sendEmptyMessage(101);
        }

    }

    // 由 Handler 在主线程调用，执行加载
    public static void retryLoad(NativeAdLoader loader) {
        loader.loadAd();
    }


    public final void loadAd() {
        try {
            DMAdConfig config = new DMAdConfig().setCodeId(this.request.pid);
            DMAdSdk.getInstance().loadFeedNativeAd(
                    ActivityUtil.getActivity(this.context),
                    config, new NativeAdLoadListener(this));
        } catch (Throwable e) {
            // Any throwable from the activity lookup or the SDK call becomes error 20005.
            this.onError(new AdError2(20005, "加载错误: "));
            if (this.timeoutHandler != null) {
                this.timeoutHandler.removeMessages(101);
                this.timeoutHandler = null;
            }
        }

    }


    @Override
    public void destroy() {
        super.destroy();
    }


    /**
     * 在主线程触发广告加载
     */
    static class TimeoutHandler extends Handler {
        public WeakReference<NativeAdLoader> ownerRef;

        public TimeoutHandler(NativeAdLoader owner) {
            // Binding to the main looper makes handleMessage, and the load it starts, run on the
            // UI thread.
            super(Looper.getMainLooper());
            this.ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (this.ownerRef == null) {
                return;
            }
            NativeAdLoader owner  = this.ownerRef.get();
            if (owner == null) {
                return;
            }
            if (msg.what == 101) {
                NativeAdLoader.retryLoad(owner);
            }
        }
    }
}
