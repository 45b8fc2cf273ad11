/*
 * Switches Xiaomi push notifications between a silent mode and the user's shake/voice mode
 * according to a daily quiet window. Callers send broadcasts back to this same receiver; onReceive
 * reads the window from intent extras or Preferences. The two schedule methods compare the window
 * with the current time, set the mode that applies right now, and register two daily repeating
 * alarms. Those alarms fire this receiver again with the QUIETLY or NORMAL action, which only
 * flips the mode. Every helper uses the context stored by onReceive, so none of them work before
 * it has run.
 */
package com.sybevik.jianshu.ui.receiver.xiaomi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Calendar;

import jianshu.foundation.util.Logger;
import jianshu.foundation.util.Preferences;

public class SetAlarmManagerReceiver extends BroadcastReceiver {
    /**
     * Request codes 0 and 1 keep the start and end alarms as two separate PendingIntents, so
     * scheduling one never replaces the other.
     */
    private static final int START_TIME_INTENT_ID = 0;
    private static final int END_TIME_INTENT_ID = 1;
    /**
     * Set at the start of each onReceive and read by every private helper; it is only meaningful
     * during that call.
     */
    private Context context;

    /**
     * Broadcasts an explicit intent to this receiver carrying the window as four int extras;
     * onReceive reads those extras only for the RESET_START_TIME and RESET_END_TIME actions.
     */
    static public void sendAlarmAction(Context context, String action,
                                int startHour, int startMinute, int endHour, int endMinute) {
        Intent intent = new Intent(context, SetAlarmManagerReceiver.class);
        intent.setAction(action);
        intent.putExtra("startHour", startHour);
        intent.putExtra("startMinute", startMinute);
        intent.putExtra("endHour", endHour);
        intent.putExtra("endMinute", endMinute);
        context.sendBroadcast(intent);
    }

    static public void sendResetAll(Context context) {
        // Zeros are enough here because ACTION_RESET_ALL ignores the extras and reads the window
        // from Preferences.
        sendAlarmAction(context,
                "com.sybevik.action.ACTION_RESET_ALL",
                0, 0, 0, 0);
    }

    static public void sendCancelAlarm(Context context) {
        sendAlarmAction(context,
                "com.sybevik.action.ACTION_CANCEL_ALARM_MANAGER",
                0, 0, 0, 0);
    }

