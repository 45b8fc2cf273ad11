/*
 * Drives the notification settings screen: a do-not-disturb switch with start and end times, voice
 * and vibrate reminder switches, and one switch per push type. Push switches are first drawn from
 * the locally cached set of enabled type names. They are drawn again when the server's list
 * arrives in loadPushSettings, which also replaces the cache. Flipping a push switch asks the
 * server to change that type; only on success is the shared pushSettings set edited, cached and
 * passed to XiaomiPushHelper, and on error the switch is flipped back. Alarm scheduling through
 * SetAlarmManagerReceiver happens only when the ALARM_PUSH toggle read in onCreate is on.
 */
package com.sybevik.jianshu.ui.user.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sybevik.jianshu.common.base.activity.BaseJianShuActivity;
import com.sybevik.jianshu.common.base.theme.ThemeManager;
import com.sybevik.jianshu.common.util.PushSettingCache;
import com.sybevik.jianshu.common.view.SwitchCompatButton;
import com.sybevik.jianshu.core.account.UserManager;
import com.sybevik.jianshu.core.notify.NotificationHelper;
import com.sybevik.jianshu.core.http.NoteApi;
import com.sybevik.jianshu.core.http.callback.ApiCallback;
import com.sybevik.jianshu.core.http.callback.NoteListCallback;
import com.sybevik.jianshu.core.http.models.UserRB;
import com.sybevik.jianshu.ui.push.util.PushSettingUtil;
import com.sybevik.jianshu.ui.push.xiaomi.SetAlarmManagerReceiver;
import com.sybevik.jianshu.ui.push.xiaomi.XiaomiPushHelper;
import com.sybevik.jianshu.util.OppoIntroUtil;
import com.sybevik.jianshu.widget.slidetimepicker.SlideDayTimeListener;
import com.sybevik.jianshu.widget.slidetimepicker.SlideDayTimePicker;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.analytics.TrackingHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jianshu.foundation.util.FeatureToggles;
import jianshu.foundation.util.SettingsUtil;

@Deprecated
public class SettingNotificationActivity extends BaseJianShuActivity {

    private UserRB userInfo;
    private Set<String> pushSettings;
    private LinearLayout pushHelpButton;
    private LinearLayout pushHelpRoot;
    private TextView startTimeView;
    private TextView endTimeView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentViewWithTitlebar(R.layout.activity_settting_notification);

