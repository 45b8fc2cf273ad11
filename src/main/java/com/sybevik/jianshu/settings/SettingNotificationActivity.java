/*
 * Shows and edits the app's notification settings: a do-not-disturb switch with start and end
 * times, voice and shake reminder switches, and one switch per push category. The no-bother and
 * reminder choices are saved locally through SettingsPrefs and, when the alarm feature switch is
 * on, passed to SetAlarmManagerReceiver to reschedule alarms. Push categories live in the shared
 * enabledPushTypes set of PushType names. It is first filled from the locally saved white list,
 * then replaced by the server's list from loadPushWhiteList, and changed after each successful
 * switch request. Every change to the set re-renders the switches, then is saved and synced.
 */
package com.sybevik.jianshu.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.sybevik.jianshu.BaseActivity;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.api.callback.ApiCallback;
import com.sybevik.jianshu.api.client.ApiClient;
import com.sybevik.jianshu.api.listener.ApiListener;
import com.sybevik.jianshu.entity.NotificationTypes;
import com.sybevik.jianshu.entity.UserRB;
import com.sybevik.jianshu.receiver.SetAlarmManagerReceiver;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.FeatureSwitches;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.PushHelpUtil;
import com.sybevik.jianshu.util.PushPrefs;
import com.sybevik.jianshu.util.PushWhiteListSync;
import com.sybevik.jianshu.util.RequestQueueHelper;
import com.sybevik.jianshu.util.SettingsPrefs;
import com.sybevik.jianshu.widget.SmartSwitchButton;
import com.github.jjobes.slidedaytimepicker.c_2;
import com.github.jjobes.slidedaytimepicker.d;
import com.obrovan.haruki.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Settings screen; callers open it through the static start helper, and user must be set before
 * initViews because isLoggedIn decides which rows are shown.
 */
public class SettingNotificationActivity extends BaseActivity {

    private RequestQueue requestQueue; // for request
    /**
     * Holds PushType names, not server event strings; it is replaced wholesale by
     * loadPushWhiteList and edited in place by sendSwitchRequest callbacks.
     */
    private Set<String> enabledPushTypes = null;
    private TextView startTimeView, endTimeView;
    /**
     * Null means logged out; read once in onCreate, so a login while this screen is open is not
     * picked up.
     */
    private UserRB user;
    /**
     * Read once in onCreate; every alarm call below checks this flag, while the prefs are written
     * whether or not it is set.
     */
    private boolean alarmEnabled; // gates the no-bother alarm scheduling
    private LinearLayout pushHelpRoot;
    private LinearLayout pushHelp;

    /**
     * Constant names are sent as the state value of push requests, so "on" and "off" must stay
     * lower case.
     */
    public enum SwitchState {
        on, off
    }

