package com.sybevik.jianshu.jsvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Base of the controllers laid over a NiceVideoPlayer: the player reports its state and mode here,
 * and while playing the controller refreshes its progress once a second.
 */
public abstract class NiceVideoPlayerController extends FrameLayout {

    protected MediaPlayerControl mNiceVideoPlayer;
    private final Handler progressHandler = new Handler(Looper.getMainLooper());
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            progressHandler.postDelayed(this, 1000);
        }
    };

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    public void setNiceVideoPlayer(MediaPlayerControl niceVideoPlayer) {
        mNiceVideoPlayer = niceVideoPlayer;
    }

    protected void startUpdateProgressTimer() {
        cancelUpdateProgressTimer();
        progressHandler.post(progressTick);
    }

    protected void cancelUpdateProgressTimer() {
        progressHandler.removeCallbacks(progressTick);
    }

    /**
     * True while a drag-seek is under way. This controller has no drag-to-seek gesture (seeks go
     * straight to the player's seekTo), so no seek is ever in progress here.
     */
    protected boolean isInSeek() {
        return false;
    }

    public void onPlayError(int errorCode, String errorMsg) {
        PlayerLog.log("onPlayError code:" + errorCode + " msg:" + errorMsg);
    }

    public abstract void setLength(long length);

    protected abstract ImageView imageView();

    public abstract void setImage(int resId);

    public abstract void setTitle(String title);

    protected abstract void onPlayStateChanged(int playState);

    protected abstract void onPlayModeChanged(int playMode);

    protected abstract void reset();

    protected abstract void updateProgress();

    protected abstract void showChangePosition(long duration, int newPositionProgress);

    protected abstract void hideChangePosition();

    protected abstract void showChangeVolume(int newVolumeProgress);

    protected abstract void hideChangeVolume();

    protected abstract void showChangeBrightness(int newBrightnessProgress);

    protected abstract void hideChangeBrightness();
}
