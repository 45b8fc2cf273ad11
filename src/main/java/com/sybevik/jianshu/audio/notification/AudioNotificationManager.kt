/*
 * Shows audio playback as a foreground-service notification with compact and expanded custom
 * layouts whose buttons broadcast play, pause, next, previous and stop actions. init must hand
 * over the AudioService before any other call. Each show builds both layouts from the service's
 * current audio model, posts them through startForeground, then loads the cover with Glide into
 * both layouts. A version counter bumped on every show and cancel discards cover loads that belong
 * to a notification already replaced or removed.
 */
package com.sybevik.jianshu.audio.notification

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.sybevik.jianshu.R
import com.sybevik.jianshu.audio.activity.AudioPlayListActivity
import com.sybevik.jsmedia.audio.service.AudioService
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.NotificationTarget
import com.bumptech.glide.request.transition.Transition
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper

import org.jetbrains.anko.runOnUiThread

class AudioNotificationManager private constructor() {

    private lateinit var notificationManager: NotificationManager
    private val NOTIFICATION_ID = 2001
    private lateinit var audioService: AudioService
    /**
     * Each show and cancel bumps this; a cover target keeps the value from its own show and draws
     * only if it still matches. Example: a show sets 1 and a second show sets 2, so the first
     * cover arriving late is dropped.
     */
    @Volatile
    private var notificationVersion = 0

    private object Holder {
        val instance = AudioNotificationManager()
    }

    companion object {
        fun getInstance(): AudioNotificationManager {
            return Holder.instance
        }
    }

    /**
     * Must run before any other public method; the lateinit fields throw if they are read earlier.
     */
    fun init(audioService: AudioService) {
        this.audioService = audioService
        notificationManager = audioService.getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager
    }