        // Read once per creation. Every alarm call in the listeners checks this stored value, so a
        // later toggle change takes effect only when the screen is created again.
        alarmEnabled = FeatureToggles.ALARM_PUSH.isEnabled();
        // A null user selects the reduced layout of applyDefaultPushSettings, both in initViews
        // and when the server response arrives.
        userInfo = UserManager.getInstance().getUser();
        initViews();
        loadPushSettings();
    }

    private void initViews() {
        startTimeView = findViewById(R.id.tv_start_time);
        endTimeView = findViewById(R.id.tv_end_time);
        //根据isSettedNoBother 控制起止时间的显示 隐藏
        initNoBotherSwitch();

        // initTimePickers stores the first-use default hours before the start and end labels are
        // drawn.
        initTimePickers();
        initVoiceSwitch();
        initShakeSwitch();

        // The cached set fills the switches at once. loadPushSettings later replaces both this
        // field and the switch states with the server's answer.
        pushSettings = PushSettingCache.getPushSettings(this);
        if (hasUserInfo()) {
            applyPushSettings(pushSettings);
        } else {
            applyDefaultPushSettings(pushSettings);
        }
        pushHelpRoot = (LinearLayout) findViewById(R.id.ll_push_help_root);
        // When the PUSH_HELP toggle is off the whole help row is hidden, but the click handler is
        // still attached to its child.
        if (!FeatureToggles.PUSH_HELP.isEnabled()) {
            pushHelpRoot.setVisibility(View.GONE);
        }
        pushHelpButton = (LinearLayout) findViewById(R.id.ll_push_help);
        pushHelpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                OppoIntroUtil.showIntro(SettingNotificationActivity.this, OppoIntroUtil.USE_TYPE.TYPE_SETTING);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    private void initNoBotherSwitch() {
        boolean isSettedNoBother = SettingsUtil.isNoBotherEnabled(this);
        final SwitchCompatButton switcher = findViewById(R.id.switch_no_bother);
        switcher.setIsChecked(isSettedNoBother);

        // The start and end time rows are shown only while do-not-disturb is on.
        setNoBotherVisibility(isSettedNoBother);

        // When reminders are unavailable, the whole reminder section is hidden, including the
        // voice, vibrate and do-not-disturb rows. Their switches are still bound.
        setRemindVisibility(NotificationHelper.isRemindAvailable());

        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is saved before the alarm is set or cancelled, and the time rows
                // then follow the new switch state.
                if (isChecked) {
                    SettingsUtil.setNoBotherEnabled(SettingNotificationActivity.this, true);
                    if (alarmEnabled) {
                        SetAlarmManagerReceiver.setNoBotherAlarm(SettingNotificationActivity.this);
                    }
                } else {
                    SettingsUtil.setNoBotherEnabled(SettingNotificationActivity.this, false);
                    if (alarmEnabled) {
                        SetAlarmManagerReceiver.cancelNoBotherAlarm(SettingNotificationActivity.this);
                    }
                }
                setNoBotherVisibility(isChecked);
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
    }

    private void initTimePickers() {
        // Must come before the reads below. A negative stored start hour means nothing was saved,
        // and in that case this stores 22 as the start hour and 6 as the end hour.
        initDefaultNoBotherTime();
        int startHour = SettingsUtil.getNoBotherStartHour(this);
        int startMinute = SettingsUtil.getNoBotherStartMinute(this);
        int endHour = SettingsUtil.getNoBotherEndHour(this);
        int endMinute = SettingsUtil.getNoBotherEndMinute(this);

        // These values only seed the labels; each row click reads the stored time again.
        bindStartTime(startHour, startMinute);
        bindEndTime(endHour, endMinute);
    }

    private void bindStartTime(int hour, int minute) {
        View startTimeRow = findViewById(R.id.rl_start_time);
        startTimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                // The picker opens at the stored time rather than the bound parameters, so after
                // an earlier pick it opens at the last chosen start.
                int h = SettingsUtil.getNoBotherStartHour(SettingNotificationActivity.this);
                int m = SettingsUtil.getNoBotherStartMinute(SettingNotificationActivity.this);
                showTimePicker(h, m, true, new SlideDayTimeListener() {
                    // The picker's day value is ignored. The new start is saved, then the stored
                    // end is read so the alarm is reset with the whole window, e.g. a new start of
                    // 23:30 with a stored end of 6:00.
                    @Override public void onDayTimeSet(int day, int hour, int minute) {
                        startTimeView.setText(formatTime(hour, minute));
                        SettingsUtil.setNoBotherStartHour(SettingNotificationActivity.this, hour);
                        SettingsUtil.setNoBotherStartMinute(SettingNotificationActivity.this, minute);
                        int endHour = SettingsUtil.getNoBotherEndHour(SettingNotificationActivity.this);
                        int endMinute = SettingsUtil.getNoBotherEndMinute(SettingNotificationActivity.this);
                        if (alarmEnabled) {
                            SetAlarmManagerReceiver.resetNoBotherAlarm(SettingNotificationActivity.this,
                                    "com.sybevik.action.ACTION_RESET_START_TIME", hour, minute,
                                    endHour, endMinute);
                        }

                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        startTimeView.setText(formatTime(hour, minute));
    }

    private void bindEndTime(int hour, int minute) {
        View endTimeRow = findViewById(R.id.rl_end_time);
        endTimeRow.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                int h = SettingsUtil.getNoBotherEndHour(SettingNotificationActivity.this);
                int m = SettingsUtil.getNoBotherEndMinute(SettingNotificationActivity.this);
                showTimePicker(h, m, false, new SlideDayTimeListener() {
                    // Mirrors the start picker: the new end is saved, and the alarm is reset with
                    // the stored start and this new end.
                    @Override public void onDayTimeSet(int day, int hour, int minute) {
                        endTimeView.setText(formatTime(hour, minute));
                        SettingsUtil.setNoBotherEndHour(SettingNotificationActivity.this, hour);
                        SettingsUtil.setNoBotherEndMinute(SettingNotificationActivity.this, minute);
                        int startHour = SettingsUtil.getNoBotherStartHour(SettingNotificationActivity.this);
                        int startMinute = SettingsUtil.getNoBotherStartMinute(SettingNotificationActivity.this);
                        if (alarmEnabled) {
                            SetAlarmManagerReceiver.resetNoBotherAlarm(SettingNotificationActivity.this,
                                    "com.sybevik.action.ACTION_RESET_END_TIME", startHour, startMinute,
                                    hour, minute);
                        }
                    }
                });
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        endTimeView.setText(formatTime(hour, minute));
    }

    private void initVoiceSwitch() {
        boolean isVoiceSwitcherOpened = SettingsUtil.isRemindByVoiceEnabled(this);
        final SwitchCompatButton switcher = findViewById(R.id.remind_by_voice);
        switcher.setIsChecked(isVoiceSwitcherOpened);
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The setting is saved before updateRemindMode, which receives only the context,
                // is called.
                SettingsUtil.setRemindByVoiceEnabled(SettingNotificationActivity.this, isChecked);
                if (alarmEnabled) {
                    SetAlarmManagerReceiver.updateRemindMode(SettingNotificationActivity.this);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
    }

    private void initShakeSwitch() {
        boolean isShockSwitcherOpened = SettingsUtil.isRemindByVibrateEnabled(this);
        final SwitchCompatButton switcher = findViewById(R.id.remind_by_shake);
        switcher.setIsChecked(isShockSwitcherOpened);
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same sequence as the voice switch, applied to vibration.
                SettingsUtil.setRemindByVibrateEnabled(SettingNotificationActivity.this, isChecked);
                if (alarmEnabled) {
                    SetAlarmManagerReceiver.updateRemindMode(SettingNotificationActivity.this);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
    }

    /**
     * Assigned in onCreate before initViews. Every SetAlarmManagerReceiver call on this screen is
     * gated by it.
     */
    private boolean alarmEnabled;

    private void applyPushSettings(Set<String> notificationSettings) {
        // A null set leaves every switch as the layout draws it. Otherwise each of the nine
        // switches is checked exactly when its type's enum name is in the set, and each call
        // attaches a fresh listener to that switch.
        if (null != notificationSettings) {
            setRecommendSwitch(notificationSettings.contains(PushSettingUtil.PUSH_TYPES.editors_pick_daily.name()));
            setDiamondSwitch(notificationSettings.contains(PushSettingUtil.PUSH_TYPES.fountain.name()));
            setCommentSwitch(notificationSettings.contains(PushSettingUtil.PUSH_TYPES.comments.name()));
            setChatSwitch(notificationSettings.contains(PushSettingUtil.PUSH_TYPES.chat_messages.name()));
            setRequestSwitch(notificationSettings.contains(PushSettingUtil.PUSH_TYPES.requests.name()));
            setFollowSwitch(notificationSettings.contains(PushSettingUtil.PUSH_TYPES.follows.name()));
            setLikeSwitch(notificationSettings.contains(PushSettingUtil.PUSH_TYPES.likes.name()));
            setRewardSwitch(notificationSettings.contains(PushSettingUtil.PUSH_TYPES.money.name()));
            setOtherSwitch(notificationSettings.contains(PushSettingUtil.PUSH_TYPES.others.name()));
        }
    }

    private void applyDefaultPushSettings(Set<String> notificationSettings) {
        // Here only the recommendation switch reflects the set. The seven rows below are hidden
        // whatever the set holds, and every later call hides them again.
        if (null != notificationSettings) {
            setRecommendSwitch(notificationSettings.contains(PushSettingUtil.PUSH_TYPES.editors_pick_daily.name()));
        }
        hideView(R.id.pl_row);
        hideView(R.id.xh_row);
        hideView(R.id.gz_row);
        hideView(R.id.tg_row);
        hideView(R.id.message_row);
        hideView(R.id.reward_row);
        hideView(R.id.other_row);
    }

    private void setDiamondSwitch(boolean checked) {
        bindPushSwitch(R.id.switch_jianshu_diamond, checked, PushSettingUtil.PUSH_TYPES.fountain);
    }

    private void setCommentSwitch(boolean checked) {
        bindPushSwitch(R.id.switch_comment, checked, PushSettingUtil.PUSH_TYPES.comments);
    }

    private void setLikeSwitch(boolean checked) {
        bindPushSwitch(R.id.switch_like, checked, PushSettingUtil.PUSH_TYPES.likes);
    }

    private void setFollowSwitch(boolean checked) {
        bindPushSwitch(R.id.switch_follow, checked, PushSettingUtil.PUSH_TYPES.follows);
    }

    private void setRequestSwitch(boolean checked) {
        bindPushSwitch(R.id.switch_request, checked, PushSettingUtil.PUSH_TYPES.requests);
    }

    private void setOtherSwitch(boolean checked) {
        bindPushSwitch(R.id.switch_other, checked, PushSettingUtil.PUSH_TYPES.others);
    }

    private void setRecommendSwitch(boolean checked) {
        bindPushSwitch(R.id.switch_recommend, checked, PushSettingUtil.PUSH_TYPES.editors_pick_daily);
    }

    private void setChatSwitch(boolean checked) {
        bindPushSwitch(R.id.switch_chat, checked, PushSettingUtil.PUSH_TYPES.chat_messages);
    }

    private void setRewardSwitch(boolean checked) {
        bindPushSwitch(R.id.switch_reward, checked, PushSettingUtil.PUSH_TYPES.money);
    }

    /**
     * Sets the displayed state, then attaches a listener that sends the requested state to the
     * server. The local set is left unchanged until the server confirms.
     */
    private void bindPushSwitch(int buttonId, boolean checked, final PushSettingUtil.PUSH_TYPES type) {
        final SwitchCompatButton switcher = findViewById(buttonId);
        switcher.setIsChecked(checked);
        switcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SWITCH_STATE state;

                if (isChecked) {
                    state = SWITCH_STATE.on;
                } else {
                    state = SWITCH_STATE.off;
                }

                updatePushSetting(type, state, switcher);
                // This analytics event name, with a value of 1 or 0, is sent for every push type,
                // not only for the daily pick.
                TrackingHelper.trackEventWithValue(SettingNotificationActivity.this, "set_daliy_push", isChecked ? "1" : "0");
                SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
            }
        });
    }

    /**
     * 展示时间选择器
     *
     * @param start  true 代表设置的是 起始时间
     */
    private void showTimePicker(int hour, int minute, boolean start, SlideDayTimeListener listener) {
        // The day theme selects custom theme 1 and the night theme selects 2. Any other theme
        // value keeps the default of 1.
        boolean day = true;
        switch (ThemeManager.getCurrentTheme()) {
            case DAY:
                day = true;
                break;
            case NIGHT:
                day = false;
                break;
        }

        // The initial day is always 1; only the hour, the minute and the start or end title vary
        // between calls.
        SlideDayTimePicker picker = new SlideDayTimePicker.Builder(getSupportFragmentManager()).setListener(listener)
                .setInitialDay(1)
                .setInitialHour(hour)
                .setInitialMinute(minute)
                .setTitle(start ? "开始时间" : "结束时间")
                .setCustomTheme(day ? 1 : 2)
                .build();
        picker.show();
    }

    private boolean hasUserInfo() {
        return null != userInfo;
    }

    private void hideView(int resId) {
        findViewById(resId).setVisibility(View.GONE);
    }

    private void loadPushSettings() {
        // Only success is handled here, so if the fetch fails, the cached set from initViews stays
        // in use.
        NoteApi.fetchPushSettings(new NoteListCallback<List<String>>() {
            @Override public void onSuccess(List<String> model) {
                Set<String> whiteList = new HashSet<>();
                // Entries that toPushType maps to null are dropped, and entries that map to the
                // same type collapse into one name in the set.
                for (int i = 0; i < model.size(); i++) {
                    PushSettingUtil.PUSH_TYPES pushType = PushSettingUtil.toPushType(model.get(i));
                    if (null != pushType) {
                        whiteList.add(pushType.name());
                    }
                }
                PushSettingCache.savePushSettings(whiteList);
                XiaomiPushHelper.syncPushTypes(whiteList);
                // The fresh set replaces the field, so later switch toggles edit the server's
                // version rather than the cached one.
                pushSettings = whiteList;
                if (hasUserInfo()) {
                    applyPushSettings(pushSettings);
                } else {
                    applyDefaultPushSettings(pushSettings);
                }
            }
        });
    }

    /**
     * The constant names on and off are sent unchanged as the setting value through name().
     */
    public enum SWITCH_STATE {
        on, off
    }

    private void updatePushSetting(final PushSettingUtil.PUSH_TYPES type, final SWITCH_STATE switchState,
                                   final SwitchCompatButton switcher) {
        ApiCallback<Object> callback = new NoteListCallback<Object>() {
            @Override public void onSuccess(Object model) {
                // This edit happens only after the server has accepted the change.
                if (switchState == SWITCH_STATE.on) {
                    pushSettings.add(type.name());
                } else {
                    pushSettings.remove(type.name());
                }

                // With no user info the default layout is applied again, which hides the other
                // push rows once more.
                if (!hasUserInfo()) {
                    applyDefaultPushSettings(pushSettings);
                }

                PushSettingCache.savePushSettings(pushSettings);
                XiaomiPushHelper.syncPushTypes(pushSettings);
            }

            @Override public void onError(int code, String msg) {
                super.onError(code, msg);
                // Sets the switch to the opposite of the requested state, which is the state it
                // had before the flip.
                switcher.setIsChecked(!(switchState == SWITCH_STATE.on));
            }
        };
        // The daily pick type uses its own endpoint; every other type uses updatePushSetting.
        if (type == PushSettingUtil.PUSH_TYPES.editors_pick_daily) {
            NoteApi.getInstance().updateDailyPushSetting(type.name(), switchState.name(), callback);
        } else {
            NoteApi.getInstance().updatePushSetting(type.name(), switchState.name(), callback);
        }
    }

    /**
     * 根据勿扰模式的开关状态来隐藏或显示勿扰模式的起止时间
     */
    private void setNoBotherVisibility(boolean isSettedNoBother) {
        // Covers both time rows and their divider lines.
        int visibility = isSettedNoBother ? View.VISIBLE : View.GONE;
        findViewById(R.id.rl_start_time).setVisibility(visibility);
        findViewById(R.id.line_start_time).setVisibility(visibility);
        findViewById(R.id.rl_end_time).setVisibility(visibility);
        findViewById(R.id.line_end_time).setVisibility(visibility);
    }

    private void setRemindVisibility(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        findViewById(R.id.remind_title).setVisibility(visibility);
        findViewById(R.id.line_top_remind).setVisibility(visibility);
        findViewById(R.id.remind_voice_ll).setVisibility(visibility);
        findViewById(R.id.line_remind_middle1).setVisibility(visibility);
        findViewById(R.id.remid_vibrate_ll).setVisibility(visibility);
        findViewById(R.id.line_remind_bottom).setVisibility(visibility);
        findViewById(R.id.nodisturb_ll).setVisibility(visibility);
        findViewById(R.id.line_nodisturb_bottom).setVisibility(visibility);
    }

    /**
     * 初始化时间 如果从未存过 默认10点到凌晨6点
     */
    private void initDefaultNoBotherTime() {
        int startHour = SettingsUtil.getNoBotherStartHour(this);
        // Only the start hour is checked. Once it holds a non-negative value, the end hour is left
        // as stored, and minutes are never given defaults here.
        if (startHour < 0) {
            int defaultHour = 22;//勿扰模式默认开始时间为22点(晚上10点)
            int defaultEndHour = 6;//勿扰模式默认值为到早上6点
            SettingsUtil.setNoBotherStartHour(this, defaultHour);
            SettingsUtil.setNoBotherEndHour(this, defaultEndHour);
        }
    }

    /**
     * 格式化时间，24小时转12小时
     */
    private String formatTime(int hour, int minute) {
        StringBuilder sb = new StringBuilder();
        // Hours 0 to 23 get a time-of-day prefix; any other value gets none.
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
        // Only hours above 12 are shifted, so 12 stays 12 and 0 stays 0. Example: hour 22, minute
        // 5 gives the evening prefix, then 10:05. Hour 13, minute 0 gives the afternoon prefix,
        // then 01:00.
        if (hour > 12) {
            hour = hour - 12;
        }
        // Pads a one-digit hour to two digits, and the minute check below does the same for
        // minutes.
        if (hour < 10) {
            sb.append("0");
        }
        sb.append(String.valueOf(hour));
        sb.append(":");

        if (minute < 10) {
            sb.append("0");
        }
        sb.append(String.valueOf(minute));
        return sb.toString();
    }
}
