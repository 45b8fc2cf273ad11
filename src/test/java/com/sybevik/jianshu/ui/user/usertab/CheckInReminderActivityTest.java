package com.sybevik.jianshu.ui.user.usertab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.sybevik.jianshu.common.widget.support.SwitchCompatButton;
import com.obrovan.haruki.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/** Turning the daily check-in reminder on schedules a daily alarm; the alarm's broadcast shows the reminder; turning it off cancels it. */
@RunWith(RobolectricTestRunner.class)
public class CheckInReminderActivityTest {

    @Test
    public void schedulesAndShowsReminder() {
        CheckInReminderActivity activity = Robolectric.buildActivity(CheckInReminderActivity.class).setup().get();
        SwitchCompatButton timer = activity.findViewById(R.id.switch_timer);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_reminder_time).getVisibility());

        timer.setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_reminder_time).getVisibility());
        assertEquals("下午12:00", ((TextView) activity.findViewById(R.id.tv_time)).getText().toString());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(86400000L, alarm.getIntervalMs());

        new CheckInBroadcastReceiver().onReceive(activity, shadowOf(alarm.operation).getSavedIntent());
        Notification shown = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("签到提醒", shadowOf(shown).getContentTitle().toString());

        timer.setChecked(false);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