    /**
     * Constant names are the strings stored in the white list and sent to the server, so renaming
     * a constant changes saved and sent data.
     */
    public enum PushType {
        editors_pick_daily, comments, requests, likes, follows, others, chat_messages, money
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_settting_notification);
        // Read before initViews so the switch listeners it registers already see the flag.
        alarmEnabled = FeatureSwitches.alarm.isEnabled();
        requestQueue = RequestQueueHelper.getRequestQueue(this);
        user = JSMainApplication.getInstance().getUser();
        // The views must exist before loadPushWhiteList, whose callback re-applies settings to
        // them; the cached list is shown first and the server list replaces it when it arrives.
        initViews();
        loadPushWhiteList();
    }

    private void initViews() {
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        initNoBotherSwitch();
        initTimeSettings();
        initVoiceSwitch();
        initShakeSwitch();
        // start with the locally saved push types
        enabledPushTypes = PushPrefs.getWhiteList(this);
        // if the user is logged in, then apply the current notification settings
        if (isLoggedIn()) {
            // Logged-in users see every category switch; logged-out users keep only the recommend
            // switch, with the other rows hidden.
            applyNotificationSettings(enabledPushTypes);
        } else {
            applyDefaultSettings(enabledPushTypes);
        }

        pushHelpRoot = (LinearLayout) findViewById(R.id.ll_push_help_root);
        if (!FeatureSwitches.pushHelp.isEnabled()) {
            // Only the outer container is hidden; the click listener below is still registered.
            pushHelpRoot.setVisibility(View.GONE);
        }

        pushHelp = (LinearLayout) findViewById(R.id.ll_push_help);
        pushHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PushHelpUtil.open(SettingNotificationActivity.this, PushHelpUtil.EntryType.TYPE_SETTING);
            }
        });
    }

    private void initNoBotherSwitch() {
        boolean isSettedNoBother = SettingsPrefs.isNoBotherEnabled(this);
        SmartSwitchButton switcher = (SmartSwitchButton) findViewById(R.id.switch_no_bother);
        switcher.setChecked(isSettedNoBother);
        // Time rows follow the switch state, both at start-up and on every toggle below.
        setTimeRowsVisible(isSettedNoBother);
        switcher.setOnCheckedChangedListener(new SmartSwitchButton.OnCheckedChangedListener() {
            @Override
            public void onCheckedChange(boolean isChecked, SmartSwitchButton view) {
                // The pref is written before the alarm is started or cancelled.
                if (isChecked) {
                    SettingsPrefs.setNoBotherEnabled(SettingNotificationActivity.this, true);
                    if (alarmEnabled) {
                        SetAlarmManagerReceiver.startNoBotherAlarm(SettingNotificationActivity.this);
                    }
                } else {
                    SettingsPrefs.setNoBotherEnabled(SettingNotificationActivity.this, false);
                    if (alarmEnabled) {
                        SetAlarmManagerReceiver.cancelNoBotherAlarm(SettingNotificationActivity.this);
                    }
                }
                setTimeRowsVisible(isChecked);
            }
        });
    }

    private void initTimeSettings() {
        // Runs before the reads below so a first launch gets 22 and 6 instead of a negative
        // sentinel hour.
        ensureDefaultTimes();
        int startHour = SettingsPrefs.getNoBotherStartHour(this);
        int startMinute = SettingsPrefs.getNoBotherStartMinute(this);
        int endHour = SettingsPrefs.getNoBotherEndHour(this);
        int endMinute = SettingsPrefs.getNoBotherEndMinute(this);
        initStartTime(startHour, startMinute);
        initEndTime(endHour, endMinute);
    }

    private void initStartTime(int hour, int minute) {
        View startTimeRow = findViewById(R.id.rl_start_time);
        startTimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads prefs on each click instead of using the method parameters, so the
                // picker opens at the most recently saved start time rather than the one shown at
                // creation.
                int h = SettingsPrefs.getNoBotherStartHour(SettingNotificationActivity.this);
                int m = SettingsPrefs.getNoBotherStartMinute(SettingNotificationActivity.this);
                showTimePicker(h, m, true, new c_2() {
                    @Override
                    public void a(int day, int hour, int minute) {
                        startTimeView.setText(formatTime(hour, minute));
                        // Saved before the reset so prefs and alarm agree; the end bounds come
                        // from prefs because this picker only changes the start.
                        SettingsPrefs.setNoBotherStartHour(SettingNotificationActivity.this, hour);
                        SettingsPrefs.setNoBotherStartMinute(SettingNotificationActivity.this, minute);
                        // reschedule the alarm with the new start time
                        int endHour = SettingsPrefs.getNoBotherEndHour(SettingNotificationActivity.this);
                        int endMinute = SettingsPrefs.getNoBotherEndMinute(SettingNotificationActivity.this);
                        if (alarmEnabled) {
                            // Passes both bounds plus an action string naming which end changed.
                            SetAlarmManagerReceiver.resetNoBotherTime(SettingNotificationActivity.this,
                                    "com.sybevik.action.ACTION_RESET_START_TIME", hour, minute, endHour, endMinute);
                        }
                    }
                });
            }
        });
        startTimeView.setText(formatTime(hour, minute));
    }

    private void initEndTime(int hour, int minute) {
        View endTimeRow = findViewById(R.id.rl_end_time);
        endTimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with the start row, re-reads the latest saved end time on each click.
                int h = SettingsPrefs.getNoBotherEndHour(SettingNotificationActivity.this);
                int m = SettingsPrefs.getNoBotherEndMinute(SettingNotificationActivity.this);
                showTimePicker(h, m, false, new c_2() {
                    @Override
                    public void a(int day, int hour, int minute) {
                        endTimeView.setText(formatTime(hour, minute));
                        SettingsPrefs.setNoBotherEndHour(SettingNotificationActivity.this, hour);
                        SettingsPrefs.setNoBotherEndMinute(SettingNotificationActivity.this, minute);
                        // reschedule the alarm with the new end time
                        int startHour = SettingsPrefs.getNoBotherStartHour(SettingNotificationActivity.this);
                        int startMinute = SettingsPrefs.getNoBotherStartMinute(SettingNotificationActivity.this);
                        if (alarmEnabled) {
                            SetAlarmManagerReceiver
                                    .resetNoBotherTime(SettingNotificationActivity.this,
                                            "com.sybevik.action.ACTION_RESET_END_TIME",
                                            startHour, startMinute, hour, minute);
                        }
                    }
                });
            }
        });
        endTimeView.setText(formatTime(hour, minute));
    }

    private void initVoiceSwitch() {
        boolean isVoiceSwitcherOpened = SettingsPrefs.isVoiceRemindEnabled(this);
        SmartSwitchButton switcher = (SmartSwitchButton) findViewById(R.id.remind_by_voice);
        switcher.setChecked(isVoiceSwitcherOpened);
        switcher.setOnCheckedChangedListener(new SmartSwitchButton.OnCheckedChangedListener() {
            @Override
            public void onCheckedChange(boolean isChecked, SmartSwitchButton view) {
                // Voice and shake share the single resetRemindMode call, which is expected to read
                // both prefs itself.
                SettingsPrefs.setVoiceRemindEnabled(SettingNotificationActivity.this, isChecked);
                // reset voice settings
                if (alarmEnabled) {
                    SetAlarmManagerReceiver.resetRemindMode(SettingNotificationActivity.this);
                }
            }
        });
    }

    private void initShakeSwitch() {
        boolean isShockSwitcherOpened = SettingsPrefs.isShakeRemindEnabled(this);
        SmartSwitchButton switcher = (SmartSwitchButton) findViewById(R.id.remind_by_shake);
        switcher.setChecked(isShockSwitcherOpened);
        switcher.setOnCheckedChangedListener(new SmartSwitchButton.OnCheckedChangedListener() {
            @Override
            public void onCheckedChange(boolean isChecked, SmartSwitchButton view) {
                SettingsPrefs.setShakeRemindEnabled(SettingNotificationActivity.this, isChecked);
                // reset shock settings
                if (alarmEnabled) {
                    SetAlarmManagerReceiver.resetRemindMode(SettingNotificationActivity.this);
                }
            }
        });
    }

    /**
     * Null input leaves the switches untouched; otherwise each switch is checked only if its
     * PushType name is in the set, so a missing name means off.
     */
    private void applyNotificationSettings(Set<String> notificationSettings) {
        if (notificationSettings == null)
            return;
        setRecommendSwitch(notificationSettings.contains(PushType.editors_pick_daily.name()));
        setCommentSwitch(notificationSettings.contains(PushType.comments.name()));
        setChatSwitch(notificationSettings.contains(PushType.chat_messages.name()));
        setRequestSwitch(notificationSettings.contains(PushType.requests.name()));
        setFollowSwitch(notificationSettings.contains(PushType.follows.name()));
        setLikeSwitch(notificationSettings.contains(PushType.likes.name()));
        setRewardSwitch(notificationSettings.contains(PushType.money.name()));
        setOtherSwitch(notificationSettings.contains(PushType.others.name()));
    }

    private void applyDefaultSettings(Set<String> notificationSettings) {
        // A null set skips even the recommend switch, leaving it unbound, but the other rows are
        // still hidden.
        if (notificationSettings != null) {
            setRecommendSwitch(notificationSettings.contains(PushType.editors_pick_daily.name()));
        }
        hideRow(R.id.pl_row);
        hideRow(R.id.xh_row);
        hideRow(R.id.gz_row);
        hideRow(R.id.tg_row);
        hideRow(R.id.message_row);
        hideRow(R.id.reward_row);
        hideRow(R.id.other_row);
    }

    private void setCommentSwitch(boolean checked) {
        bindSwitch(R.id.switch_comment, checked, PushType.comments);
    }

    private void setLikeSwitch(boolean checked) {
        bindSwitch(R.id.switch_like, checked, PushType.likes);
    }

    private void setFollowSwitch(boolean checked) {
        bindSwitch(R.id.switch_follow, checked, PushType.follows);
    }

    private void setRequestSwitch(boolean checked) {
        bindSwitch(R.id.switch_request, checked, PushType.requests);
    }

    private void setOtherSwitch(boolean checked) {
        bindSwitch(R.id.switch_other, checked, PushType.others);
    }

    private void setRecommendSwitch(boolean checked) {
        bindSwitch(R.id.switch_recommend, checked, PushType.editors_pick_daily);
    }

    private void setChatSwitch(boolean checked) {
        bindSwitch(R.id.switch_chat, checked, PushType.chat_messages);
    }

    private void setRewardSwitch(boolean checked) {
        bindSwitch(R.id.switch_reward, checked, PushType.money);
    }

    /**
     * Each call replaces the switch's listener, so re-applying settings many times never stacks
     * listeners; the switch is captured so a failed request can flip it back.
     */
    private void bindSwitch(int buttonId, boolean checked, final PushType type) {
        final SmartSwitchButton switcher = (SmartSwitchButton) findViewById(buttonId);
        switcher.setChecked(checked);
        switcher.setOnCheckedChangedListener(new SmartSwitchButton.OnCheckedChangedListener() {
            @Override
            public void onCheckedChange(boolean isChecked, SmartSwitchButton view) {
                // The new state is sent to the server but enabledPushTypes changes only on
                // success, so the set never holds an unconfirmed choice.
                SwitchState state = isChecked ? SwitchState.on : SwitchState.off;
                sendSwitchRequest(type, state, switcher);
                // One analytics event name is used for every category, with "1" for on and "0" for
                // off.
                Analytics.onEvent(SettingNotificationActivity.this, "set_daliy_push", isChecked ? "1" : "0");
            }
        });
    }

    /**
     * Maps the theme to a mode number: DAY gives 1, NIGHT gives 2, and any other theme falls back
     * to 1; the start flag picks which of the two title strings is passed.
     */
    private void showTimePicker(int hour, int minute, boolean start, c_2 listener) {
        int mode;
        switch (SettingsPrefs.getThemeMode(this)) {
            case DAY:
                mode = 1;
                break;
            case NIGHT:
                mode = 2;
                break;
            default:
                mode = 1;
        }
        new d.a_2(getSupportFragmentManager())
                .a(listener)
                .a(1).b(hour).c(minute)
                .a(start ? "开始时间" : "结束时间").d(mode).a().a();
    }

    private boolean isLoggedIn() {
        return user != null;
    }

    private void hideRow(int resId) {
        findViewById(resId).setVisibility(View.GONE);
    }

    private void loadPushWhiteList() {
        // No failure handler is overridden here, so on error the cached list stays in effect.
        ApiClient.getPushWhiteList(new ApiCallback<List<String>>() {
            @Override
            public void onSuccess(List<String> model) {
                // collect the known push types from the server's white list
                Set<String> whiteList = new HashSet<String>();
                // Unknown events give null and are dropped, and several events of one category
                // collapse into a single name; for example a like event and another like-category
                // event both add only "likes".
                for (int i = 0; i < model.size(); i++) {
                    PushType pushType = parseEventType(model.get(i));
                    if (pushType != null) {
                        whiteList.add(pushType.name());
                    }
                }
                // The parsed set is saved and synced before it replaces enabledPushTypes and the
                // switches are redrawn.
                PushPrefs.saveWhiteList(SettingNotificationActivity.this, whiteList);
                PushWhiteListSync.sync(SettingNotificationActivity.this, whiteList);
                enabledPushTypes = whiteList;
                if (isLoggedIn()) {
                    applyNotificationSettings(enabledPushTypes);
                } else {
                    applyDefaultSettings(enabledPushTypes);
                }
            }
        });
    }

    private void sendSwitchRequest(final PushType type, final SwitchState switchState,
                                   final SmartSwitchButton switcher) {
        // Success updates the shared set and re-renders; failure only reverts the switch, leaving
        // the set and prefs as they were.
        ApiListener<Object> listener = new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object model) {
                if (switchState == SwitchState.on) {
                    // Set semantics make a repeat add or remove of the same name harmless.
                    enabledPushTypes.add(type.name());
                } else {
                    enabledPushTypes.remove(type.name());
                }
                if (isLoggedIn()) {
                    applyNotificationSettings(enabledPushTypes);
                } else {
                    applyDefaultSettings(enabledPushTypes);
                }
                // Saved and synced after the redraw, in the same order as loadPushWhiteList.
                PushPrefs.saveWhiteList(SettingNotificationActivity.this, enabledPushTypes);
                PushWhiteListSync.sync(SettingNotificationActivity.this, enabledPushTypes);
            }

            @Override
            public void onError(int code, String msg) {
                super.onError(code, msg);
                // reset the switch if error occured
                boolean checked = switchState == SwitchState.on ? true : false;
                // Flips the switch to the opposite of the requested state: a failed "on" sets it
                // unchecked, a failed "off" sets it checked.
                switcher.setChecked(checked ? false : true);
            }
        };
        // The daily editors' pick category uses its own endpoint; every other category goes
        // through setPushState.
        if (type == PushType.editors_pick_daily) {
            ApiClient.getInstance().setDailyPushState(type.name(), switchState.name(), listener);
        } else
            ApiClient.getInstance().setPushState(type.name(), switchState.name(), listener);
    }

    /**
     * Maps one server event string to a category, or null if no list contains it; event must be
     * non-null because equals is called on it. The checks run in a fixed order, so an event in two
     * lists takes the earlier category, for example likes before requests.
     */
    public static PushType parseEventType(String event) {
        PushType pushType = null;
        // The daily pick is matched by its hyphenated literal, while the enum constant uses
        // underscores.
        if (event.equals("editors-pick-daily")) {
            pushType = PushType.editors_pick_daily;

        } else if (NotificationTypes.typeLike.contains(event)) {
            pushType = PushType.likes;

        } else if (NotificationTypes.typeRequest.contains(event)) {
            pushType = PushType.requests;

        } else if (NotificationTypes.typeComment.contains(event)) {
            pushType = PushType.comments;

        } else if (NotificationTypes.typeOther.contains(event)) {
            pushType = PushType.others;

        } else if (NotificationTypes.typeFollow.contains(event)) {
            pushType = PushType.follows;

        } else if (NotificationTypes.typeMessage.contains(event)) {
            pushType = PushType.chat_messages;

        } else if (NotificationTypes.typeMoney.contains(event)) {
            pushType = PushType.money;
        }
        LogUtil.debug(SettingNotificationActivity.class, "pushType = " + pushType + " event = " + event);
        return pushType;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, SettingNotificationActivity.class);
        context.startActivity(intent);
    }

    /**
     * The divider lines are shown and hidden together with their rows so no stray separators
     * remain.
     */
    private void setTimeRowsVisible(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        findViewById(R.id.rl_start_time).setVisibility(visibility);
        findViewById(R.id.line_start_time).setVisibility(visibility);
        findViewById(R.id.rl_end_time).setVisibility(visibility);
        findViewById(R.id.line_end_time).setVisibility(visibility);
    }

    /**
     * Only the hours get defaults; a negative start hour marks "never saved", and any saved start
     * hour leaves both times untouched.
     */
    private void ensureDefaultTimes() {
        int startHour = SettingsPrefs.getNoBotherStartHour(this);
        // no start time saved yet: default to 22 to 6
        if (startHour < 0) {
            SettingsPrefs.setNoBotherStartHour(this, 22);
            SettingsPrefs.setNoBotherEndHour(this, 6);
        }
    }

    /**
     * Prefixes a period-of-day word chosen by 24-hour ranges, then shows the hour on a 12-hour
     * scale, zero-padding hour and minute. For example 22:05 takes the 18–24 word, 22 becomes 10,
     * giving that word plus "10:05"; 13:30 gives the 13–18 word plus "01:30".
     */
    private String formatTime(int hour, int minute) {
        StringBuilder sb = new StringBuilder();
        if (hour >= 0 && hour < 6) {
            sb.append("凌晨");
        } else if (hour >= 6 && hour < 12) {
            sb.append("早上");
        } else if (hour >= 12 && hour < 13) {
            sb.append("中午");
        } else if (hour >= 13 && hour < 18) {
            sb.append("下午");
        } else if (hour >= 18 && hour < 24) {
            sb.append("晚上");
        }

        // Hour 12 is not reduced, so noon shows as 12, and midnight stays 00 because only hours
        // above 12 are shifted.
        if (hour > 12) {
            hour = hour - 12;
        }

        if (hour < 10) {
            sb.append("0");
        }
        sb.append(String.valueOf(hour)).append(":");

        if (minute < 10) {
            sb.append("0");
        }
        sb.append(String.valueOf(minute));
        return sb.toString();
    }

}