    /**
     * Called only on Android O and later; re-creating an existing channel with this id does not
     * reset the user's settings for it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun getChannelIdAndCreateNotificationChannel(context: Context): String {
        val channelId = "others"
        val channelName = "其他"
        val notificationManager = context.getSystemService(Service.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW))
        return channelId
    }


    /**
     * Every action shares request code 5, yet PendingIntents with different actions do not match,
     * so each button gets its own broadcast; the intent names no component.
     */
    private fun getPendingIntent(audioAction: String): PendingIntent {
        val intent = Intent()
        intent.action = audioAction
        PushAutoTrackHelper.hookIntentGetBroadcast(audioService, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val broadcast = PendingIntent.getBroadcast(audioService, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(broadcast, audioService, 5, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        return broadcast
    }

    /**
     * isSmall picks the compact layout, and the title texts are null when no model is loaded. The
     * play button toggles: while playing it shows the pause icon and sends action_pause, otherwise
     * it shows the play icon and sends action_play.
     */
    private fun getRemoteViews(isPlaying: Boolean, isSmall: Boolean): RemoteViews {
        val remoteViews: RemoteViews
        val pkg = audioService.packageName
        if (isSmall)
            remoteViews = RemoteViews(pkg, R.layout.notification_audio_small)
        else
            remoteViews = RemoteViews(pkg, R.layout.notification_audio)
        val model = audioService.currentAudioModel
        remoteViews.setTextViewText(R.id.tv_title, model?.title)
        remoteViews.setTextViewText(R.id.tv_subtitle, model?.dubber)
        var pendingIntent: PendingIntent?
        val drawablePlay: Int
        if (isPlaying) {
            pendingIntent = getPendingIntent("action_pause")
            drawablePlay = R.drawable.icon_notification_audio_pause
        } else {
            pendingIntent = getPendingIntent("action_play")
            drawablePlay = R.drawable.icon_notification_audio_play
        }
        remoteViews.setImageViewResource(R.id.iv_play, drawablePlay)
        remoteViews.setOnClickPendingIntent(R.id.iv_play, pendingIntent)
        remoteViews.setImageViewResource(R.id.iv_next, R.drawable.icon_notification_audio_arrow_right)
        remoteViews.setOnClickPendingIntent(R.id.iv_next, getPendingIntent("action_next"))
        remoteViews.setImageViewResource(R.id.iv_pre, R.drawable.icon_notification_audio_arrow)
        remoteViews.setOnClickPendingIntent(R.id.iv_pre, getPendingIntent("action_pre"))
        remoteViews.setImageViewResource(R.id.iv_close, R.drawable.icon_audio_list_delete)
        remoteViews.setOnClickPendingIntent(R.id.iv_close, getPendingIntent("action_stop"))
        return remoteViews
    }


    fun showPause() {
        showNotification(false)
    }

    fun showPlay() {
        showNotification(true)
    }

    /**
     * Bumping first stops an in-flight cover load from reposting the notification after it is
     * removed.
     */
    fun cancel() {
        notificationVersion++
        audioService.stopForeground(true)
    }

    /**
     * NotificationTarget writes the bitmap into iv_cover and reposts under NOTIFICATION_ID; that
     * is skipped once a newer show or cancel has changed the version.
     */
    private fun coverTarget(views: RemoteViews, notification: Notification, version: Int): NotificationTarget =
            object : NotificationTarget(audioService.applicationContext, R.id.iv_cover, views, notification, NOTIFICATION_ID) {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    if (version == notificationVersion) super.onResourceReady(resource, transition)
                }
            }

    private fun showNotification(isPlaying: Boolean) {
        val intent = Intent(audioService, AudioPlayListActivity::class.java)
        intent.action = Intent.ACTION_VIEW
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        PushAutoTrackHelper.hookIntentGetActivity(audioService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        // Tapping the notification opens the playlist, reusing an existing instance at the top of
        // the task.
        val pIntent = PendingIntent.getActivity(audioService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        PushAutoTrackHelper.hookPendingIntentGetActivity(pIntent, audioService, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val builder: NotificationCompat.Builder
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelId = getChannelIdAndCreateNotificationChannel(audioService)
            builder = NotificationCompat.Builder(audioService, channelId)
        } else {
            builder = NotificationCompat.Builder(audioService)
        }
        val smallRemoteViews = getRemoteViews(isPlaying, true)
        val remoteViews = getRemoteViews(isPlaying, false)
        // Ongoing without auto-cancel keeps the notification from being dismissed while the
        // service is in the foreground.
        builder.setContentIntent(pIntent)
                .setSmallIcon(R.drawable.ic_player_start)
                .setWhen(System.currentTimeMillis())
                .setCustomContentView(smallRemoteViews)
                .setCustomBigContentView(remoteViews)
                .setOngoing(true)
                .setAutoCancel(false)
        val notification = builder.build()
        // Taken before posting, so both cover targets belong to this exact notification.
        val version = ++notificationVersion
        audioService.startForeground(NOTIFICATION_ID, notification)

        val currentAudioModel = audioService.currentAudioModel
        var cover: Any? = currentAudioModel?.cover
        // A null model or an empty cover URL falls back to a bundled drawable id, which Glide can
        // also load.
        if (currentAudioModel == null || TextUtils.isEmpty(currentAudioModel.cover)) {
            cover = R.drawable.img_notification_audio_default
        }
        // Glide's into() must be called on the main thread.
        audioService.runOnUiThread {
            // The cover is loaded twice: 90 pixels square for the expanded layout and 68 for the
            // compact one.
            val notificationTarget = coverTarget(remoteViews, notification, version)
            Glide.with(audioService.application.applicationContext)
                    .asBitmap()
                    .load(cover)
                    .override(90, 90)
                    .into(notificationTarget)

            val notificationTarget2 = coverTarget(smallRemoteViews, notification, version)
            Glide.with(audioService.application.applicationContext)
                    .asBitmap()
                    .load(cover)
                    .override(68, 68)
                    .into(notificationTarget2)
        }
    }
}
