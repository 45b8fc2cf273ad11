/*
 * Defines the control surface for a video player: starting, pausing, restarting and seeking
 * playback, and reading its duration, position and buffer level. It also covers volume and mute,
 * and queries for each playback state from idle to completed. Display changes between normal,
 * full-screen and tiny-window modes are included, along with final release.
 */
package com.sybevik.jianshu.jsvideo;

/**
 * 视频播放器API
 */
public interface MediaPlayerControl {

  void play();

  void restart();

  void pause();

  long getDuration();

  int getCurrentPosition();

  void seekTo(int pos);

  boolean isPlaying();

  int getBufferPercentage();

  /**
   * 设置音量
   * @param volume volume
   */
  void setVolume(int volume);

  /**
   * 获取音量
   * @return current volume
   */
  int getVolume();

  /**
   * 获取最大音量
   * @return max volume
   */
  int getMaxVolume();

  /**
   * 静音
   */
  void setMuteMode(boolean isMute);

  boolean isIdle();

  boolean isPreparing();

  boolean isPrepared();

  boolean isBuffering();

  boolean isBufferingPaused();

  boolean isPaused();

  boolean isError();

  boolean isCompleted();

  boolean isNormalScreen();

  boolean isFullScreen();

  boolean isTinyWindow();

  void enterFullScreen();

  boolean exitFullScreen();

  void enterTinyWindow();

  boolean exitTinyWindow();

  void release();
}
