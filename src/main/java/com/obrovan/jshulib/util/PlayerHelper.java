package com.obrovan.jshulib.util;

import com.sybevik.jianshu.jsvideo.VideoPlayerManager;

/**
 * Releases the video player that is playing, if any.
 */
public class PlayerHelper {

    public static void releasePlayers() {
        VideoPlayerManager.getInstance().releaseCurrentPlayer();
    }
}
