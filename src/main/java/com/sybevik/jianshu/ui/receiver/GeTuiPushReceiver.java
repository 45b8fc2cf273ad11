/*
 * Handles push broadcasts and turns them into system notifications, in-app observer events or a
 * client-id registration. onReceive branches on the bundle's int "action". One action carries a
 * JSON payload that parseChannelType maps to a type from 0 to 3; the other carries a client id
 * that goes to PushApi. For payload types, onReceive checks login, foreground state and the push
 * whitelist. It then calls NotificationHelper at once when PushNotifier.canShowNotification()
 * allows it, or otherwise hands the parsed object to PushNotifier. NotificationHelper builds the
 * text, icon, id and tap intent for each kind of notification, and every builder goes through
 * applySoundAndVibration before it is posted.
 */
package com.sybevik.jianshu.ui.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import android.text.Html;
import android.text.TextUtils;

import com.sybevik.jianshu.ActivityTracker;
import com.sybevik.jianshu.AppForegroundState;
import com.sybevik.jianshu.JSMainApplication;
import com.sybevik.jianshu.activity.ChatMessagesActivity;
import com.sybevik.jianshu.activity.NotifyDetailActivity;
import com.sybevik.jianshu.api.PushApi;
import com.sybevik.jianshu.api.entity.Chat;
import com.sybevik.jianshu.api.entity.Note;
import com.sybevik.jianshu.api.entity.NotificationRB;
import com.sybevik.jianshu.api.entity.NotificationTypes;
import com.sybevik.jianshu.api.entity.PushNote;
import com.sybevik.jianshu.api.entity.TimelineRB;
import com.sybevik.jianshu.common.util.ExceptionUtils;
import com.sybevik.jianshu.common.util.ImageLoader;
import com.sybevik.jianshu.common.util.NotificationSettings;
import com.sybevik.jianshu.support.observer.Notify;
import com.sybevik.jianshu.support.observer.ObserverEventType;
import com.sybevik.jianshu.ui.articledetail.ArticleDetailActivity;
import com.sybevik.jianshu.ui.user.settings.SettingNotificationActivity;
import com.sybevik.jianshu.util.AnalyticsUtils;
import com.sybevik.jianshu.util.ImageUrlUtils;
import com.sybevik.jianshu.util.JsonUtils;
import com.sybevik.jianshu.util.Logger;
import com.sybevik.jianshu.util.PushWhitelistUtils;
import com.obrovan.haruki.R;

import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless receiver: each onReceive call reads what it needs from the intent extras and from
 * app-wide singletons, so no state is kept between broadcasts.
 */
public class GeTuiPushReceiver extends BroadcastReceiver {

