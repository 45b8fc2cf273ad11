package com.sybevik.jianshu.jsvideo;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Video view over android.media.MediaPlayer, drawn on a TextureView, with a controller laid over it.
 * It plays in place, full screen (moved onto the activity's content view) or in a tiny window.
 */
public class NiceVideoPlayer extends FrameLayout implements MediaPlayerControl, TextureView.SurfaceTextureListener {

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_BUFFERING_PLAYING = 5;
    public static final int STATE_BUFFERING_PAUSED = 6;
    public static final int STATE_COMPLETED = 7;
    public static final int MODE_NORMAL = 10;
    public static final int MODE_FULL_SCREEN = 11;
    public static final int MODE_TINY_WINDOW = 12;

    public interface OnEnterFullScreenListener {
        void onEnterFullScreen();
    }

    private final FrameLayout container;
    private TextureView textureView;
    private Surface surface;
    private SurfaceTexture savedSurfaceTexture;
    private MediaPlayer mediaPlayer;
    private NiceVideoPlayerController controller;
    private OnEnterFullScreenListener onEnterFullScreenListener;
    private AudioManager audioManager;
    private String url;
    private String uniqueId;
    private int currentState = STATE_IDLE;
    private int currentMode = MODE_NORMAL;
    private int bufferPercentage;
    private boolean muteMode;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setUp(String url) {
        this.url = url;
    }

    public void setController(NiceVideoPlayerController controller) {
        container.removeView(this.controller);
        this.controller = controller;
        controller.reset();
        controller.setNiceVideoPlayer(this);
        container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public NiceVideoPlayerController getController() {
        return controller;
    }

    public void setOnEnterFullScreenListener(OnEnterFullScreenListener listener) {
        onEnterFullScreenListener = listener;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    /** Starts from idle: the player becomes the managers' current one and prepares the url. */
    public void start() {
        if (currentState != STATE_IDLE) {
            return;
        }
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        VideoPlayerManager.getInstance().setCurrentPlayer(this);
        audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        applyMute();
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        container.addView(textureView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    public void startPlayback() {
        if (currentState == STATE_IDLE) {
            start();
        } else {
            play();
        }
    }

    public void stopPlayback() {
        releasePlayer();
    }

    public void resume() {
        play();
    }

    @Override
    public void play() {
        if (currentState == STATE_PAUSED || currentState == STATE_PREPARED || currentState == STATE_COMPLETED) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        } else if (currentState == STATE_BUFFERING_PAUSED) {
            mediaPlayer.start();
            setState(STATE_BUFFERING_PLAYING);
        } else if (currentState == STATE_ERROR) {
            restart();
        }
    }

    @Override
    public void restart() {
        releasePlayer();
        start();
    }

    @Override
    public void pause() {
        if (currentState == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (currentState == STATE_BUFFERING_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_BUFFERING_PAUSED);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (surface != null && savedSurfaceTexture != null && savedSurfaceTexture != surfaceTexture) {
            textureView.setSurfaceTexture(savedSurfaceTexture);
            return;
        }
        if (surface != null || mediaPlayer == null) {
            return;
        }
        savedSurfaceTexture = surfaceTexture;
        surface = new Surface(surfaceTexture);
        try {
            mediaPlayer.setOnPreparedListener(mp -> {
                setState(STATE_PREPARED);
                mp.start();
                setState(STATE_PLAYING);
            });
            mediaPlayer.setOnCompletionListener(mp -> setState(STATE_COMPLETED));
            mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> bufferPercentage = percent);
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                setState(STATE_ERROR);
                if (controller != null) {
                    controller.onPlayError(what, String.valueOf(extra));
                }
                return true;
            });
            mediaPlayer.setDataSource(getContext().getApplicationContext(), android.net.Uri.parse(url));
            mediaPlayer.setSurface(surface);
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            setState(STATE_ERROR);
            if (controller != null) {
                controller.onPlayError(STATE_ERROR, e.getMessage());
            }
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return surface == null;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private void setState(int state) {
        currentState = state;
        if (controller != null) {
            controller.onPlayStateChanged(state);
        }
    }

    private void setMode(int mode) {
        currentMode = mode;
        if (controller != null) {
            controller.onPlayModeChanged(mode);
        }
    }

    @Override
    public void release() {
        releasePlayer();
    }

    /** Frees the player and goes back to idle in normal mode. */
    public void releasePlayer() {
        if (currentMode != MODE_NORMAL) {
            if (currentMode == MODE_FULL_SCREEN) {
                VideoUtils.showSystemUi(getContext());
            }
            moveContainerBack();
            setMode(MODE_NORMAL);
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (textureView != null) {
            container.removeView(textureView);
            textureView = null;
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        if (savedSurfaceTexture != null) {
            savedSurfaceTexture.release();
            savedSurfaceTexture = null;
        }
        currentState = STATE_IDLE;
        if (controller != null) {
            controller.reset();
        }
    }

    @Override
    public long getDuration() {
        return mediaPlayer != null && currentState >= STATE_PREPARED ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer != null && currentState >= STATE_PREPARED ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return currentState == STATE_PLAYING;
    }

    @Override
    public int getBufferPercentage() {
        return bufferPercentage;
    }

    @Override
    public void setVolume(int volume) {
        if (audioManager != null) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        }
    }

    @Override
    public int getVolume() {
        return audioManager != null ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    @Override
    public int getMaxVolume() {
        return audioManager != null ? audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    @Override
    public void setMuteMode(boolean isMute) {
        muteMode = isMute;
        applyMute();
    }

    private void applyMute() {
        if (mediaPlayer != null) {
            float v = muteMode ? 0f : 1f;
            mediaPlayer.setVolume(v, v);
        }
    }

    @Override public boolean isIdle() { return currentState == STATE_IDLE; }
    @Override public boolean isPreparing() { return currentState == STATE_PREPARING; }
    @Override public boolean isPrepared() { return currentState == STATE_PREPARED; }
    @Override public boolean isBuffering() { return currentState == STATE_BUFFERING_PLAYING; }
    @Override public boolean isBufferingPaused() { return currentState == STATE_BUFFERING_PAUSED; }
    @Override public boolean isPaused() { return currentState == STATE_PAUSED; }
    @Override public boolean isError() { return currentState == STATE_ERROR; }
    @Override public boolean isCompleted() { return currentState == STATE_COMPLETED; }
    @Override public boolean isNormalScreen() { return currentMode == MODE_NORMAL; }
    @Override public boolean isFullScreen() { return currentMode == MODE_FULL_SCREEN; }
    @Override public boolean isTinyWindow() { return currentMode == MODE_TINY_WINDOW; }

    @Override
    public void enterFullScreen() {
        if (currentMode == MODE_FULL_SCREEN || !moveContainerTo(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))) {
            return;
        }
        VideoPlayerManager.getInstance().setCurrentPlayer(this);
        VideoUtils.hideSystemUi(getContext());
        setMode(MODE_FULL_SCREEN);
        if (onEnterFullScreenListener != null) {
            onEnterFullScreenListener.onEnterFullScreen();
        }
    }

    @Override
    public boolean exitFullScreen() {
        if (currentMode != MODE_FULL_SCREEN) {
            return false;
        }
        VideoUtils.showSystemUi(getContext());
        moveContainerBack();
        setMode(MODE_NORMAL);
        return true;
    }

    @Override
    public void enterTinyWindow() {
        if (currentMode == MODE_TINY_WINDOW) {
            return;
        }
        int width = getResources().getDisplayMetrics().widthPixels * 3 / 5;
        if (moveContainerTo(new LayoutParams(width, width * 9 / 16, Gravity.BOTTOM | Gravity.END))) {
            setMode(MODE_TINY_WINDOW);
        }
    }

    @Override
    public boolean exitTinyWindow() {
        if (currentMode != MODE_TINY_WINDOW) {
            return false;
        }
        moveContainerBack();
        setMode(MODE_NORMAL);
        return true;
    }

    private boolean moveContainerTo(LayoutParams params) {
        Activity activity = VideoUtils.getActivity(getContext());
        if (activity == null) {
            return false;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((ViewGroup) container.getParent()).removeView(container);
        content.addView(container, params);
        return true;
    }

    private void moveContainerBack() {
        if (container.getParent() != this) {
            ((ViewGroup) container.getParent()).removeView(container);
            addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }
}