    static public void sendUpdateSetting(Context context) {
        // Leads to syncMiPushType, which reapplies the normal mode only when Preferences reports
        // the type as not yet synced.
        sendAlarmAction(context,
                "com.sybevik.action.ACTION_UPDATE_SETTING",
                0, 0, 0, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action =  intent.getAction();
        int startHour, startMinute, endHour, endMinute;
        Logger.debug("MSG", "action is " + action);
        // A missing or empty action is dropped before any extras or preferences are read.
        if (action == null || action.equals(""))
            return;
        if (action.equals("com.sybevik.action.ACTION_RESET_START_TIME")) {
            // Missing extras default to 0, that is 00:00.
            startHour = intent.getIntExtra("startHour", 0);
            startMinute = intent.getIntExtra("startMinute", 0);
            endHour = intent.getIntExtra("endHour", 0);
            endMinute = intent.getIntExtra("endMinute", 0);
            scheduleStartTime(startHour, startMinute, endHour, endMinute, START_TIME_INTENT_ID);
        } else if (action.equals("com.sybevik.action.ACTION_RESET_END_TIME")) {
            startHour = intent.getIntExtra("startHour", 0);
            startMinute = intent.getIntExtra("startMinute", 0);
            endHour = intent.getIntExtra("endHour", 0);
            endMinute = intent.getIntExtra("endMinute", 0);
            scheduleEndTime(startHour, startMinute, endHour, endMinute, END_TIME_INTENT_ID);
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
            Logger.debug("MSG", "action_boot_complete and isSettedNoBother "+Preferences.isNoBotherSet(this.context));
            // Alarms set through AlarmManager do not survive a reboot, so after boot both are
            // rebuilt from the saved window, but only when the quiet window is enabled.
            if (Preferences.isNoBotherSet(this.context)) {
                startHour = Preferences.getSetStartHour(this.context);
                startMinute = Preferences.getSetStartMinute(this.context);
                endHour = Preferences.getSetEndHour(this.context);
                endMinute = Preferences.getSetEndMinute(this.context);
                scheduleStartTime(startHour, startMinute, endHour, endMinute, START_TIME_INTENT_ID);
                scheduleEndTime(startHour, startMinute, endHour, endMinute, END_TIME_INTENT_ID);
            }
        } else if (action.equals("com.sybevik.action.ACTION_CANCEL_ALARM_MANAGER")) {
            // Cancels both alarms first, then restores the normal mode so the device is not left
            // silent.
            cancelAlarms();
            setMiPushNormal();
        } else if (action.equals("com.sybevik.action.NORMAL")) {
            Logger.debug("MSG", "alarm manager set normal");
            setMiPushNormal();
        } else if (action.equals("com.sybevik.action.QUIETLY")) {
            Logger.debug("MSG", "alarm manager set quietly");
            setMiPushQuiet();
        } else if (action.equals("com.sybevik.action.ACTION_RESET_ALL")) {
            // Unlike the boot case, this reschedules from Preferences without checking
            // isNoBotherSet.
            startHour = Preferences.getSetStartHour(this.context);
            startMinute = Preferences.getSetStartMinute(this.context);
            endHour = Preferences.getSetEndHour(this.context);
            endMinute = Preferences.getSetEndMinute(this.context);
            scheduleStartTime(startHour, startMinute, endHour, endMinute, START_TIME_INTENT_ID);
            // Both schedule methods may set the mode; when both do, the later call from
            // scheduleEndTime is what remains.
            scheduleEndTime(startHour, startMinute, endHour, endMinute, END_TIME_INTENT_ID);
        } else if (action.equals("com.sybevik.action.ACTION_UPDATE_SETTING")) {
            syncMiPushType();
        }
    }

    // startHour, endHour should between [0,23], min [0,59]
    private void scheduleStartTime(int startHour, int startMinute, int endHour, int endMinute, int intentId)
    {
        // createTodayAt only sets hour and minute, so seconds and milliseconds keep the values of
        // the moment it was called.
        Calendar startCal = createTodayAt(startHour, startMinute);
        Calendar endCal = createEndTime(startCal, endHour, endMinute);
        Calendar currentCal = Calendar.getInstance();
        // Negative once today's start has passed. Example, window 22:00 to 07:00 at 23:30: diff is
        // -1.5 h, the else branch adds 24 h to give 22.5 h, so the first QUIETLY alarm fires
        // tomorrow at 22:00.
        long diff = millisBetween(startCal, currentCal);
        Logger.debug("MSG", " start trigger time "+diff);
        // The start is still ahead today, so the first alarm fires today. A window that began
        // yesterday may still be running.
        if (diff > 0) {
            // Example at 01:00 with the same window: diff is 21 h, and isInQuietPeriod finds now
            // before today's 07:00 end, so the mode is quiet; at 12:00 it would be normal.
            if (isInQuietPeriod(currentCal, startCal, endCal))
                setMiPushQuiet();
            else
                setMiPushNormal();
        }
        else {
            diff += hoursToMillis(24);
            // At 23:30 in a 22:00 to 07:00 window this sets quiet; outside the window this branch
            // leaves the mode unchanged.
            if (isInQuietPeriod(currentCal, startCal, endCal))
                setMiPushQuiet();
        }
        // false selects the QUIETLY action, repeated every 24 h.
        setRepeatingAlarm(diff, intentId, 24, false);
    }

    private void scheduleEndTime(int startHour, int startMinute, int endHour, int endMinute, int intentId)
    {
        Calendar startCal = createTodayAt(startHour, startMinute);
        Calendar endCal = createEndTime(startCal, endHour, endMinute);
        Calendar currentCal = Calendar.getInstance();
        // endCal is always after startCal and may fall tomorrow, so diff runs from negative (the
        // window ended earlier today) to more than 24 h (the window ends tomorrow).
        long diff = millisBetween(endCal, currentCal);
        Logger.debug("MSG", "end trigger time "+diff);
        // Example, window 13:00 to 14:00 at 15:00: diff is -1 h, so the NORMAL alarm fires after
        // 23 h at 14:00 tomorrow, and the mode is normal now since the window is over.
        if (diff < 0) {
            diff += hoursToMillis(24);
            setMiPushNormal();
        } else {
            // More than a day ahead means the window that began yesterday ends today.
            if (diff > hoursToMillis(24))
                diff -= hoursToMillis(24);
            // Example, window 22:00 to 07:00 at 01:00: endCal is tomorrow 07:00, the 30 h diff
            // drops to 6 h so the alarm fires at 07:00 today, and the mode is quiet now.
            if (isInQuietPeriod(currentCal, startCal, endCal)) {
                setMiPushQuiet();
            }
        }
        // true selects the NORMAL action.
        setRepeatingAlarm(diff, intentId, 24, true);
    }

    private void setRepeatingAlarm(long diffMillis, int intentId, int intervalHour, boolean setNormal)
    {
        // Turns the relative delay into the absolute wall-clock time that RTC_WAKEUP expects.
        long triggleAt = diffMillis + System.currentTimeMillis();
        AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this.context, SetAlarmManagerReceiver.class);
        String action = setNormal ? "com.sybevik.action.NORMAL" : "com.sybevik.action.QUIETLY";
        intent.setAction(action);
        // With the same request code and an equal intent, FLAG_UPDATE_CURRENT reuses one
        // PendingIntent, so rescheduling replaces the earlier alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(this.context, intentId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.setRepeating(AlarmManager.RTC_WAKEUP, triggleAt, hoursToMillis(intervalHour), pi);
    }