    /**
     * Tag used only by logBundle's debug dump; the other log calls pass this or the class instead.
     */
    private static final String TAG = GeTuiPushReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        // Dumps every extra before dispatch, so the raw payload shows in debug logs even when it
        // parses to no known type.
        logBundle(bundle);
        // Action 10001 carries the byte-array payload and 10002 carries the "clientid" string. A
        // missing action reads as 0 and, like any other value, falls to default and is ignored.
        switch (bundle.getInt("action")) {
            case 10001:
                //收到推送消息
                byte[] payload = bundle.getByteArray("payload");

                // A payload action without bytes does nothing; the type switch only runs when
                // there is something to decode.
                if (payload != null) {
                    // Decoded with the platform default charset, the same way logBundle prints it.
                    String data = new String(payload);
                    // Type -1 (bad JSON or unknown channel) matches none of the cases below, so
                    // such payloads are dropped after parseChannelType logs the type.
                    int type = parseChannelType(data);

                    switch (type) {
                        case 0:
                            //editors_pick_daily
                            Set<String> activePushContainers = PushWhitelistUtils.getPushWhitelist(context);

                            PushNote pushNote = null;

                            // The daily pick is only parsed and shown when the user's whitelist
                            // holds the editors_pick_daily entry; a null whitelist counts as not
                            // enabled.
                            if (activePushContainers != null && activePushContainers.contains(SettingNotificationActivity.PushType.editors_pick_daily.name())) {
                                pushNote = JsonUtils.parse(data, null, PushNote.class);
                                // With permission the note is shown at once and notifyType is left
                                // as parsed. Without it the note is tagged notifyType 0, matching
                                // this channel's type, and handed to PushNotifier.
                                if (PushNotifier.canShowNotification()) {
                                    if (pushNote != null) {
                                        NotificationHelper.showPickedNoteNotification(context, pushNote);
                                    }
                                } else {
                                    if (pushNote != null) {
                                        pushNote.notifyType = 0;
                                        PushNotifier.postNote(pushNote);
                                    }
                                }
                            } else {
                                // Only logs the whitelist contents; pushNote stays null, so the
                                // analytics block below is skipped too.
                                Logger.i(this, "not show \u7cbe\u9009\u63a8\u9001 notification = " + activePushContainers);
                            }

                            // Analytics run only when the note was parsed, which means only when
                            // the whitelist allowed it. Any exception from the cast or from
                            // reading id and title is swallowed, so a payload without a Note
                            // object just skips the event.
                            if (pushNote != null) {
                                try {
                                    Note note = (Note) pushNote.getObject();
                                    AnalyticsUtils.trackEvent(context, "daily_push_received", note.id + "_" + note.title);
                                } catch (Exception e) {
                                }
                            }
                            break;
                        case 1:
                            //notification
                            // 是否登录了用户，没有登录，什么消息也不显示，直接返回
                            if (JSMainApplication.getInstance().isUserLoggedIn()) {
                                // Parses the object under the "notification" key. A null result,
                                // or a notifiable with no object, ends handling for this broadcast
                                // through break.
                                NotificationRB notificationRB = JsonUtils.parse(data, "notification", NotificationRB.class);
                                if (notificationRB == null) {
                                    Logger.e(this, " notificationRB == " + notificationRB);
                                    break;
                                }
                                Object object = notificationRB.notifiable.getObject();
                                if (object == null) {
                                    Logger.e(this, "notifiable.getObject() == " + object);
                                    break;
                                }
                                // Only TimelineRB and Chat objects are handled; any other
                                // notifiable type passes both branches with no notification and no
                                // observer event.
                                if (object instanceof TimelineRB) {
                                    //new feed
                                    TimelineRB timelineRB = (TimelineRB) notificationRB.notifiable.getObject();
                                    // While the app is in the foreground no system notification is
                                    // built. A PUSH_NOTIFY observer event lets open screens
                                    // refresh instead, and the whitelist is not consulted.
                                    if (AppForegroundState.getInstance().isForeground()) {
                                        // 应用在前台运行
                                        Notify.notifyChanged(ObserverEventType.PUSH_NOTIFY, null);
                                        break;
                                    }

                                    Logger.d(this, " no foreground activity ");
                                    Set<String> activePushContainers2 = PushWhitelistUtils.getPushWhitelist(context);
                                    // getPushType maps the item's combined name to a settings
                                    // entry; a null result (no matching entry) is treated like a
                                    // disabled type.
                                    SettingNotificationActivity.PushType pushType = SettingNotificationActivity.getPushType(timelineRB.getNotifyCombineName());

                                    // Shown only if the mapped type is in the whitelist. Otherwise
                                    // the else branch still fires PUSH_NOTIFY, so in-app state can
                                    // update without a system notification.
                                    if (activePushContainers2 != null && pushType != null && activePushContainers2.contains(pushType.name())) {
                                        if (PushNotifier.canShowNotification()) {
                                            NotificationHelper.showTimelineNotification(context, timelineRB);
                                        } else {
                                            PushNotifier.postTimeline(timelineRB);
                                        }
                                    } else {
                                        Logger.d(this, "not show feed notification = " + activePushContainers2);
                                        Notify.notifyChanged(ObserverEventType.PUSH_NOTIFY, null);
                                    }
                                } else if (object instanceof Chat) {
                                    Chat chat = (Chat) notificationRB.notifiable.getObject();

                                    if (AppForegroundState.getInstance().isForeground()) {
                                        //在前台，不发通知，但是发一个通知，用来使订阅者运行相应代码
                                        Activity lastActivity = ActivityTracker.getInstance().getTopActivity();
                                        // No PUSH_NOTIFY event is sent when the tracker has no top
                                        // activity. None is sent when the top activity is the chat
                                        // screen either, since that screen is already showing
                                        // messages.
                                        if (lastActivity != null) {
                                            if (lastActivity instanceof ChatMessagesActivity) {
                                                // 正在聊天界面，不提醒
                                                Logger.e(this, "ChatMessagesActivity is opening");
                                                break;
                                            }
                                            Notify.notifyChanged(ObserverEventType.PUSH_NOTIFY, null);
                                        }
                                    } else {
                                        //应用在后台
                                        Set<String> activePushContainers2 = PushWhitelistUtils.getPushWhitelist(context);

                                        // Background chats follow the same show-or-hand-off
                                        // pattern as timeline items, but are checked against the
                                        // fixed chat_messages entry rather than a type taken from
                                        // the payload.
                                        if (activePushContainers2 != null && activePushContainers2.contains(SettingNotificationActivity.PushType.chat_messages.name())) {
                                            if (Logger.isDebugEnabled()) {
                                                Logger.d("Getui", "whitelist containers is true");
                                            }
                                            if (PushNotifier.canShowNotification()) {
                                                NotificationHelper.showChatNotification(context, chat);
                                            } else {
                                                PushNotifier.postChat(chat);
                                            }
                                        } else {
                                            Logger.d(this, "not show chat notification = " + activePushContainers2);
                                            Notify.notifyChanged(ObserverEventType.PUSH_NOTIFY, null);
                                        }
                                    }

                                }
                            }
                            break;
                        case 2:
                            //group updates
                            // 是否登录了用户，没有登录，什么消息也不显示，直接返回
                            if (JSMainApplication.getInstance().isUserLoggedIn()) {
                                // Group updates go to PushUpdateNotifier as the raw JSON string;
                                // parsing and any later decisions happen there.
                                PushUpdateNotifier.showGroupUpdates(context, data);
                            }
                            break;
                        case 3:
                            //note updated
                            // 是否登录了用户，没有登录，什么消息也不显示，直接返回
                            if (JSMainApplication.getInstance().isUserLoggedIn()) {
                                // Uses JsonUtils.fromJson on the whole payload, unlike the channel
                                // 0 path, which goes through JsonUtils.parse.
                                PushNote pushNoteUpdated = JsonUtils.fromJson(data, PushNote.class);
                                if (PushNotifier.canShowNotification()) {
                                    PushUpdateNotifier.showNoteUpdated(context, pushNoteUpdated);
                                } else {
                                    // When handed off, the note is tagged notifyType 3, matching
                                    // this channel's type, so PushNotifier can tell it apart from
                                    // a daily pick tagged 0.
                                    if (pushNoteUpdated != null) {
                                        pushNoteUpdated.notifyType = 3;
                                        PushNotifier.postNote(pushNoteUpdated);
                                    }
                                }
                            }
                            break;
                    }
                }
                break;

            case 10002:
                // 获取ClientID(CID)，并上传到服务器
                String cid = bundle.getString("clientid");
                Logger.d(this, "get ClientID = " + cid);
                // The client id is registered under the getui name from PushApi.PushChannel and is
                // passed on exactly as read from the extras.
                PushApi.registerClientId(cid, PushApi.PushChannel.getui.name(), context);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one "key=value" line per extra only when debug logging is on, so builds without debug
     * logging skip the iteration and string building.
     */
    private void logBundle(Bundle bundle) {
        if (Logger.isDebugEnabled()) {
            Set<String> keys = bundle.keySet();
            Iterator<String> iterator = keys.iterator();
            StringBuilder builder = new StringBuilder();
            String key;
            while (iterator.hasNext()) {
                key = iterator.next();
                // The payload is a byte array, so it is decoded to text for the log; other values
                // go through Bundle.get and their string form.
                if ("payload".equals(key)) {
                    byte[] payload = bundle.getByteArray("payload");
                    String payloadString = payload == null ? "none payload" : new String(payload);
                    builder.append(key).append("=").append(payloadString).append("\n");
                } else {
                    builder.append(key).append("=").append(bundle.get(key)).append("\n");
                }
            }
            Logger.d(TAG, builder.toString());
        }
    }

    /**
     * 根据推送内容判断通知类型
     * editors-pick-daily 精选推送: 0
     * 含有 notifiable 的通知: 1
     * subscription-group-updates 关注的文集更新通知: 2
     * note_updated 文章更新通知: 3
     * 其他: -1
     */
    private int parseChannelType(String s) {
        // Starts at -1, so a missing or unknown channel leaves the "other" result unless the
        // notifiable check below sets 1.
        int type = -1;
        try {
            JSONObject jsonObject = new JSONObject(s);
            // getString throws JSONException when "channel" is absent. The catch below prints it
            // and leaves type at -1 for the second check.
            String channel = jsonObject.getString("channel");
            if (channel != null && channel.equals("editors-pick-daily")) {
                // editors pick shipping
                type = 0;
            } else if (channel != null && channel.equals("subscription-group-updates")) {
                // push update
                type = 2;
            } else if (channel != null && channel.equals("note_updated")) {
                type = 3;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Second, independent parse: any payload that holds a "notifiable" JSON object becomes
        // type 1, overriding the channel result. Example:
        // {"channel":"note_updated","notifiable":{}} first yields 3, then 1. Without that key
        // getJSONObject throws and the earlier value stays.
        try {
            JSONObject jsonObject = new JSONObject(s);
            JSONObject notifiable = jsonObject.getJSONObject("notifiable");
            if (notifiable != null) {
                type = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.i(this, "getNotifyType = " + type);
        return type;
    }

    /**
     * Static builders for the system notifications. Each method fills a
     * NotificationCompat.Builder, runs applySoundAndVibration and posts through
     * NotificationManagerCompat, under a fixed id or one picked by type.
     */
    public static class NotificationHelper {


        /**
         * Chooses title, text, small icon, notification id and NotificationTypes tab from
         * getNotifyCombineName, then builds one notification. The casts of source and target
         * assume each combined name arrives with the matching object classes. Types that share an
         * id replace each other: both like cases use 1102, comments and mentions use 1101, and the
         * many OTHER cases use 1105, so only the latest of each group stays visible.
         */
        public static void showTimelineNotification(Context context, TimelineRB timelineRB) {

            //标题
            String title;
            //内容
            String content;

            //smallIcon
            int smallIcon;

            //notify id
            int notifyId;

            NotificationTypes.TYPES type;

            // Each branch compares the same combined name with one NotificationTypes constant. The
            // first match wins, and the final else logs and returns without a notification.
            if (timelineRB.getNotifyCombineName().equals(NotificationTypes.type_user_like_something_note)) {
                //用户喜欢了文章
                Logger.v(NotificationHelper.class, "\u7528\u6237\u559c\u6b22\u4e86\u6587\u7ae0");

                TimelineRB.UserObj userObj = (TimelineRB.UserObj) timelineRB.source.getObject();
                TimelineRB.NoteObj noteObj = (TimelineRB.NoteObj) timelineRB.target.getObject();

                content = userObj.nickname + " \u559c\u6b22\u4e86\u4f60\u7684\u6587\u7ae0" + "\u300a" + noteObj.title + "\u300b";
                title = context.getString(R.string.notify_like);
                smallIcon = R.drawable.image_like;
                notifyId = 1102;
                type = NotificationTypes.TYPES.LIKE;
            } else if (timelineRB.getNotifyCombineName().equals(NotificationTypes.type_user_like_something_comment)) {
                Logger.v(NotificationHelper.class, "\u7528\u6237\u559c\u6b22\u4e86\u8bc4\u8bba");
                //用户喜欢了评论

                TimelineRB.UserObj userObj = (TimelineRB.UserObj) timelineRB.source.getObject();
                TimelineRB.CommentObj commentObj = (TimelineRB.CommentObj) timelineRB.target.getObject();

                content = userObj.nickname + " \u559c\u6b22\u4e86\u4f60\u7684\u8bc4\u8bba ";
                title = context.getString(R.string.notify_like);
                smallIcon = R.drawable.image_like;
                notifyId = 1102;
                type = NotificationTypes.TYPES.LIKE;
            } else if (timelineRB.getNotifyCombineName().equals(NotificationTypes.type_user_like_something_user)) {
                Logger.v(NotificationHelper.class, "\u7528\u6237\u5173\u6ce8\u4e86\u53e6\u4e00\u4e2a\u7528\u6237");

                //用户关注了另一个用户
                TimelineRB.UserObj userObj = (TimelineRB.UserObj) timelineRB.source.getObject();

                content = userObj.nickname + " \u5173\u6ce8\u4e86\u4f60";
                title = context.getString(R.string.notify_follow);
                smallIcon = R.drawable.image_guanzhu;
                notifyId = 1103;
                type = NotificationTypes.TYPES.FOLLOW;
            } else if (timelineRB.getNotifyCombineName().equals(NotificationTypes.type_user_comment_on_note_comment)) {
                Logger.v(NotificationHelper.class, "\u6536\u5230\u4e00\u6761\u8bc4\u8bba");

                //收到一条评论
                TimelineRB.UserObj userObj = (TimelineRB.UserObj) timelineRB.source.getObject();
                TimelineRB.CommentObj commentObj = (TimelineRB.CommentObj) timelineRB.target.getObject();

                title = context.getString(R.string.notify_comment);
                // compiled_content holds HTML, so Html.fromHtml turns it into plain text before it
                // goes into the notification body.
                content = "\u6536\u5230\u4e00\u6761\u6765\u81ea: " + userObj.nickname + " \u7684\u8bc4\u8bba: " + Html.fromHtml(commentObj.compiled_content).toString();
                Logger.d(NotificationHelper.class, "compiled_content = " + commentObj.compiled_content);
                smallIcon = R.drawable.image_talk;
                notifyId = 1101;
                type = NotificationTypes.TYPES.COMMENT;
            } else if (timelineRB.getNotifyCombineName().equals(NotificationTypes.type_comment_mention_somebody_user)) {
                Logger.v(NotificationHelper.class, "\u7528\u6237\u5728\u8bc4\u8bba\u63d0\u5230\u4e86\u4f60");

                //用户在评论提到了你
                TimelineRB.CommentObj commentObj = (TimelineRB.CommentObj) timelineRB.source.getObject();

                content = commentObj.user.nickname + " \u5728\u8bc4\u8bba\u4e2d\u63d0\u5230\u4e86\u4f60";
                title = context.getString(R.string.notify_metion);
                smallIcon = R.drawable.image_talk;
                notifyId = 1101;
                type = NotificationTypes.TYPES.COMMENT;
            } else if (timelineRB.getNotifyCombineName().equals(NotificationTypes.type_collection_contribute_note_collectionsubmission)) {
                Logger.v(NotificationHelper.class, "\u4e13\u9898\u6295\u7a3f");

                //专题投稿
                TimelineRB.CollectionObj collectionObj = (TimelineRB.CollectionObj) timelineRB.source.getObject();
                TimelineRB.CollectionSubmissionObj collectionSubmissionObj = (TimelineRB.CollectionSubmissionObj) timelineRB.target.getObject();

                content = " \u4f60\u7684\u4e13\u9898 " + collectionObj.title + " \u6536\u5230\u4e00\u7bc7\u6295\u7a3f" + "\u300a" + collectionSubmissionObj.note.title + "\u300b";
                title = context.getString(R.string.notify_submission);
                smallIcon = R.drawable.image_ask;
                notifyId = 1104;
                type = NotificationTypes.TYPES.REQUEST;
            } else if (timelineRB.getNotifyCombineName().equals(NotificationTypes.type_user_got_reward_lineitem)) {
                Logger.v(NotificationHelper.class, "\u8d5e\u8d4f");

                //赞赏
                TimelineRB.LineItem lineItem = (TimelineRB.LineItem) timelineRB.target.getObject();
                //没有 merchandisable 或不是文章时不显示
                if (lineItem.merchandisable == null ||
                        lineItem.merchandisable.type != TimelineRB.TYPE.Note) {
                    // A reward whose merchandisable is missing, or is not a note, logs and returns
                    // before any notification is built.
                    Logger.e(NotificationHelper.class, "\u6ca1\u5339\u914d\u5230\u8d5e\u8d4f\u901a\u77e5\u7c7b\u578b : " + timelineRB);
                    return;
                }

                Note note = (Note) lineItem.merchandisable.getObject();

                // A null note puts an empty title into the text instead of the word null.
                String title1 = note == null ? "" : note.title;

                content = " \u4f60\u7684\u6587\u7ae0\u300a" + title1 + "\u300b\u6536\u5230\u4e86 " + lineItem.buyer.nickname + " \u7684\u8d5e\u8d4f";
                title = context.getString(R.string.notify_reward);
                smallIcon = R.drawable.image_reward;
                notifyId = 1107;
                type = NotificationTypes.TYPES.MONEY;
            } else if (timelineRB.getNotifyCombineName().equals(NotificationTypes.type_user_got_prom_invitation_bonus_prominvitationreg)) {
                Logger.v(NotificationHelper.class, "\u9080\u8bf7\u7528\u6237\u5956\u52b1");

                //邀请用户奖励
                TimelineRB.PromInvitationReg promInvitationReg = (TimelineRB.PromInvitationReg) timelineRB.target.getObject();

                content = " \u4f60\u6210\u529f\u9080\u8bf7\u7528\u6237 " + promInvitationReg.user.nickname + " \u52a0\u5165\u7b80\u4e66, \u5e76\u6536\u5230\u4e86\u6765\u81ea\u7b80\u4e66\u7684\u5956\u52b1";
                title = context.getString(R.string.notify_prom_invitation);
                smallIcon = R.drawable.image_reward;
                notifyId = 1107;
                type = NotificationTypes.TYPES.MONEY;
            } else if (timelineRB.getNotifyCombineName().equals(NotificationTypes.type_user_like_something_collection)) {
                Logger.v(NotificationHelper.class, "\u5173\u6ce8\u4f60\u7684\u4e13\u9898");

                //关注你的专题
                TimelineRB.UserObj userObj = (TimelineRB.UserObj) timelineRB.source.getObject();
                TimelineRB.CollectionObj collectionObj = (TimelineRB.CollectionObj) timelineRB.target.getObject();

                content = userObj.nickname + " \u5173\u6ce8\u4f60\u7684\u4e13\u9898 " + collectionObj.title;
                title = context.getString(R.string.notify_collection_folllow);
                smallIcon = R.drawable.image_other;
                notifyId = 1105;
                type = NotificationTypes.TYPES.OTHER;
            } else if (timelineRB.getNotifyCombineName().equals(NotificationTypes.type_user_like_something_notebook)) {
                Logger.v(NotificationHelper.class, "\u5173\u6ce8\u4f60\u7684\u6587\u96c6");

                //关注你的文集
                TimelineRB.UserObj userObj = (TimelineRB.UserObj) timelineRB.source.getObject();
                TimelineRB.NotebookObj notebookObj = (TimelineRB.NotebookObj) timelineRB.target.getObject();

                content = userObj.nickname + " \u5173\u6ce8\u4f60\u7684\u6587\u96c6 " + notebookObj.name;
                title = context.getString(R.string.notify_notebook_folllow);
                smallIcon = R.drawable.image_other;
                notifyId = 1105;
                type = NotificationTypes.TYPES.OTHER;
            } else if (timelineRB.getNotifyCombineName().equals(NotificationTypes.type_note_recommend_by_editor)) {
                Logger.v(NotificationHelper.class, "\u7f16\u8f91\u63a8\u8350\u4e86\u4f60\u7684\u6587\u7ae0");

                //编辑推荐了你的文章
                TimelineRB.NoteObj noteObj = (TimelineRB.NoteObj) timelineRB.source.getObject();

                content = " \u7f16\u8f91\u63a8\u8350\u4e86\u4f60\u7684\u6587\u7ae0 " + "\u300a" + noteObj.title + "\u300b";
                title = context.getString(R.string.notify_recommend);
                smallIcon = R.drawable.image_other;
                notifyId = 1105;
                type = NotificationTypes.TYPES.OTHER;
            } else if (timelineRB.getNotifyCombineName().equals(NotificationTypes.type_collection_approve_note_collectionsubmission)) {
                Logger.v(NotificationHelper.class, "\u901a\u8fc7\u4e86\u4f60\u7684\u6295\u7a3f");

                //通过了你的投稿
                TimelineRB.CollectionObj collectionObj = (TimelineRB.CollectionObj) timelineRB.source.getObject();
                TimelineRB.CollectionSubmissionObj collectionSubmissionObj = (TimelineRB.CollectionSubmissionObj) timelineRB.target.getObject();

                content = "\u4e13\u9898 " + collectionObj.title + " \u901a\u8fc7\u4e86\u4f60\u7684\u6295\u7a3f " + "\u300a" + collectionSubmissionObj.note.title + "\u300b";
                title = context.getString(R.string.notify_approve);
                smallIcon = R.drawable.image_other;
                notifyId = 1105;
                type = NotificationTypes.TYPES.OTHER;
            } else if (timelineRB.getNotifyCombineName().equals(NotificationTypes.type_collection_decline_note_collectionsubmission)) {
                Logger.v(NotificationHelper.class, "\u62d2\u7edd\u4e86\u4f60\u7684\u6295\u7a3f");

                //拒绝了你的投稿
                TimelineRB.CollectionObj collectionObj = (TimelineRB.CollectionObj) timelineRB.source.getObject();
                TimelineRB.CollectionSubmissionObj collectionSubmissionObj = (TimelineRB.CollectionSubmissionObj) timelineRB.target.getObject();

                content = "\u4e13\u9898 " + collectionObj.title + " \u62d2\u7edd\u4e86\u4f60\u7684\u6295\u7a3f " + "\u300a" + collectionSubmissionObj.note.title + "\u300b";
                title = context.getString(R.string.notify_decline);
                smallIcon = R.drawable.image_other;
                notifyId = 1105;
                type = NotificationTypes.TYPES.OTHER;
            } else if (timelineRB.getNotifyCombineName().equals(NotificationTypes.type_collection_add_editor_user)) {
                Logger.v(NotificationHelper.class, "\u6dfb\u52a0\u4f60\u4e3a\u7f16\u8f91");

                //添加你为编辑
                TimelineRB.CollectionObj collectionObj = (TimelineRB.CollectionObj) timelineRB.source.getObject();

                content = "\u4e13\u9898 " + collectionObj.title + " \u6dfb\u52a0\u4f60\u4e3a\u7f16\u8f91 ";
                title = context.getString(R.string.notify_add_editor);
                smallIcon = R.drawable.image_other;
                notifyId = 1105;
                type = NotificationTypes.TYPES.OTHER;
            } else if (timelineRB.getNotifyCombineName().equals(NotificationTypes.type_collection_remove_editor_user)) {
                Logger.v(NotificationHelper.class, "\u628a\u4f60\u4ece\u7f16\u8f91\u4e2d\u79fb\u9664");

                //把你从编辑中移除
                TimelineRB.CollectionObj collectionObj = (TimelineRB.CollectionObj) timelineRB.source.getObject();

                content = "\u4f60\u5df2\u4e0d\u518d\u662f\u4e13\u9898 " + collectionObj.title + " \u7684\u7f16\u8f91 ";
                title = context.getString(R.string.notify_remove_editor);
                smallIcon = R.drawable.image_other;
                notifyId = 1105;
                type = NotificationTypes.TYPES.OTHER;
            } else if (timelineRB.getNotifyCombineName().equals(NotificationTypes.type_note_locked_by_editor)) {
                Logger.v(NotificationHelper.class, "\u4f60\u7684\u6587\u7ae0\u88ab\u7f16\u8f91\u9501\u5b9a");

                //你的文章被编辑锁定
                TimelineRB.NoteObj noteObj = (TimelineRB.NoteObj) timelineRB.source.getObject();

                content = "\u4f60\u7684\u6587\u7ae0 " + "\u300a" + noteObj.title + "\u300b \u88ab\u7f16\u8f91\u9501\u5b9a ";
                title = context.getString(R.string.notify_note_locked);
                smallIcon = R.drawable.image_other;
                notifyId = 1105;
                type = NotificationTypes.TYPES.OTHER;
            } else if (timelineRB.getNotifyCombineName().equals(NotificationTypes.type_collection_add_note_collectionnote)) {
                Logger.v(NotificationHelper.class, "\u628a\u4f60\u4ece\u7f16\u8f91\u4e2d\u79fb\u9664");

                //文章被专题收录
                TimelineRB.CollectionObj collectionObj = (TimelineRB.CollectionObj) timelineRB.source.getObject();
                TimelineRB.CollectionNoteObj collectionNoteObj = (TimelineRB.CollectionNoteObj) timelineRB.target.getObject();

                content = "\u4f60\u6587\u7ae0" + "\u300a" + collectionNoteObj.note.title + "\u300b \u88ab\u4e13\u9898 " + collectionObj.title + " \u6536\u5f55 ";
                title = context.getString(R.string.notify_add_note);
                smallIcon = R.drawable.image_other;
                notifyId = 1105;
                type = NotificationTypes.TYPES.OTHER;
            } else {
                Logger.e(NotificationHelper.class, "\u6ca1\u5339\u914d\u5230\u901a\u77e5\u7c7b\u578b : " + timelineRB);
                return;
            }
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setTicker(content);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setWhen(System.currentTimeMillis());
            // COMMENT and MONEY tabs get priority 1 (PRIORITY_HIGH in NotificationCompat); all
            // other types get 0, the default priority.
            if (type != NotificationTypes.TYPES.COMMENT && type != NotificationTypes.TYPES.MONEY) {
                builder.setPriority(0);
            } else {
                builder.setPriority(1);
            }
            builder.setAutoCancel(true);
            applySoundAndVibration(context, builder);

            Intent notifyDetailIntent = new Intent(context, NotifyDetailActivity.class);
            notifyDetailIntent.putExtra("launch_from_explicit_intent", false);
            // The tab enum travels as an extra, so NotifyDetailActivity can open the category
            // matching this notification.
            notifyDetailIntent.putExtra("tab", type);
            // notifyId doubles as the request code, so each id group gets its own PendingIntent.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one with the same request
            // code, which keeps the tab current.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, notifyDetailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            // 设置large icon
            Bitmap largeIconBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo_with_white_corner);
            builder.setLargeIcon(largeIconBmp);
            // 设置 small icon
            builder.setSmallIcon(smallIcon);
            Notification notification = builder.build();
            Logger.i(NotificationHelper.class, "timeline notifyId = " + notifyId);
            // Posting with an id already on screen updates that notification instead of adding a
            // new one.
            notificationManager.notify(notifyId, notification);
        }

        /**
         * 显示聊天通知
         */
        public static void showChatNotification(Context context, Chat chat) {
            Logger.d(NotificationHelper.class, "showChatNotification : " + chat);

            //标题
            String title;
            //内容
            String content;

            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            // The text is built from the sender's nickname only; the message body itself is not
            // shown.
            content = "\u6536\u5230\u4e00\u6761\u6765\u81ea: " + chat.user.getNickname() + " \u7684\u7b80\u4fe1";
            builder.setTicker(content);
            title = context.getString(R.string.notify_message);

            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setWhen(System.currentTimeMillis());
            // Chat always uses priority 1, the same as comments and rewards.
            builder.setPriority(1);
            builder.setAutoCancel(true);
            applySoundAndVibration(context, builder);

            Intent intent = new Intent(context, ChatMessagesActivity.class);
            // chat.user is passed under "key_data" so that ChatMessagesActivity can open the
            // conversation with that user.
            intent.putExtra("key_data", chat.user);
            intent.putExtra("launch_from_explicit_intent", false);
            // Request code 0 with FLAG_UPDATE_CURRENT means a later chat push updates the extras
            // of the same PendingIntent, so a tap opens the most recent sender. It does not
            // collide with the article notification's request code 0, because that intent targets
            // a different activity.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);

            // 设置large icon
            Bitmap largeIconBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo_with_white_corner);
            builder.setLargeIcon(largeIconBmp);
            // 设置 small icon
            builder.setSmallIcon(R.drawable.image_message);

            Notification notification = builder.build();
            // The fixed id 1106 keeps at most one chat notification on screen; each new chat
            // replaces it.
            notificationManager.notify(1106, notification);
        }

        /**
         * Shared by both image paths of showPickedNoteNotification; the caller passes either the
         * downloaded thumbnail or the app logo as largeIcon.
         */
        private static void showArticleNotification(Context context, Bitmap largeIcon, Note note) {
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setTicker(note.title);
            builder.setContentTitle(note.title);
            builder.setContentText(note.desc);
            builder.setWhen(System.currentTimeMillis());
            // BigTextStyle lets the expanded notification show the full description beyond the
            // single-line content text.
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(note.desc));
            builder.setPriority(1);
            builder.setAutoCancel(true);
            applySoundAndVibration(context, builder);

            Intent articleDetailIntent = new Intent(context, ArticleDetailActivity.class);
            articleDetailIntent.putExtra("launch_from_explicit_intent", false);
            // The id is put as a String, so "article_id" must be read as a string extra on the
            // receiving side.
            articleDetailIntent.putExtra("article_id", note.id + "");
            articleDetailIntent.putExtra("read_note_from", "\u7cbe\u9009\u63a8\u9001");

            PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                    articleDetailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);

            // 设置large icon
            builder.setLargeIcon(largeIcon);
            builder.setSmallIcon(ExceptionUtils.getNotificationIcon());
            Notification notification = builder.build();
            Logger.i(NotificationHelper.class, "default = " + notification.defaults);
            // The fixed id 1100 means a new daily pick replaces the previous one.
            notificationManager.notify(1100, notification);
        }

        /**
         * 精选推荐
         */
        public static void showPickedNoteNotification(final Context context, final PushNote pushNote) {

            // A null object from the cast logs and returns before analytics or any bitmap work.
            final Note note = (Note) pushNote.getObject();
            Logger.d(NotificationHelper.class, "showPickedNoteNotification : " + note);

            if (note == null) {
                Logger.e(NotificationHelper.class, "showPickedNoteNotification note == " + note);
                return;
            }

            AnalyticsUtils.trackEvent(context, "received_picked_note_push", note.title + " : " + note.id);

            // Decoded up front because the logo serves both as the fallback icon and as the size
            // source for the thumbnail request.
            final Bitmap largeIconBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.app_logo_with_white_corner);
            if (TextUtils.isEmpty(note.list_image)) {
                showArticleNotification(context, largeIconBmp, note);
            } else {
                String url = note.list_image;
                // The width is passed for both dimensions, so the thumbnail is requested square at
                // the logo's width; a 144-pixel-wide logo asks for 144 by 144.
                url = ImageUrlUtils.getThumbnailUrl(url, largeIconBmp.getWidth(), largeIconBmp.getWidth());
                // The notification is posted from this callback rather than here. The logo
                // drawable serves as both placeholder and error image.
                ImageLoader.loadBitmap(context, url, R.drawable.app_logo_with_white_corner, R.drawable.app_logo_with_white_corner, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onResourceReady(Bitmap resource) {
                        // A null bitmap falls back to the decoded logo, so a notification is still
                        // posted when loading yields nothing.
                        if (resource == null) {
                            showArticleNotification(context, largeIconBmp, note);
                        } else {
                            showArticleNotification(context, resource, note);
                        }
                    }
                });
            }
        }

