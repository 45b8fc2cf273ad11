/*
 * Maintains a daily do-not-disturb window for MiPush notifications. It turns stored or broadcast
 * start and end times into two repeating daily alarms, and it switches the local notification type
 * between silent and the user's voice and shake choice. Callers use the static helpers, which
 * broadcast an explicit intent back to this receiver, and onReceive then dispatches on the action.
 * The start alarm (request code 0) fires QUIETLY and the end alarm (request code 1) fires NORMAL,
 * both into this same receiver, and cancelAlarms must rebuild those exact pairs to remove them.
 * Each scheduling pass also applies right away the mode that fits the current time.
 */
package com.sybevik.jianshu.ui.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sybevik.jianshu.common.util.NotificationSettings;
import com.sybevik.jianshu.util.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Calendar;

public class SetAlarmManagerReceiver extends BroadcastReceiver{

    /**
     * Context of the current broadcast; every private helper reads it, so onReceive stores it
     * before dispatching.
     */
    private Context appContext;

    /**
     * The intent names this class explicitly, so only this receiver handles it; the four time
     * extras are read back only by the RESET_START_TIME and RESET_END_TIME branches.
     */
    public static void sendAlarmBroadcast(Context context, String action, int startHour, int startMinute, int endHour, int endMinute) {
        Intent intent = new Intent(context, SetAlarmManagerReceiver.class);
        intent.setAction(action);
        intent.putExtra("startHour", startHour);
        intent.putExtra("startMinute", startMinute);
        intent.putExtra("endHour", endHour);
        intent.putExtra("endMinute", endMinute);
        context.sendBroadcast(intent);
    }

    /**
     * The RESET_ALL branch reads the window from NotificationSettings and ignores the extras, so
     * the zeros have no effect; the same holds for the cancel and update actions below.
     */
    public static void resetAll(Context context) {
        sendAlarmBroadcast(context, "com.sybevik.action.ACTION_RESET_ALL", 0, 0, 0, 0);
    }

    public static void cancelAlarmManager(Context context) {
        sendAlarmBroadcast(context, "com.sybevik.action.ACTION_CANCEL_ALARM_MANAGER", 0, 0, 0, 0);
    }

