/*
 * Process-wide singleton that tracks one active NiceVideoPlayer so that switching players,
 * handling back presses and releasing all go through one place. It also holds a full-screen flag
 * that callers set and read themselves.
 */
package com.sybevik.jianshu.jsvideo;

public class VideoPlayerManager {

    /**
     * Created lazily under the class lock in getInstance, so concurrent first calls still yield
     * one instance.
     */
    private static VideoPlayerManager instance;
    /**
     * Set only through setFullScreen and never derived from currentPlayer's state, so callers must
     * keep it in step.
     */
    private boolean fullScreen;

    private NiceVideoPlayer currentPlayer;

    private VideoPlayerManager() {
        this.fullScreen = false;
    }

    public static synchronized VideoPlayerManager getInstance() {
        if (instance == null) {
            instance = new VideoPlayerManager();
        }
        return instance;
    }

    /**
     * Registering the same instance again does nothing, so the active player is not released. A
     * different player causes the old one to be released and cleared before the new one is stored.
     */
    public void setCurrentPlayer(NiceVideoPlayer player) {
        if (currentPlayer != player) {
            releaseCurrentPlayer();
            currentPlayer = player;
        }
    }

    public boolean isCurrentPlaying() {
        return currentPlayer != null && currentPlayer.isFullScreen();
    }

    /**
     * 处理返回键
     *
     * @return 返回false表示播放器不处理该返回事件,由用户处理;返回true表示播放器已经处理了该事件
     */
    public boolean handleBackPressed() {
        // Full screen is checked before tiny window, so a player reporting both only has full
        // screen exited. The result comes from the player's exit call.
        if (currentPlayer != null) {
            if (currentPlayer.isFullScreen()) {
                return currentPlayer.exitFullScreen();
            } else if (currentPlayer.isTinyWindow()) {
                return currentPlayer.exitTinyWindow();
            }
        }
        return false;
    }

    /**
     * The reference is cleared after release, so a second call, or a later setCurrentPlayer, finds
     * nothing to release.
     */
    public void releaseCurrentPlayer() {
        if (currentPlayer != null) {
            currentPlayer.releasePlayer();
            currentPlayer = null;
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

}