        /**
         * 根据免打扰、震动和声音设置决定通知的默认提醒方式
         */
        private static void applySoundAndVibration(Context context, NotificationCompat.Builder builder) {
            // Both effects start enabled, and each setting can only turn one off: no-bother mode
            // clears both, while the vibrate and sound switches each clear their own.
            boolean shouldVibrate = true;
            boolean shouldBeep = true;
            if (NotificationSettings.isNoBotherModeOn(context)) {
                Logger.d(NotificationHelper.class, "------- in no bother mode ------");
                shouldVibrate = false;
                shouldBeep = false;
            }
            if (!NotificationSettings.isVibrateOn(context)) {
                Logger.d(NotificationHelper.class, "------ no vibrate -----");
                shouldVibrate = false;
            }
            if (!NotificationSettings.isSoundOn(context)) {
                Logger.d(NotificationHelper.class, "------ no sound ------- ");
                shouldBeep = false;
            }

            // Example: no-bother off, vibrate on, sound off gives DEFAULT_VIBRATE |
            // DEFAULT_LIGHTS. When both end up off no branch runs and setDefaults is never called,
            // so this method adds no default sound, vibration or lights.
            if (shouldVibrate && !shouldBeep) {
                builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            } else if (!shouldVibrate && shouldBeep) {
                builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            } else if (shouldVibrate && shouldBeep) {
                builder.setDefaults(Notification.DEFAULT_ALL);
            }
        }
    }

}
