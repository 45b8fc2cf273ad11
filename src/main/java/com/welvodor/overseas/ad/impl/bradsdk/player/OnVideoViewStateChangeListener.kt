package com.welvodor.overseas.ad.impl.bradsdk.player

/**
 * 播放状态: 2 loading the path, 3 prepared and playing, 4 completed.
 */
interface OnVideoViewStateChangeListener {
    fun onPlayStateChanged(playState: Int)
}
