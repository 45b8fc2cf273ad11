/*
 * Handles playback-control broadcasts (next, previous, play, pause, stop) for the audio service
 * passed in. Every broadcast is first reported to PushAutoTrackHelper, and then intents with no
 * action are dropped. Next and previous mark this receiver as the sponsor and change track through
 * AudioPlayManager. Play and pause refresh GlobalAudioPlayWindow and call the service. Stop tears
 * the service down and posts window and activity close events.
 */
package com.sybevik.jianshu.audio.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.sybevik.jianshu.audio.manager.AudioPlayManager
import com.sybevik.jianshu.common.AppContext
import com.sybevik.jianshu.common.rxjava.events.ActivityCloseEvent
import com.sybevik.jianshu.common.rxjava.events.AudioWindowCloseEvent
import com.sybevik.jianshu.common.view.GlobalAudioPlayWindow
import com.sybevik.jianshu.core.http.models.AudioModel
import com.sybevik.jsmedia.audio.service.AudioService
import com.obrovan.wireless.tracker.EventTracker
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper
import jianshu.foundation.event.EventBus
import jianshu.foundation.util.LogUtil

class AudioBroadCastReceiver(val audioService: AudioService) : BroadcastReceiver() {
    private val TAG = "AudioBroadCastReceiver"

    /**
     * Reports a play event for the manager's current audio and book. Nothing is sent when no audio
     * is current, and a null context falls back to the application context.
     */
    private fun addAudioPlayEvent(context: Context?) {
        val audio: AudioModel? = AudioPlayManager.instance.currentPlayAudio
        audio?.let{
            val book = AudioPlayManager.instance.book;
            EventTracker.trackAudioPlay(context ?: AppContext.getContext(), audio, book, "");
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent)
        if (intent == null)
            return
        val action = intent.action
        if (TextUtils.isEmpty(action))
            return
        LogUtil.logInfo("AudioBroadCastReceiver_action : ", action)
        when (action) {
            "action_next" -> {
                // The sponsor is assigned before playNext so it is already in place when the track
                // changes; the previous branch follows the same order.
                AudioPlayManager.instance.sponsor = TAG
                AudioPlayManager.instance.playNext()

                addAudioPlayEvent(context)
            }
            "action_play" -> {
                AudioPlayManager.instance.sponsor = TAG
                GlobalAudioPlayWindow.refresh(1)
                // Play and pause both call the same playOrPause method. Only the value passed to
                // GlobalAudioPlayWindow.refresh differs (1 here, 2 for pause), and only play
                // reports an event.
                audioService.playOrPause()
                addAudioPlayEvent(context)
            }
            "action_pause" -> {
                GlobalAudioPlayWindow.refresh(2)
                audioService.playOrPause()
            }

            "action_pre" -> {
                AudioPlayManager.instance.sponsor = TAG
                AudioPlayManager.instance.playPre()
                addAudioPlayEvent(context)
            }

            "action_stop" -> {
                AudioPlayManager.instance.destroyService()
                EventBus.getInst().post(AudioWindowCloseEvent())
                EventBus.getInst().post(ActivityCloseEvent())
            }
        }
    }
}
