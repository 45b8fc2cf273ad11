/*
 * Runs MiPush's do-not-disturb window with two daily repeating alarms. Request code 0 fires
 * QUIETLY at the window start and request code 1 fires NORMAL at its end. Broadcasts sent through
 * sendAlarmIntent or requestSettingsUpdate can schedule these alarms, cancel them, or switch
 * MiPush's local notification type at once. Each scheduling call also sets the right mode
 * immediately, because the first alarm may be almost a day away. onReceive stores its context in a
 * field that every helper reads. A window may cross midnight, because nextOccurrence moves the end
 * to the next day.
 */
package com.sybevik.jianshu.ui.push.xiaomi;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.Calendar;

import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.SettingsUtil;

/**
 * MiPush
 * 设定一个时间段，其中Alarm一个起始时间，一个终止时间
 * 在起始时间设为Quiet模式，在终止时间设为Normal模式
 */

public class SetAlarmManagerReceiver extends BroadcastReceiver {
    /**
     * Set at the start of each onReceive call. The private helpers read it, so they work only
     * after that assignment.
     */
    private Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        this.context = context;
        int startHour, startMinute, endHour, endMinute;
        String action = intent.getAction();
        LogUtil.logInfo("MSG", "action is " + action);
        // A null or empty action is ignored.
        if (null == action || action.equals("")) return;
        if (action.equals(ACTION_RESET_START_TIME)) {
            // Missing extras default to 0, which means 00:00.
            startHour = intent.getIntExtra("startHour", 0);
            startMinute = intent.getIntExtra("startMinute", 0);
            endHour = intent.getIntExtra("endHour", 0);
            endMinute = intent.getIntExtra("endMinute", 0);
            // Request code 0 pairs with the QUIETLY pending intent that cancelAlarms rebuilds.
            scheduleStartAlarm(startHour, startMinute, endHour, endMinute, 0);
            return;
        }
        if (action.equals(ACTION_RESET_END_TIME)) {
            startHour = intent.getIntExtra("startHour", 0);
            startMinute = intent.getIntExtra("startMinute", 0);
            endHour = intent.getIntExtra("endHour", 0);
            endMinute = intent.getIntExtra("endMinute", 0);
            // Request code 1 pairs with the NORMAL pending intent.
            scheduleEndAlarm(startHour, startMinute, endHour, endMinute, 1);
            return;
        }

        if (action.equals(ACTION_CANCEL_ALARM_MANAGER)) {
            cancelAlarms();
            // Normal mode is restored after cancelling, so the device is not left silent with no
            // alarm to end the quiet period.
            applyNormalMode();
            return;
        }

