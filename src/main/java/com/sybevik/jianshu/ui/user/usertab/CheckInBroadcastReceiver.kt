/*
 * Receives the daily check-in alarm broadcast and shows a push notification with the localized
 * reminder title and description.
 */
package com.sybevik.jianshu.ui.user.usertab

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.sybevik.jianshu.ui.push.PushNotifier
import com.obrovan.haruki.R

class CheckInBroadcastReceiver : BroadcastReceiver(){
    override fun onReceive(context: Context?, intent: Intent?) {
        // Only the "alarm" action shows the notification, which is the action set by
        // CheckInReminderActivity; a null intent does not match.
        if (intent?.action.equals("alarm")) {
            PushNotifier.showNotification(context, context?.getString(R.string.check_in_reminder_notification_title),
                    context?.getString(R.string.check_in_reminder_notification_des))
        }
    }
}
