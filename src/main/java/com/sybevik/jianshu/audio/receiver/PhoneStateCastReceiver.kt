/*
 * Pauses audio when a call rings or is answered, and resumes it after the call ends. Each
 * broadcast reads the live call state from TelephonyManager rather than from the intent, and the
 * current play status decides whether to act.
 */
package com.sybevik.jianshu.audio.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.telephony.TelephonyManager
import com.sybevik.jianshu.audio.manager.AudioPlayManager
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper

class PhoneStateCastReceiver : BroadcastReceiver() {
    private val mHandler = Handler(Looper.getMainLooper())

    override fun onReceive(context: Context?, intent: Intent?) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent)
        doPhoneStateProcess(context)
    }

    // 播放状态：2 表示播放中，3 表示已暂停
    @SuppressLint("MissingPermission")
    private fun doPhoneStateProcess(context: Context?) {
        val tm = context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        val audioPlayManager = AudioPlayManager.instance
        when(tm.callState){
            TelephonyManager.CALL_STATE_RINGING -> {
                if (audioPlayManager.getCurrentPlayStatus() == 2) {
                    audioPlayManager.pause()
                }
            }
            // The resume is posted to the main looper with a 1000 ms delay. It checks only that
            // the status is 3, so any paused audio resumes, not just audio paused by the ringing
            // or off-hook branches.
            TelephonyManager.CALL_STATE_IDLE -> {
                if(audioPlayManager.getCurrentPlayStatus() == 3) {
                    mHandler.postDelayed(object : Runnable {

                        override fun run() {
                            audioPlayManager.play()
                        }

                    }, 1000)
                }
            }
            TelephonyManager.CALL_STATE_OFFHOOK -> {
                if (audioPlayManager.getCurrentPlayStatus() == 2) {
                    audioPlayManager.pause()
                }
            }
        }
    }
}