        if (action.equals(ACTION_NORMAL)) {
            LogUtil.logInfo("MSG", "alarm manager set normal");
            applyNormalMode();
            return;
        }
        if (action.equals(ACTION_QUIETLY)) {
            LogUtil.logInfo("MSG", "alarm manager set quietly");
            applyQuietMode();
            return;
        }
        if (action.equals(ACTION_RESET_ALL)) {
            // Reads the saved window from settings instead of the intent extras, then schedules
            // both alarms.
            startHour = SettingsUtil.getForbidStartHour(this.context);
            startMinute = SettingsUtil.getForbidStartMinute(this.context);
            endHour = SettingsUtil.getForbidEndHour(this.context);
            endMinute = SettingsUtil.getForbidEndMinute(this.context);
            scheduleStartAlarm(startHour, startMinute, endHour, endMinute, 0);
            scheduleEndAlarm(startHour, startMinute, endHour, endMinute, 1);
            return;
        }
        if (action.equals(ACTION_UPDATE_SETTING)) {
            // Inside the forbidden window the current mode is left as it is. Outside it, normal
            // mode is applied again so that changed sound and vibrate settings take effect.
            applyUpdatedSettings();
            return;
        }

    }

    private static final String ACTION_UPDATE_SETTING = "com.sybevik.action.ACTION_UPDATE_SETTING";
    private static final String ACTION_RESET_START_TIME = "com.sybevik.action.ACTION_RESET_START_TIME";
    private static final String ACTION_RESET_END_TIME = "com.sybevik.action.ACTION_RESET_END_TIME";
    private static final String ACTION_RESET_ALL = "com.sybevik.action.ACTION_RESET_ALL";
    private static final String ACTION_CANCEL_ALARM_MANAGER = "com.sybevik.action.ACTION_CANCEL_ALARM_MANAGER";
    private static final String ACTION_QUIETLY = "com.sybevik.action.QUIETLY";
    private static final String ACTION_NORMAL = "com.sybevik.action.NORMAL";

    /**
     * Builds an explicit broadcast aimed at this receiver and packs the four window fields as
     * extras.
     */
    public static void sendAlarmIntent(Context context, String action, int startHour, int startMinute, int endHour, int endMinute) {
        Intent intent = new Intent(context, SetAlarmManagerReceiver.class);
        intent.setAction(action);
        intent.putExtra("startHour", startHour);
        intent.putExtra("startMinute", startMinute);
        intent.putExtra("endHour", endHour);
        intent.putExtra("endMinute", endMinute);
        context.sendBroadcast(intent);
    }

    /**
     * 如果是请求需要reset勿扰模式，需要调用此方法
     */
    public static void requestSettingsUpdate(Context context) {
        // The zeros are never read, because the update-setting branch does not look at extras.
        sendAlarmIntent(context, ACTION_UPDATE_SETTING, 0, 0, 0, 0);
    }


    private static final int TWENTY_FOUR_HOURS = 24;

    /**
     * Rebuilds pending intents with the same component, action and request code as
     * setRepeatingAlarm. That makes them match the scheduled alarms, since pending-intent matching
     * ignores extras.
     */
    private void cancelAlarms() {
        AlarmManager manager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(this.context, SetAlarmManagerReceiver.class);
        intent.setAction(ACTION_QUIETLY);
        Context context1 = this.context;
        PushAutoTrackHelper.hookIntentGetBroadcast(context1, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent quietlyPendingIntent = PendingIntent.getBroadcast(context1, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(quietlyPendingIntent, context1, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(quietlyPendingIntent);

        Intent intent2 = new Intent(this.context, SetAlarmManagerReceiver.class);
        intent2.setAction(ACTION_NORMAL);
        Context context2 = this.context;
        PushAutoTrackHelper.hookIntentGetBroadcast(context2, 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent normalPendingIntent = PendingIntent.getBroadcast(context2, 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(normalPendingIntent, context2, 1, intent2, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.cancel(normalPendingIntent);

    }

    /**
     * Schedules the daily switch into quiet mode at the start time. If the start is still ahead
     * today, normal mode applies until then, unless yesterday's window is still running. If it
     * has passed, the first trigger moves to tomorrow: start 22:00, now 23:00 gives diff -1h +
     * 24h = 23h. If now is still inside the window, quiet mode is applied at once, since the
     * alarm will not fire until tomorrow.
     */
    private void scheduleStartAlarm(int startHour, int startMinute, int endHour, int endMinute, int requestCode) {
        Calendar startCalendar = todayAt(startHour, startMinute);
        // Comes out as tomorrow when the end is not after the start. For example, start 22:00 with
        // end 06:00 gives tomorrow at 06:00.
        Calendar realEndCalendar = nextOccurrence(startCalendar, endHour, endMinute);

        Calendar nowCalendar = Calendar.getInstance();

        long diff = timeDifference(startCalendar, nowCalendar);


        LogUtil.logInfo("MSG", " start trigger time " + diff);

        if (diff > 0) {
            // Here the start is still ahead today, so a true result can only come from the window
            // that began yesterday. For example, with start 22:00, end 06:00 and now 03:00,
            // shifting the end back a day gives today 06:00, which is after now, so quiet mode is
            // applied.
            if (isInQuietWindow(nowCalendar, startCalendar, realEndCalendar)) {
                applyQuietMode();
            } else {
                // 首先恢复正常接收
                applyNormalMode();
            }
        } else {
            diff = diff + hoursToMillis(TWENTY_FOUR_HOURS);
            // Example: start 22:00, end 06:00, now 23:00. Then today 22:00 < now < tomorrow 06:00,
            // so quiet mode is applied.
            if (isInQuietWindow(nowCalendar, startCalendar, realEndCalendar)) {
                //处于在静默时段，此时开始时间到了，就得手动将模式设置成静默模式
                applyQuietMode();
            }
        }
        // Fires QUIETLY after diff milliseconds and every 24 hours after that.
        setRepeatingAlarm(diff, requestCode, 24, false);

    }

    /**
     * Schedules the daily switch back to normal mode at the window end and sets the current mode
     * to match now. A negative diff happens only when the end is today and already past. For
     * example, start 08:00, end 12:00 and now 13:00 give -1h + 24h = 23h, and normal mode is
     * applied at once.
     */
    private void scheduleEndAlarm(int startHour, int startMinute, int endHour, int endMinute, int requestCode) {
        Calendar startCalendar = todayAt(startHour, startMinute);
        Calendar endCalendar = nextOccurrence(startCalendar, endHour, endMinute);
        Calendar nowCalendar = Calendar.getInstance();


        long diff = timeDifference(endCalendar, nowCalendar);

        LogUtil.logInfo("MSG", "end trigger time " + diff);


        if (diff < 0) {
            //如果结束时间已经过了，则设置为明天
            diff = diff + hoursToMillis(TWENTY_FOUR_HOURS);
            //处于需要恢复正常接收消息的时间段，此时恢复到正常状态（Normal）
            applyNormalMode();
        } else {
            if (isInQuietWindow(nowCalendar, startCalendar, endCalendar)) {
                applyQuietMode();
            }
            // Example: start 22:00, end 06:00, now 03:00. The end is tomorrow at 06:00, so diff is
            // 27h; after the subtraction it is 3h, and the alarm fires today at 06:00.
            if (diff > hoursToMillis(TWENTY_FOUR_HOURS)) {
                // The window began yesterday; today's end is still ahead.
                diff = diff - hoursToMillis(TWENTY_FOUR_HOURS);
            }
        }
        // Fires NORMAL, the action the end alarm must deliver.
        setRepeatingAlarm(diff, requestCode, 24, true);
    }


    /**
     * Positive when calendarA is later than calendarB.
     */
    private long timeDifference(Calendar calendarA, Calendar calendarB) {
        return calendarA.getTimeInMillis() - calendarB.getTimeInMillis();
    }

    /**
     * Only the hour and minute are set; the date, seconds and milliseconds are kept from the
     * current time.
     */
    private Calendar todayAt(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, hour);
        now.set(Calendar.MINUTE, minute);
        return now;
    }


    /**
     * Builds today at hour:minute and moves it one day later when it does not come strictly after
     * startTime. For example, start 08:00 with end 12:00 stays today at 12:00.
     */
    private Calendar nextOccurrence(Calendar startTime, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        if (startTime.compareTo(calendar) >= 0) {
            calendar.add(Calendar.DATE, 1);
        }
        return calendar;
    }

    /**
     * 是否处于屏蔽消息的时间段 begin < now < end
     */
    private boolean isInQuietWindow(Calendar now, Calendar begin, Calendar end) {
        if (begin.compareTo(now) < 0 && end.compareTo(now) > 0) {
            //now inside begin and end
            return true;
        }
        if (begin.compareTo(now) > 0) {
            //然后处理昨天的情况
            end.add(Calendar.DATE, -1);
            if (end.compareTo(now) > 0) {
                end.add(Calendar.DATE, 1);
                return true;
            }
            end.add(Calendar.DATE, 1);
        }
        return false;
    }


    private void applyQuietMode() {
        LogUtil.logFor(this, "setMiPushQuietly");
        // 0 sets neither the sound bit nor the vibrate bit described in applyNormalMode.
        MiPushClient.setLocalNotificationType(context, 0);
    }

    /**
     * Normal Mode:
     * --- Voice and Vibrate
     * --- Voice
     * --- Vibrate
     */
    private void applyNormalMode() {
        LogUtil.logFor(this, "setMiPushNormal");
        boolean shakeOn = SettingsUtil.isRemindByShake(context);
        boolean voiceOn = SettingsUtil.isRemindByVoice(context);

        LogUtil.logFor(this, " shake " + shakeOn + " voice " + voiceOn);

        // 2 = vibrate, 1 = sound
        int rst = 0;
        // Example: shake and voice both on give 3, vibrate only gives 2, and neither gives 0, the
        // same value quiet mode uses.
        rst = rst | (shakeOn ? 2 : 0);
        rst = rst | (voiceOn ? 1 : 0);
        MiPushClient.setLocalNotificationType(context, rst);

    }

    private void applyUpdatedSettings() {
        boolean isInForbiddenTime = SettingsUtil.isInForbidTime(context);
        if (!isInForbiddenTime) {
            applyNormalMode();
        }
    }

    /**
     * diff is relative to now and is turned into a wall-clock trigger time. RTC_WAKEUP wakes the
     * device. Setting an alarm again with an equal pending intent replaces the earlier alarm, so
     * rescheduling does not pile up duplicates.
     */
    private void setRepeatingAlarm(long diff, int requestCode, int hourOfDay, boolean needNormalMode) {
        long alarmOffset = diff + System.currentTimeMillis();

        AlarmManager manager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(this.context, SetAlarmManagerReceiver.class);

        intent.setAction(needNormalMode ? ACTION_NORMAL : ACTION_QUIETLY);

        Context context = this.context;
        PushAutoTrackHelper.hookIntentGetBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent p = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(p, context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        manager.setRepeating(AlarmManager.RTC_WAKEUP, alarmOffset, hoursToMillis(hourOfDay), p);
    }


    private long hoursToMillis(int hour) {
        // The multiplication is done in int and widened to long only on return. For example, 24
        // gives 86,400,000.
        return hour * 60 * 60 * 1000;
    }

}
