/*
 * Callbacks a view implements to receive the outcome of an audio URL request.
 */
package com.sybevik.jianshu.audio.presenter

import com.sybevik.jianshu.core.http.models.AudioUrlModel

interface IAudioView {
    fun onGetAudioComplete()
    fun onGetAudioSuccess(model: AudioUrlModel?)
    fun onGetAudioFailed()
}