    private void cancelAlarms()
    {
        // Each PendingIntent must match the one built in setRepeatingAlarm in class, action and
        // request code, or cancel finds nothing: QUIETLY pairs with code 0 and NORMAL with code 1.
        AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this.context, SetAlarmManagerReceiver.class);
        intent.setAction("com.sybevik.action.QUIETLY");
        PendingIntent pi = PendingIntent.getBroadcast(this.context, START_TIME_INTENT_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        intent = new Intent(this.context, SetAlarmManagerReceiver.class);
        intent.setAction("com.sybevik.action.NORMAL");
        pi = PendingIntent.getBroadcast(this.context, END_TIME_INTENT_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
    }

    private long millisBetween(Calendar destCalendar, Calendar now)
    {
        return destCalendar.getTimeInMillis() - now.getTimeInMillis();
    }

    private long hoursToMillis(int hour)
    {
        // hour * min * sec * millis
        return hour * 60 * 60 * 1000;
    }

    private Calendar createTodayAt(int startHour, int startMin)
    {
        Calendar startCal = Calendar.getInstance();
        startCal.set(Calendar.HOUR_OF_DAY, startHour);
        startCal.set(Calendar.MINUTE, startMin);
        return startCal;
    }

    private Calendar createEndTime(Calendar startTime, int endHour, int endMin)
    {
        Calendar endCal = Calendar.getInstance();
        endCal.set(Calendar.HOUR_OF_DAY, endHour);
        endCal.set(Calendar.MINUTE, endMin);
        // A start at or after the end means the window crosses midnight, so the end moves to
        // tomorrow; for 22:00 to 07:00 the end becomes tomorrow's 07:00.
        if (startTime.compareTo(endCal) >= 0) {
            endCal.add(Calendar.DATE, 1);
        }
        return endCal;
    }

    // checks whether now lies between start and end
    private boolean isInQuietPeriod(Calendar now, Calendar start, Calendar end)
    {
        boolean inPeriod = false;
        // Both bounds are exclusive: now equal to start or end counts as outside.
        if (start.compareTo(now) < 0 && end.compareTo(now) > 0) {
            // start < now < end
            inPeriod = true;
        } else if (start.compareTo(now) > 0) {
            // now < start: the period may have begun yesterday
            end.add(Calendar.DATE, -1);
            if (end.compareTo(now) > 0) {
                // now < end(yesterday) < start
                inPeriod = true;
            }
            // Undoes the shift so the caller's end Calendar is unchanged when this returns.
            end.add(Calendar.DATE, 1);
        }
        return inPeriod;
    }

    private void setMiPushQuiet()
    {
        Logger.debug(this, "setMiPushQuietly");
        // 0 sets no effect bits, the same value setMiPushNormal produces when both shake and voice
        // are off.
        MiPushClient.setLocalNotificationType(this.context, 0);
    }

    private void setMiPushNormal()
    {
        Logger.debug(this, "setMiPushNormal");
        boolean shake = Preferences.isShakeEnabled(this.context);
        boolean voice = Preferences.isVoiceEnabled(this.context);
        Logger.debug(this, " shake "+ shake + " voice "+voice);
        // Shake adds 2 and voice adds 1: both on gives 3, shake only 2, voice only 1.
        int flags = 0;
        if (shake)
            flags += 2;
        if (voice)
            flags += 1;
        MiPushClient.setLocalNotificationType(this.context, flags);
    }

    private void syncMiPushType()
    {
        if (!Preferences.isMiPushTypeSynced(this.context)) {
            setMiPushNormal();
        }
    }
}
