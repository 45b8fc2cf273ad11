package com.sybevik.jianshu.jsvideo;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Controller of the feed's video ads: a cover, a centre start button, the length, a mute switch, a
 * full-screen switch and an action / bottom button. Tapping start goes through the intercept
 * listener when one is set.
 */
public class TxVideoPlayerController extends NiceVideoPlayerController implements View.OnClickListener {

    public interface OnInterceptListener {
        void onIntercept(MediaPlayerControl player);
    }

    public interface OnPlayProgressListener {
        void onPlayProgress(int progress);
    }

    public interface OnPreparedListener {
        void onPrepared();
    }

    public interface OnPlayCompletedListener {
        void onPlayCompleted();
    }

    public interface OnPlayErrorListener {
        void onPlayError(int code, String msg);
    }

    private final ImageView cover;
    private final ImageView centerStart;
    private final TextView length;
    private final TextView actionButton;
    private final ImageView mute;
    private final ImageView fullScreen;
    private boolean normalScreenControllerEnable = true;
    private boolean normalScreenMuteEnable;
    private long lastSecond = -1;
    private OnInterceptListener onInterceptListener;
    private OnPlayProgressListener onPlayProgressListener;
    private OnPreparedListener onPreparedListener;
    private OnPlayCompletedListener onPlayCompletedListener;
    private OnPlayErrorListener onPlayErrorListener;

    public TxVideoPlayerController(Context context) {
        super(context);
        cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(cover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        centerStart = new ImageView(context);
        centerStart.setImageResource(android.R.drawable.ic_media_play);
        centerStart.setOnClickListener(this);
        addView(centerStart, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        length = new TextView(context);
        length.setTextColor(Color.WHITE);
        addView(length, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        actionButton = new TextView(context);
        actionButton.setTextColor(Color.WHITE);
        actionButton.setVisibility(GONE);
        addView(actionButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
        mute = new ImageView(context);
        mute.setImageResource(android.R.drawable.ic_lock_silent_mode);
        mute.setOnClickListener(this);
        mute.setVisibility(GONE);
        addView(mute, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        fullScreen = new ImageView(context);
        fullScreen.setImageResource(android.R.drawable.ic_menu_zoom);
        fullScreen.setOnClickListener(this);
        addView(fullScreen, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
    }

    public void setNormalScreenControllerEnable(boolean enable) {
        normalScreenControllerEnable = enable;
    }

    /** In normal screen the video plays muted and shows the mute switch. */
    public void setNormalScreenMuteEnable(boolean enable) {
        normalScreenMuteEnable = enable;
        mute.setVisibility(enable ? VISIBLE : GONE);
        mute.setSelected(enable);
    }

    public void setOnInterceptListener(OnInterceptListener listener) {
        onInterceptListener = listener;
    }

    public void setOnPlayProgressListener(OnPlayProgressListener listener) {
        onPlayProgressListener = listener;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnPlayCompletedListener(OnPlayCompletedListener listener) {
        onPlayCompletedListener = listener;
    }

    public void setOnPlayErrorListener(OnPlayErrorListener listener) {
        onPlayErrorListener = listener;
    }

    public void setActionButton(String text, String url, View.OnClickListener listener) {
        setButton(text, url, listener);
    }

    public void setBottomButton(String text, String url, View.OnClickListener listener) {
        setButton(text, url, listener);
    }

    private void setButton(String text, String url, View.OnClickListener listener) {
        boolean show = !TextUtils.isEmpty(text) && !TextUtils.isEmpty(url);
        actionButton.setText(text);
        actionButton.setOnClickListener(listener);
        actionButton.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isFullScreen() {
        return mNiceVideoPlayer != null && mNiceVideoPlayer.isFullScreen();
    }

    @Override
    public void onClick(View v) {
        if (v == centerStart) {
            if (onInterceptListener != null) {
                onInterceptListener.onIntercept(mNiceVideoPlayer);
            } else if (mNiceVideoPlayer.isIdle()) {
                ((NiceVideoPlayer) mNiceVideoPlayer).start();
            } else {
                mNiceVideoPlayer.play();
            }
        } else if (v == mute) {
            mute.setSelected(!mute.isSelected());
            mNiceVideoPlayer.setMuteMode(mute.isSelected());
        } else if (v == fullScreen) {
            if (mNiceVideoPlayer.isFullScreen()) {
                mNiceVideoPlayer.exitFullScreen();
            } else {
                mNiceVideoPlayer.enterFullScreen();
            }
        }
    }

    @Override
    public void setLength(long length) {
        this.length.setText(VideoUtils.formatMillis(length));
    }

    @Override
    public ImageView imageView() {
        return cover;
    }

    @Override
    public void setImage(int resId) {
        cover.setImageResource(resId);
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void onPlayError(int errorCode, String errorMsg) {
        super.onPlayError(errorCode, errorMsg);
        if (onPlayErrorListener != null) {
            onPlayErrorListener.onPlayError(errorCode, errorMsg);
        }
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        switch (playState) {
            case NiceVideoPlayer.STATE_PREPARED:
                if (normalScreenMuteEnable && !isFullScreen()) {
                    mNiceVideoPlayer.setMuteMode(true);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
                startUpdateProgressTimer();
                break;
            case NiceVideoPlayer.STATE_PLAYING:
                cover.setVisibility(GONE);
                centerStart.setVisibility(GONE);
                break;
            case NiceVideoPlayer.STATE_PAUSED:
                centerStart.setVisibility(VISIBLE);
                break;
            case NiceVideoPlayer.STATE_COMPLETED:
                cancelUpdateProgressTimer();
                cover.setVisibility(VISIBLE);
                centerStart.setVisibility(VISIBLE);
                if (onPlayCompletedListener != null) {
                    onPlayCompletedListener.onPlayCompleted();
                }
                break;
            case NiceVideoPlayer.STATE_ERROR:
                cancelUpdateProgressTimer();
                centerStart.setVisibility(VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPlayModeChanged(int playMode) {
        boolean controls = playMode != NiceVideoPlayer.MODE_NORMAL || normalScreenControllerEnable;
        length.setVisibility(controls ? VISIBLE : GONE);
        if (normalScreenMuteEnable && mNiceVideoPlayer != null) {
            boolean muted = playMode == NiceVideoPlayer.MODE_NORMAL;
            mNiceVideoPlayer.setMuteMode(muted);
            mute.setSelected(muted);
        }
    }

    @Override
    protected void reset() {
        cancelUpdateProgressTimer();
        lastSecond = -1;
        cover.setVisibility(VISIBLE);
        centerStart.setVisibility(VISIBLE);
    }

    /** Reports each whole second once. */
    @Override
    protected void updateProgress() {
        long second = mNiceVideoPlayer.getCurrentPosition() / 1000;
        if (onPlayProgressListener != null && second != lastSecond) {
            lastSecond = second;
            onPlayProgressListener.onPlayProgress((int) second);
        }
    }

    @Override protected void showChangePosition(long duration, int newPositionProgress) { }
    @Override protected void hideChangePosition() { }
    @Override protected void showChangeVolume(int newVolumeProgress) { }
    @Override protected void hideChangeVolume() { }
    @Override protected void showChangeBrightness(int newBrightnessProgress) { }
    @Override protected void hideChangeBrightness() { }
}