    public static void updateSetting(Context context) {
        sendAlarmBroadcast(context, "com.sybevik.action.ACTION_UPDATE_SETTING", 0, 0, 0, 0);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        appContext = context;
        String action = intent.getAction();
        Logger.debug("MSG", "action is " + action);
        // Null or empty actions are ignored, and any action not matched below falls through with
        // no effect.
        if (action == null || action.equals("")) {
            return;
        }
        // Times come from the extras here; a missing extra defaults to 0, which is midnight.
        if (action.equals("com.sybevik.action.ACTION_RESET_START_TIME")) {
            int startHour = intent.getIntExtra("startHour", 0);
            int startMinute = intent.getIntExtra("startMinute", 0);
            int endHour = intent.getIntExtra("endHour", 0);
            int endMinute = intent.getIntExtra("endMinute", 0);

            scheduleStartAlarm(startHour, startMinute, endHour, endMinute, 0);
        } else if (action.equals("com.sybevik.action.ACTION_RESET_END_TIME")) {
            int startHour = intent.getIntExtra("startHour", 0);
            int startMinute = intent.getIntExtra("startMinute", 0);
            int endHour = intent.getIntExtra("endHour", 0);
            int endMinute = intent.getIntExtra("endMinute", 0);

            scheduleEndAlarm(startHour, startMinute, endHour, endMinute, 1);
        } else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
            Logger.debug("MSG", "action_boot_complete and isSettedNoBother " + NotificationSettings.isNoBotherSet(appContext));
            if (NotificationSettings.isNoBotherSet(appContext)) {

                int setStartHour = NotificationSettings.getNoBotherStartHour(appContext);
                int setStartMinute = NotificationSettings.getNoBotherStartMinute(appContext);
                int setEndHour = NotificationSettings.getNoBotherEndHour(appContext);
                int setEndMinute = NotificationSettings.getNoBotherEndMinute(appContext);

                // Start is scheduled before end, so when both passes touch the mode, the end pass
                // decides: for 09:00–18:00 at 20:00, the start pass leaves the mode alone and the
                // end pass sets normal.
                scheduleStartAlarm(setStartHour, setStartMinute, setEndHour, setEndMinute, 0);

                scheduleEndAlarm(setStartHour, setStartMinute, setEndHour, setEndMinute, 1);
            }
        } else if (action.equals("com.sybevik.action.ACTION_CANCEL_ALARM_MANAGER")) {
            // Both alarms are removed first, then the user's voice and shake choice is restored so
            // notifications are not left silent.
            cancelAlarms();
            setNormalMode();
        } else if (action.equals("com.sybevik.action.NORMAL")) {
            Logger.debug("MSG", "alarm manager set normal");
            setNormalMode();
        } else if (action.equals("com.sybevik.action.QUIETLY")) {
            Logger.debug("MSG", "alarm manager set quietly");
            setQuietMode();
        } else if (action.equals("com.sybevik.action.ACTION_RESET_ALL")) {

            // Unlike the boot branch, this reschedules without checking isNoBotherSet.
            int setStartHour = NotificationSettings.getNoBotherStartHour(appContext);
            int setStartMinute = NotificationSettings.getNoBotherStartMinute(appContext);
            int setEndHour = NotificationSettings.getNoBotherEndHour(appContext);
            int setEndMinute = NotificationSettings.getNoBotherEndMinute(appContext);

            scheduleStartAlarm(setStartHour, setStartMinute, setEndHour, setEndMinute, 0);
            scheduleEndAlarm(setStartHour, setStartMinute, setEndHour, setEndMinute, 1);
        } else if (action.equals("com.sybevik.action.ACTION_UPDATE_SETTING")) {
            // A changed voice or shake preference is applied at once unless quiet mode is on;
            // otherwise setNormalMode reads the new values when a later NORMAL broadcast arrives.
            restoreNormalModeIfNeeded();
        }
    }

    /**
     * Example: for a 22:00–07:00 window at 23:00, the start lies 1 h in the past, so 24 h is added
     * for a trigger 23 h away, and because 23:00 is inside the window, quiet mode is set now.
     */
    private void scheduleStartAlarm(int startHour, int startMinute, int endHour, int endMinute, int intentId) {
        Calendar startCalendar = todayAt(startHour, startMinute);
        Calendar endCalendar = endTimeAt(startCalendar, endHour, endMinute);
        Calendar currentCalendar = Calendar.getInstance();

        long startAlarmTime = millisBetween(startCalendar, currentCalendar);

        Logger.debug("MSG", " start trigger time " + startAlarmTime);
        // Today's start is still ahead: at 03:00 with 22:00–07:00 the window that began yesterday
        // is running (quiet), while at 12:00 it is not (normal).
        if (startAlarmTime > 0) {
            if (isInQuietPeriod(currentCalendar, startCalendar, endCalendar)) {
                setQuietMode();
            } else {
                setNormalMode();
            }
        } else {
            // Today's start has passed, so the first trigger is tomorrow's start; if the end has
            // not passed yet, the window is running and quiet mode is set.
            startAlarmTime += hoursToMillis(24);
            if (isInQuietPeriod(currentCalendar, startCalendar, endCalendar)) {
                setQuietMode();
            }
        }

        // Request code 0 with setNormal false gives the QUIETLY PendingIntent that cancelAlarms
        // later matches.
        setRepeatingAlarm(startAlarmTime, intentId, 24, false);
    }

    /**
     * Example: for 22:00–07:00 at 03:00, endCalendar is tomorrow 07:00, 28 h away; 03:00 is inside
     * the window, so quiet is set and 24 h is removed, firing at today's 07:00, 4 h away.
     */
    private void scheduleEndAlarm(int startHour, int startMinute, int endHour, int endMinute, int intentId) {
        Calendar startCalendar = todayAt(startHour, startMinute);
        Calendar endCalendar = endTimeAt(startCalendar, endHour, endMinute);
        Calendar currentCalendar = Calendar.getInstance();

        long endAlarmTime = millisBetween(endCalendar, currentCalendar);

        Logger.debug("MSG","end trigger time " + endAlarmTime);
        // The end has already passed today, so the window is over: the trigger moves to tomorrow
        // and normal mode is restored.
        if (endAlarmTime < 0) {
            endAlarmTime += hoursToMillis(24);
            setNormalMode();
        } else if (isInQuietPeriod(currentCalendar, startCalendar, endCalendar)) {
            setQuietMode();
            // A window that began yesterday ends at today's end time, one day before endCalendar.
            if (endAlarmTime > hoursToMillis(24)) {
                endAlarmTime -= hoursToMillis(24);
            }
        }

        setRepeatingAlarm(endAlarmTime, intentId, 24, true);
    }

    /**
     * Takes an offset from now and adds the wall-clock time because RTC_WAKEUP expects an absolute
     * time. The same request code and action give a matching PendingIntent, so scheduling again
     * replaces the earlier alarm instead of adding a second one.
     */
    private void setRepeatingAlarm(long startAlarmTime, int intentId, int intervalHour, boolean setNormal) {
        startAlarmTime += System.currentTimeMillis();
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent pushIntent = new Intent(appContext, SetAlarmManagerReceiver.class);
        // The alarm fires back into this receiver, whose NORMAL and QUIETLY branches switch the
        // mode.
        pushIntent.setAction(setNormal ? "com.sybevik.action.NORMAL" : "com.sybevik.action.QUIETLY");
        PendingIntent pi = PendingIntent.getBroadcast(appContext, intentId, pushIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                startAlarmTime,
                hoursToMillis(intervalHour),
                pi
        );
    }

    /**
     * To cancel, a PendingIntent must match the scheduled one in both request code and action: 0
     * with QUIETLY for the start alarm, and 1 with NORMAL for the end alarm.
     */
    private void cancelAlarms() {
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        Intent pushIntent = new Intent(appContext, SetAlarmManagerReceiver.class);
        pushIntent.setAction("com.sybevik.action.QUIETLY");
        PendingIntent pi = PendingIntent.getBroadcast(appContext, 0,
                pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        pushIntent = new Intent(appContext, SetAlarmManagerReceiver.class);
        pushIntent.setAction("com.sybevik.action.NORMAL");
        pi = PendingIntent.getBroadcast(appContext, 1,
                pushIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
    }

    private long millisBetween(Calendar destCalendar, Calendar now) {
        // Positive when destCalendar lies ahead of now, negative once it has passed.
        return destCalendar.getTimeInMillis() - now.getTimeInMillis();
    }

    private long hoursToMillis(int hour) {
        // 24 hours gives 86,400,000, which fits in an int before widening to long.
        return hour * 60 * 60 * 1000;
    }

    private Calendar todayAt(int startHour, int startMin) {
        // Only hour and minute are set; the date, seconds and milliseconds stay those of the
        // current moment.
        Calendar startCalendar = Calendar.getInstance();
        startCalendar.set(Calendar.HOUR_OF_DAY, startHour);
        startCalendar.set(Calendar.MINUTE, startMin);
        return startCalendar;
    }

    private Calendar endTimeAt(Calendar startTime, int endHour, int endMin) {
        Calendar endCalendar = Calendar.getInstance();
        endCalendar.set(Calendar.HOUR_OF_DAY, endHour);
        endCalendar.set(Calendar.MINUTE, endMin);
        // When the start is not before the end, the end moves to the next day: start 22:00 with
        // end 07:00 yields tomorrow 07:00, while 09:00 with 18:00 stays today.
        if (startTime.compareTo(endCalendar) >= 0) {
            endCalendar.add(Calendar.DATE, 1);
        }
        return endCalendar;
    }

    /***
     * start < now < end, means it is in quiet period or
     * start > now && end - 1 day > now, means the quiet period started yesterday
     */
    private boolean isInQuietPeriod(Calendar currentTime, Calendar startTime, Calendar endTime) {
        boolean result = false;
        if (startTime.compareTo(currentTime) < 0 && endTime.compareTo(currentTime) > 0) {
            result = true;
        } else if (startTime.compareTo(currentTime) > 0) {
            // Moving the end back one day tests for a window that began yesterday; the add below
            // undoes this, so the caller's endCalendar comes back unchanged.
            endTime.add(Calendar.DATE, -1);
            if (endTime.compareTo(currentTime) > 0) {
                result = true;
            }
            endTime.add(Calendar.DATE, 1);
        }
        return result;
    }

    private void setQuietMode() {
        Logger.debug(this, "setMiPushQuietly");
        // Type 0 is passed regardless of the voice and shake settings.
        MiPushClient.setLocalNotificationType(appContext, 0);
    }

    private void setNormalMode() {
        Logger.debug(this, "setMiPushNormal");
        boolean shake = NotificationSettings.isShakeEnabled(appContext);
        boolean voice = NotificationSettings.isVoiceEnabled(appContext);
        Logger.debug(this, " shake " + shake + " voice " + voice);
        // Voice adds 1 and shake adds 2, so both enabled gives 3, and neither gives 0, the same
        // value quiet mode passes.
        int type = 0;
        if (voice) {
            type += 1;
        }
        if (shake) {
            type += 2;
        }
        MiPushClient.setLocalNotificationType(appContext, type);
    }

    private void restoreNormalModeIfNeeded() {
        if (!NotificationSettings.isQuietModeOn(appContext)) {
            setNormalMode();
        }
    }
}
