/*
 * Requests the playback URL for an audio id through ApiManager and hands a successful result,
 * possibly null, to the IAudioView given at construction.
 */
package com.sybevik.jianshu.audio.presenter

import com.sybevik.jianshu.core.http.ApiManager
import com.sybevik.jianshu.core.http.callback.DefaultHttpCallback
import com.sybevik.jianshu.core.http.models.AudioUrlModel

class AudioPresenter(var mAudioView: IAudioView) {

    fun requestAudioUrl(id: Long?) {
        // A null id returns at once without a network request.
        if (id == null) {
            return
        }
        ApiManager.getInstance().getAudioUrl(id, object : DefaultHttpCallback<AudioUrlModel>() {
            override fun onCompleted() {
                super.onCompleted()
            }

            override fun onFailure(code: Int, msg: String?) {
                super.onFailure(code, msg)
            }

            override fun onSuccess(model: AudioUrlModel?) {
                mAudioView.onGetAudioSuccess(model)
            }
        })
    }

}
