/*
 * Receives push broadcasts and reads an action code from the intent extras. It either stores a
 * newly issued client id, or parses a JSON payload and turns it into a system notification, a
 * cached entry or an in-app event. parseNotifyType maps the payload to a route from 0 to 3.
 * onReceive then checks the user's push whitelist, the app's foreground state and PushCache, and
 * the nested NotificationHelper builds and posts the notification. All of NotificationHelper's
 * builders share applyAlertSettings for vibration and sound, and they reuse fixed notification ids
 * so a newer notice of the same category replaces the older one in the tray.
 */
package com.sybevik.jianshu.receiver;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import android.text.Html;
import android.text.TextUtils;

import com.sybevik.jianshu.ActivityStack;
import com.sybevik.jianshu.AppForegroundState;
import com.sybevik.jianshu.activity.ChatMessagesActivity;
import com.sybevik.jianshu.activity.NotifyDetailActivity;
import com.sybevik.jianshu.api.CacheHelper;
import com.sybevik.jianshu.entity.Chat;
import com.sybevik.jianshu.entity.Note;
import com.sybevik.jianshu.entity.NotificationRB;
import com.sybevik.jianshu.entity.NotificationTypes;
import com.sybevik.jianshu.entity.PushNote;
import com.sybevik.jianshu.entity.TimelineRB;
import com.sybevik.jianshu.event.EventBus;
import com.sybevik.jianshu.event.EventType;
import com.sybevik.jianshu.settings.SettingNotificationActivity;
import com.sybevik.jianshu.ui.articledetail.ArticleDetailActivity;
import com.sybevik.jianshu.util.Analytics;
import com.sybevik.jianshu.util.CommentDraftStore;
import com.sybevik.jianshu.util.EditorSettings;
import com.sybevik.jianshu.util.ImageLoader;
import com.sybevik.jianshu.util.ImageUrlUtils;
import com.sybevik.jianshu.util.JsonUtil;
import com.sybevik.jianshu.util.KeyboardUtils;
import com.sybevik.jianshu.util.LogUtil;
import com.sybevik.jianshu.util.PushCache;
import com.obrovan.haruki.R;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no state between broadcasts, so every decision comes from the intent, stored settings and
 * the singletons read at that moment.
 */
public class GeTuiPushReceiver extends BroadcastReceiver {

    /**
     * Tag used by logExtras for its debug dump, taken from the class's simple name.
     */
    private static final java.lang.String logTag = GeTuiPushReceiver.class.getSimpleName();

    /**
     * Static builders that post notifications. Each public method takes a parsed push object and
     * goes from text to NotificationManagerCompat.notify in one call. The exception is
     * showPickedNoteNotification, which may post later from an image-load callback.
     */
    public static class NotificationHelper {

        /**
         * Picks the title, text, small icon, detail tab and notification id from the timeline
         * item's combined name, then posts one notification that opens NotifyDetailActivity on
         * that tab. Names with no branch, and rewards not tied to a Note, are logged and dropped
         * without a notification.
         */
        public static void showTimelineNotification(Context context, TimelineRB rb) {
            String title;
            String text;
            int logoRes = 0;
            int notifyId = 0;
            NotificationTypes.TYPES mEntryNotificationTag;

            // The branches compare with equals in order, so the first matching constant wins. Each
            // branch must assign text, title, logoRes, mEntryNotificationTag and notifyId, because
            // the builder code below reads all of them.
            if (rb.getNotifyCombineName().equals(NotificationTypes.type_user_like_something_note)) {
                // 用户喜欢了一个文章
                LogUtil.v(NotificationHelper.class, "用户喜欢了文章");
                // The casts assume the source and target hold the object kinds this notification
                // type pairs; any other kind throws ClassCastException here.
                final TimelineRB.UserObj userObj = ((TimelineRB.UserObj) rb.source.getObject());
                final TimelineRB.NoteObj noteObj = ((TimelineRB.NoteObj) rb.target.getObject());
                text = userObj.nickname + " 喜欢了你的文章" + "《" + noteObj.title + "》";
                title = context.getString(R.string.notify_like);
                logoRes = R.drawable.image_like;
                mEntryNotificationTag = NotificationTypes.TYPES.LIKE;
                // Likes of notes and likes of comments share id 1102, so a second like replaces
                // the first in the tray instead of stacking.
                notifyId = 1102;

            } else if (rb.getNotifyCombineName().equals(NotificationTypes.type_user_like_something_comment)) {
                // 用户喜欢了一个评论
                LogUtil.v(NotificationHelper.class, "用户喜欢了评论");
                final TimelineRB.UserObj userObj = ((TimelineRB.UserObj) rb.source.getObject());
                final TimelineRB.CommentObj noteCommentObj = ((TimelineRB.CommentObj) rb.target.getObject());
                text = userObj.nickname + " 喜欢了你的评论 ";
                title = context.getString(R.string.notify_like);
                logoRes = R.drawable.image_like;
                mEntryNotificationTag = NotificationTypes.TYPES.LIKE;
                notifyId = 1102;

            } else if (rb.getNotifyCombineName().equals(NotificationTypes.type_user_like_something_user)) {
                // 关注了一个用户
                LogUtil.v(NotificationHelper.class, "用户关注了另一个用户");
                TimelineRB.UserObj userObj = ((TimelineRB.UserObj) rb.source.getObject());
                text = userObj.nickname + " 关注了你";
                title = context.getString(R.string.notify_follow);
                logoRes = R.drawable.image_guanzhu;
                mEntryNotificationTag = NotificationTypes.TYPES.FOLLOW;
                notifyId = 1103;

            } else if (rb.getNotifyCombineName().equals(NotificationTypes.type_user_comment_on_note_comment)) {
                // 收到评论
                LogUtil.v(NotificationHelper.class, "收到一条评论");
                TimelineRB.UserObj userObj = ((TimelineRB.UserObj) rb.source.getObject());
                TimelineRB.CommentObj commentObj = (TimelineRB.CommentObj) rb.target.getObject();
                title = context.getString(R.string.notify_comment);
                // The compiled comment content is HTML; Html.fromHtml(...).toString() strips the
                // markup so plain text shows in the notification.
                text = "收到一条来自: " + userObj.nickname + " 的评论: " + Html.fromHtml(commentObj.compiled_content).toString();
                LogUtil.i(NotificationHelper.class, "compiled_content = " + commentObj.compiled_content);
                logoRes = R.drawable.image_talk;
                mEntryNotificationTag = NotificationTypes.TYPES.COMMENT;
                // Comments and mentions both use id 1101 and the COMMENT tab, so they replace each
                // other.
                notifyId = 1101;

            } else if (rb.getNotifyCombineName().equals(NotificationTypes.type_comment_mention_somebody_user)) {
                // 用户在评论中提到了你
                LogUtil.v(NotificationHelper.class, "用户在评论提到了你");
                // For a mention the comment itself is the source, so the nickname comes from the
                // comment's user field rather than from a separate source user.
                final TimelineRB.CommentObj commentObj = (TimelineRB.CommentObj) rb.source.getObject();
                text = commentObj.user.nickname + " 在评论中提到了你";
                title = context.getString(R.string.notify_metion);
                logoRes = R.drawable.image_talk;
                mEntryNotificationTag = NotificationTypes.TYPES.COMMENT;
                notifyId = 1101;

            } else if (rb.getNotifyCombineName().equals(NotificationTypes.type_collection_contribute_note_collectionsubmission)) {
                // 专题投稿
                LogUtil.v(NotificationHelper.class, "专题投稿");
                final TimelineRB.CollectionObj collectionObj = ((TimelineRB.CollectionObj) rb.source.getObject());
                final TimelineRB.CollectionSubmissionObj collectionSubmissionObj = ((TimelineRB.CollectionSubmissionObj) rb.target.getObject());
                text = " 你的专题 " + collectionObj.title + " 收到一篇投稿" + "《" + collectionSubmissionObj.note.title + "》";
                title = context.getString(R.string.notify_submission);
                logoRes = R.drawable.image_ask;
                mEntryNotificationTag = NotificationTypes.TYPES.REQUEST;
                notifyId = 1104;

            } else if (rb.getNotifyCombineName().equals(NotificationTypes.type_user_got_reward_lineitem)) {
                // 赞赏
                LogUtil.v(NotificationHelper.class, "赞赏");
                final TimelineRB.LineItem lineItem = ((TimelineRB.LineItem) rb.target.getObject());
                // Only rewards whose merchandised item is a Note get a notification; a missing
                // item or any other type returns before anything is built.
                if (lineItem.merchandisable == null || lineItem.merchandisable.type != TimelineRB.TYPE.Note) {
                    LogUtil.e(NotificationHelper.class, "没匹配到赞赏通知类型 : " + rb);
                    return;
                }
                final Note obj = (Note) lineItem.merchandisable.getObject();
                // A null Note still yields text, with an empty title between the book-title marks.
                String merchandisable = obj == null ? "" : obj.title;
                text = " 你的文章《" + merchandisable + "》收到了 " + lineItem.buyer.nickname + " 的赞赏";
                title = context.getString(R.string.notify_reward);
                logoRes = R.drawable.image_reward;
                mEntryNotificationTag = NotificationTypes.TYPES.MONEY;
                // Rewards and invitation bonuses share id 1107 and the MONEY tab.
                notifyId = 1107;

            } else if (rb.getNotifyCombineName().equals(NotificationTypes.type_user_got_prom_invitation_bonus_prominvitationreg)) {
                // 邀请用户奖励
                LogUtil.v(NotificationHelper.class, "邀请用户奖励");
                final TimelineRB.PromInvitationReg promReg = ((TimelineRB.PromInvitationReg) rb.target.getObject());
                text = " 你成功邀请用户 " + promReg.user.nickname + " 加入简书, 并收到了来自简书的奖励";
                title = context.getString(R.string.notify_prom_invitation);
                logoRes = R.drawable.image_reward;
                mEntryNotificationTag = NotificationTypes.TYPES.MONEY;
                notifyId = 1107;

            } else if (rb.getNotifyCombineName().equals(NotificationTypes.type_user_like_something_collection)) {
                // 关注了一个专题
                LogUtil.v(NotificationHelper.class, "关注你的专题");
                final TimelineRB.UserObj userObj = ((TimelineRB.UserObj) rb.source.getObject());
                final TimelineRB.CollectionObj collectionObj = ((TimelineRB.CollectionObj) rb.target.getObject());
                text = userObj.nickname + " 关注你的专题 " + collectionObj.title;
                title = context.getString(R.string.notify_collection_folllow);
                logoRes = R.drawable.image_other;
                mEntryNotificationTag = NotificationTypes.TYPES.OTHER;
                // This and every later branch use id 1105 with the OTHER tab, so any one of them
                // replaces whichever of them is currently shown.
                notifyId = 1105;

            } else if (rb.getNotifyCombineName().equals(NotificationTypes.type_user_like_something_notebook)) {
                // 关注了一个文集
                LogUtil.v(NotificationHelper.class, "关注你的文集");
                final TimelineRB.UserObj userObj = ((TimelineRB.UserObj) rb.source.getObject());
                final TimelineRB.NotebookObj noteBookObj = ((TimelineRB.NotebookObj) rb.target.getObject());
                text = userObj.nickname + " 关注你的文集 " + noteBookObj.name;
                title = context.getString(R.string.notify_notebook_folllow);
                logoRes = R.drawable.image_other;
                mEntryNotificationTag = NotificationTypes.TYPES.OTHER;
                notifyId = 1105;

            } else if (rb.getNotifyCombineName().equals(NotificationTypes.type_note_recommend_by_editor)) {
                // 编辑推荐了一个文章
                LogUtil.v(NotificationHelper.class, "编辑推荐了你的文章");
                final TimelineRB.NoteObj noteObj = ((TimelineRB.NoteObj) rb.source.getObject());
                text = " 编辑推荐了你的文章 " + "《" + noteObj.title + "》";
                title = context.getString(R.string.notify_recommend);
                logoRes = R.drawable.image_other;
                mEntryNotificationTag = NotificationTypes.TYPES.OTHER;
                notifyId = 1105;

            } else if (rb.getNotifyCombineName().equals(NotificationTypes.type_collection_approve_note_collectionsubmission)) {
                // 专题通过了一个投稿
                LogUtil.v(NotificationHelper.class, "通过了你的投稿");
                final TimelineRB.CollectionObj collectionObj = ((TimelineRB.CollectionObj) rb.source.getObject());
                final TimelineRB.CollectionSubmissionObj collectionSubmissionObj = ((TimelineRB.CollectionSubmissionObj) rb.target.getObject());
                text = "专题 " + collectionObj.title + " 通过了你的投稿" + " 《" + collectionSubmissionObj.note.title + "》";
                title = context.getString(R.string.notify_approve);
                logoRes = R.drawable.image_other;
                mEntryNotificationTag = NotificationTypes.TYPES.OTHER;
                notifyId = 1105;

            } else if (rb.getNotifyCombineName().equals(NotificationTypes.type_collection_decline_note_collectionsubmission)) {
                // 专题拒绝了一个投稿
                LogUtil.v(NotificationHelper.class, "拒绝了你的投稿");
                final TimelineRB.CollectionObj collectionObj = ((TimelineRB.CollectionObj) rb.source.getObject());
                final TimelineRB.CollectionSubmissionObj collectionSubmissionObj = ((TimelineRB.CollectionSubmissionObj) rb.target.getObject());
                text = "专题 " + collectionObj.title + " 拒绝了你的投稿" + " 《" + collectionSubmissionObj.note.title + "》";
                title = context.getString(R.string.notify_decline);
                logoRes = R.drawable.image_other;
                mEntryNotificationTag = NotificationTypes.TYPES.OTHER;
                notifyId = 1105;

            } else if (rb.getNotifyCombineName().equals(NotificationTypes.type_collection_add_editor_user)) {
                // 添加你为编辑
                LogUtil.v(NotificationHelper.class, "添加你为编辑");
                final TimelineRB.CollectionObj collectionObj = ((TimelineRB.CollectionObj) rb.source.getObject());
                text = "专题 " + collectionObj.title + " 添加你为编辑 ";
                title = context.getString(R.string.notify_add_editor);
                logoRes = R.drawable.image_other;
                mEntryNotificationTag = NotificationTypes.TYPES.OTHER;
                notifyId = 1105;

            } else if (rb.getNotifyCombineName().equals(NotificationTypes.type_collection_remove_editor_user)) {
                // 把你从编辑中移除
                LogUtil.v(NotificationHelper.class, "把你从编辑中移除");
                final TimelineRB.CollectionObj collectionObj = ((TimelineRB.CollectionObj) rb.source.getObject());
                text = "你已不再是专题 " + collectionObj.title + " 的编辑 ";
                title = context.getString(R.string.notify_remove_editor);
                logoRes = R.drawable.image_other;
                mEntryNotificationTag = NotificationTypes.TYPES.OTHER;
                notifyId = 1105;

            } else if (rb.getNotifyCombineName().equals(NotificationTypes.type_note_locked_by_editor)) {
                // 你的文章被编辑锁定
                LogUtil.v(NotificationHelper.class, "你的文章被编辑锁定");
                final TimelineRB.NoteObj noteObj = ((TimelineRB.NoteObj) rb.source.getObject());
                text = "你的文章 " + "《" + noteObj.title + "》" + " 被编辑锁定 ";
                title = context.getString(R.string.notify_note_locked);
                logoRes = R.drawable.image_other;
                mEntryNotificationTag = NotificationTypes.TYPES.OTHER;
                notifyId = 1105;

            } else if (rb.getNotifyCombineName().equals(NotificationTypes.type_collection_add_note_collectionnote)) {
                // 文章被专题收录
                LogUtil.v(NotificationHelper.class, "把你从编辑中移除");
                final TimelineRB.CollectionObj collectionObj = ((TimelineRB.CollectionObj) rb.source.getObject());
                final TimelineRB.CollectionNoteObj noteObj = ((TimelineRB.CollectionNoteObj) rb.target.getObject());
                text = "你文章" + "《" + noteObj.note.title + "》" + " 被专题 " + collectionObj.title + " 收录 ";
                title = context.getString(R.string.notify_add_note);
                logoRes = R.drawable.image_other;
                mEntryNotificationTag = NotificationTypes.TYPES.OTHER;
                notifyId = 1105;

            } else {
                // Unknown combined names end here: the item is logged and no notification is
                // posted.
                LogUtil.e(NotificationHelper.class, "没匹配到通知类型 : " + rb);
                return;
            }


            // Reached only after a branch has set every field the builder reads.
            final NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setTicker(text);
            mBuilder.setContentTitle(title);
            mBuilder.setContentText(text);
            mBuilder.setWhen(System.currentTimeMillis());

            // Comment, mention and money notices get high priority; likes, follows, submissions
            // and the OTHER group stay at default.
            if (mEntryNotificationTag == NotificationTypes.TYPES.COMMENT || mEntryNotificationTag == NotificationTypes.TYPES.MONEY) {
                mBuilder.setPriority(Notification.PRIORITY_HIGH);
            } else {
                mBuilder.setPriority(Notification.PRIORITY_DEFAULT);
            }

            mBuilder.setAutoCancel(true);
            // Vibration, sound and light defaults come from the user's settings, applied through
            // applyAlertSettings.
            applyAlertSettings(context, mBuilder);

            // Intent
            Intent intent = new Intent(context, NotifyDetailActivity.class);
            intent.putExtra("launch_from_explicit_intent", false);
            // The enum tag is Serializable, so NotifyDetailActivity receives the category and can
            // open on the matching tab.
            intent.putExtra("tab", mEntryNotificationTag);

            // The request code is notifyId, so each category keeps its own PendingIntent.
            // FLAG_UPDATE_CURRENT rewrites the extras of an existing one with the same code rather
            // than creating another.
            final PendingIntent requestIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(requestIntent);

            // Notification bitmap
            Resources resources = context.getResources();
            // The large icon is always the app logo; only the small icon set below varies by
            // category.
            final Bitmap largeIcon = BitmapFactory.decodeResource(resources, R.drawable.app_logo_with_white_corner);
            mBuilder.setLargeIcon(largeIcon);

            // small icon
            mBuilder.setSmallIcon(logoRes);

            // Action on notification
            final Notification n = mBuilder.build();
            LogUtil.d(NotificationHelper.class, "timeline notifyId = " + notifyId);
            // Posting with an id already in the tray replaces that notification rather than adding
            // a new one.
            mNotificationManager.notify(notifyId, n);
        }

        /**
         * Posts one chat notice naming the sender and opening ChatMessagesActivity for that user.
         * The fixed id 1106 means only the latest chat notice stays in the tray.
         */
        public static void showChatNotification(Context context, Chat chat) {
            LogUtil.i(NotificationHelper.class, "showChatNotification : " + chat);

            int notifyId = 1106;

            final NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            // chat.user must be non-null: its nickname is read here and the same object is passed
            // to the chat screen below.
            mBuilder.setTicker("收到一条来自: " + chat.user.getNickname() + " 的简信");
            mBuilder.setContentTitle(context.getString(R.string.notify_message));
            mBuilder.setContentText("收到一条来自: " + chat.user.getNickname() + " 的简信");
            mBuilder.setWhen(System.currentTimeMillis());
            mBuilder.setPriority(Notification.PRIORITY_HIGH);
            mBuilder.setAutoCancel(true);

            applyAlertSettings(context, mBuilder);


            // Intent
            Intent intent = new Intent(context, ChatMessagesActivity.class);
            intent.putExtra("key_data", chat.user);
            intent.putExtra("launch_from_explicit_intent", false);
            // With request code 0 and FLAG_UPDATE_CURRENT, a newer chat push rewrites the key_data
            // extra, so tapping the notice opens the most recent sender's conversation.
            final PendingIntent requestIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(requestIntent);

            // Notification bitmap
            Resources resources = context.getResources();
            Bitmap largeIcon = BitmapFactory.decodeResource(resources, R.drawable.app_logo_with_white_corner);
            mBuilder.setLargeIcon(largeIcon);

            // small icon
            mBuilder.setSmallIcon(R.drawable.image_message);

            // Action on notification
            final Notification n = mBuilder.build();
            mNotificationManager.notify(notifyId, n);
        }

        /**
         * Used for both outcomes of showPickedNoteNotification. Posts the article under id 1100
         * with BigTextStyle, so the full desc shows when expanded. Tapping opens
         * ArticleDetailActivity with the id passed as a string; for example, id 42 becomes "42".
         */
        private static void showNoteNotification(Context context, Bitmap largeIcon, final Note obj) {
            int notifyId = 1100;
            final NotificationManagerCompat mNotificationManager = NotificationManagerCompat.from(context);
            final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
            mBuilder.setTicker(obj.title);
            mBuilder.setContentTitle(obj.title);
            mBuilder.setContentText(obj.desc);
            mBuilder.setWhen(System.currentTimeMillis());

            mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(obj.desc));

            mBuilder.setPriority(Notification.PRIORITY_HIGH);

            mBuilder.setAutoCancel(true);

            applyAlertSettings(context, mBuilder);

            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra("launch_from_explicit_intent", false);
            intent.putExtra("article_id", obj.id + "");
            // read_note_from marks the opened article as having been reached through this push.
            intent.putExtra("read_note_from", "精选推送");
            final PendingIntent requestIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(requestIntent);

            // large icon
            mBuilder.setLargeIcon(largeIcon);

            // sound
            if (!EditorSettings.isNoBotherMode(context) && EditorSettings.isSoundOn(context)) {
                mBuilder.setSound(KeyboardUtils.getNotificationSound());
            }

            // Action on notification
            final Notification n = mBuilder.build();
            // Logs the defaults bitmask that applyAlertSettings left on the built notification.
            LogUtil.d(NotificationHelper.class, "default = " + n.defaults);

            mNotificationManager.notify(notifyId, n);
        }

        /**
         * Turns the no-bother, vibrate and sound settings into builder defaults. No-bother
         * switches off both vibration and sound, and each separate setting can then switch off its
         * own part.
         */
        private static void applyAlertSettings(Context context, NotificationCompat.Builder mBuilder) {
            boolean shouldVibrate = true;
            boolean shouldNotifySound = true;
            if (EditorSettings.isNoBotherMode(context)) {
                LogUtil.i(NotificationHelper.class, "------- in no bother mode ------");
                shouldVibrate = false;
                shouldNotifySound = false;
            }

            if (!EditorSettings.isVibrateOn(context)) {
                LogUtil.i(NotificationHelper.class, "------ no vibrate -----");
                shouldVibrate = false;
            }
            if (!EditorSettings.isSoundOn(context)) {
                LogUtil.i(NotificationHelper.class, "------ no sound ------- ");
                shouldNotifySound = false;
            }

            // Vibrate only gives vibrate plus lights, sound only gives sound plus lights, and both
            // gives DEFAULT_ALL. When both are off, setDefaults is not called at all. Example:
            // no-bother off, vibrate on, sound off gives DEFAULT_VIBRATE | DEFAULT_LIGHTS.
            if (shouldVibrate && !shouldNotifySound) {
                mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            } else if (!shouldVibrate && shouldNotifySound) {
                mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            } else if (shouldVibrate && shouldNotifySound) {
                mBuilder.setDefaults(Notification.DEFAULT_ALL);
            }
        }

        /**
         * Shows an editor's pick, using the note's list image as the large icon when it loads and
         * the app logo otherwise. When there is an image URL, the notification appears only after
         * ImageLoader calls back.
         */
        public static void showPickedNoteNotification(final Context context, final PushNote rb) {
            final Note note = (Note) rb.getObject();
            LogUtil.i(NotificationHelper.class, "showPickedNoteNotification : " + note);

            // A payload whose object is missing produces no notification and no analytics event.
            if (note == null) {
                LogUtil.e(NotificationHelper.class, "showPickedNoteNotification note == " + note);
                return;
            }

            // Logged before the image fetch, so the event is recorded even when the notification
            // is posted later from the callback.
            Analytics.logEvent(context, "received_picked_note_push", note.title + " : " + note.id);

            final Resources resources = context.getResources();
            // Decoded first because it serves both as the fallback icon and as the size reference
            // for the image request.
            final Bitmap largeIcon = BitmapFactory.decodeResource(resources, R.drawable.app_logo_with_white_corner);

            // 获取图片
            if (TextUtils.isEmpty(note.list_image)) {
                showNoteNotification(context, largeIcon, note);
            } else {

                // The logo's width is passed for both dimensions, so the requested image is a
                // square matching the logo's width. The logo resource is also the loader's
                // placeholder and error image.
                ImageLoader.load(context, ImageUrlUtils.getResizedUrl(note.list_image, largeIcon.getWidth(), largeIcon.getWidth()),
                        R.drawable.app_logo_with_white_corner, R.drawable.app_logo_with_white_corner, new ImageLoader.ImageLoadCallback() {
                            @Override
                            public void onImageLoaded(final Bitmap bitmap) {
                                // A null bitmap falls back to the logo so the notification is
                                // still posted.
                                if (bitmap == null) {
                                    showNoteNotification(context, largeIcon, note);
                                } else {
                                    showNoteNotification(context, bitmap, note);
                                }
                            }
                        });
            }
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        logExtras(bundle);

        // The action extra selects the work: 10001 carries a payload to route and 10002 carries a
        // client id. Any other value does nothing.
        switch (bundle.getInt("action")) {

            case 10001:
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // The bytes are decoded with the platform default charset, the same way
                    // logExtras decodes them.
                    String data = new String(payload);

                    // A result of -1 (unparseable data or an unlisted channel) reaches the default
                    // case and nothing happens.
                    final int notifyType = parseNotifyType(data);
                    switch (notifyType) {
                        case 0: // "editors-pick-daily"
                            // The whitelist holds the PushType names the user has enabled. A null
                            // set, or one without this name, suppresses the push.
                            Set<String> whiteList = CommentDraftStore.getPushWhiteList(context);

                            PushNote pushNote = null;
                            if (whiteList != null && whiteList.contains(SettingNotificationActivity.PushType.editors_pick_daily.name())) {
                                // The payload is parsed only when the whitelist allows it, so a
                                // disallowed push leaves pushNote null and also skips the
                                // analytics below.
                                pushNote = JsonUtil.fromJson(data, null, PushNote.class);

                                // When PushCache is not enabled, the note is cached tagged 0,
                                // which tells it apart from note_updated entries tagged 3.
                                if (PushCache.isEnabled() && pushNote != null) {
                                    NotificationHelper.showPickedNoteNotification(context, pushNote);
                                } else {
                                    if (pushNote != null) {
                                        pushNote.notifyType = 0;
                                        PushCache.cache(pushNote);
                                    }
                                }

                            } else {
                                LogUtil.d(this, "not show 精选推送 notification = " + whiteList);
                            }

                            if (pushNote != null) {
                                // Any failure here, such as a null or non-Note object, is
                                // swallowed so analytics cannot stop the receiver.
                                try {
                                    Note note = (Note) pushNote.getObject();
                                    Analytics.logEvent(context, "daily_push_received", note.id + "_" + note.title);
                                } catch (Exception ignore) {}
                            }
                            break;

                        case 1: // "notification"
                            NotificationRB notificationRB = JsonUtil.fromJson(data, "notification", NotificationRB.class);
                            if (notificationRB == null) {
                                LogUtil.e(this, " notificationRB == " + notificationRB);
                                break;
                            }
                            // Assumes notifiable is set; parseNotifyType returned 1 only because
                            // the raw JSON held a notifiable object.
                            final Object object = notificationRB.notifiable.getObject();

                            if (object == null) {
                                LogUtil.e(this, "notifiable.getObject() == " + object);
                                break;
                            }

                            // Timeline items and chats follow the same pattern. In the background
                            // they go through the whitelist and are then shown or cached; in the
                            // foreground they only raise a PUSH_NOTIFY event for the in-app
                            // message box.
                            if (object instanceof TimelineRB) {
                                TimelineRB rb = ((TimelineRB) notificationRB.notifiable.getObject());

                                // A foreground app never gets a system notification from this
                                // path.
                                if (!AppForegroundState.getInstance().isForeground()) {
                                    LogUtil.i(this, " no foreground activity ");

                                    whiteList = CommentDraftStore.getPushWhiteList(context);

                                    SettingNotificationActivity.PushType pushType
                                            = SettingNotificationActivity.parseEventType(rb.getNotifyCombineName());
                                    if (whiteList != null && pushType != null && whiteList.contains(pushType.name())) {

                                        if (PushCache.isEnabled()) {
                                            NotificationHelper.showTimelineNotification(context, rb);
                                        } else {
                                            PushCache.cache(rb);
                                        }

                                    } else {
                                        LogUtil.i(this, "not show feed notification = " + whiteList);

                                        // Even when the user has disabled this category, the event
                                        // still lets the app refresh its message box.
                                        EventBus.post(EventType.PUSH_NOTIFY, null);
                                    }
                                } else {
                                    // 通知消息盒子需要更新
                                    EventBus.post(EventType.PUSH_NOTIFY, null);
                                }

                            } else if (object instanceof Chat) {
                                Chat chat = ((Chat) notificationRB.notifiable.getObject());

                                if (!AppForegroundState.getInstance().isForeground()) {

                                    whiteList = CommentDraftStore.getPushWhiteList(context);
                                    if (whiteList != null && whiteList.contains(SettingNotificationActivity.PushType.chat_messages.name())) {

                                        if (LogUtil.isDebug())
                                            LogUtil.i("Getui", "whitelist containers is true");

                                        if (PushCache.isEnabled()) {
                                            NotificationHelper.showChatNotification(context, chat);
                                        } else {
                                            PushCache.cache(chat);
                                        }

                                    } else {
                                        LogUtil.i(this, "not show chat notification = " + whiteList);

                                        EventBus.post(EventType.PUSH_NOTIFY, null);
                                    }
                                } else {
                                    // 通知消息盒子需要更新

                                    // 如果当前正在简信界面，那么此消息忽略
                                    Activity topActivity = ActivityStack.getInstance().getTopActivity();
                                    // If the chat screen is on top, no event is posted because
                                    // that screen already shows the conversation; a null top
                                    // activity also posts nothing.
                                    if (topActivity != null) {
                                        if (topActivity instanceof ChatMessagesActivity) {
                                            LogUtil.e(this, "ChatMessagesActivity is opening");
                                        } else {
                                            EventBus.post(EventType.PUSH_NOTIFY, null);
                                        }
                                    }
                                }
                            }

                            break;

                        case 2: // "subscription-group-updates"
                            // Subscription updates go to PushNotificationHelper with the raw JSON,
                            // with no whitelist or cache check in this method.
                            PushNotificationHelper.showSubscriptionNotification(context, data);
                            break;
                        case 3: // "note_updated"
                            // Parsed without a key, unlike the other calls. When PushCache is
                            // enabled the result is handed on as is; otherwise it is cached only
                            // when non-null, tagged 3.
                            PushNote mPushNote = JsonUtil.fromJson(data, PushNote.class);
                            if (PushCache.isEnabled()) {
                                PushNotificationHelper.showNoteUpdatedNotification(context, mPushNote);
                            } else {
                                if (mPushNote != null) {
                                    mPushNote.notifyType = 3;
                                    PushCache.cache(mPushNote);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }

                break;

            // 获取ClientID(CID)
            case 10002:
                String cid = bundle.getString("clientid");
                LogUtil.i(GeTuiPushReceiver.this, "get ClientID = " + cid);
                // The client id is stored under the name of ClientType.getui.
                CacheHelper.saveClientId(cid, CacheHelper.ClientType.getui.name(), context);
                break;

            default:
                break;
        }
    }

    /**
     * 打印log包括clientid
     */
    private void logExtras(Bundle bundle) {
        // Runs only in debug builds and builds one key=value line per extra. The payload is shown
        // as text, or as "none payload" when absent.
        if (LogUtil.isDebug()) {
            Set<String> keySet = bundle.keySet();
            StringBuilder sb = new StringBuilder();
            for (String key : keySet) {

                if ("payload".equals(key)) {
                    byte[] payload = bundle.getByteArray("payload");

                    String payloadString;
                    if (payload == null) {
                        payloadString = "none payload";
                    } else {
                        payloadString = new String(payload);
                    }
                    sb.append(key).append("=").append(payloadString).append("\n");
                } else {
                    sb.append(key).append("=").append(bundle.get(key)).append("\n");
                }
            }

            LogUtil.i(logTag, sb.toString());
        }
    }

    /**
     * @return 0 -- "editors-pick-daily", 1 -- "notification", 2 -- "subscription-group-updates", 3 -- "note_updated"
     */
    private int parseNotifyType(String data) {
        // Stays -1 when neither pass below succeeds.
        int notifyType = -1;

        // The first pass reads channel. Non-JSON data or a missing channel throws and leaves -1,
        // and an unlisted channel also leaves -1. This pass never sets 1.
        try {
            JSONObject jsonObject = new JSONObject(data);
            final String channel = jsonObject.getString("channel");

            if (channel != null) {
                if (channel.equals("editors-pick-daily")) {
                    notifyType = 0;
                } else if (channel.equals("subscription-group-updates")) {
                    notifyType = 2;
                } else if(channel.equals("note_updated")){
                    notifyType = 3;
                }
            }
        } catch (JSONException e) {
            // Parse failures are only printed; the second pass still runs.
            e.printStackTrace();
        }

        // The second pass overrides the first: a payload with a notifiable object returns 1
        // whatever its channel. For example, {"channel":"note_updated","notifiable":{}} gives 3,
        // then 1. getJSONObject throws when the key is missing or is not an object, which keeps
        // the first pass's result.
        try {
            JSONObject jsonObject = new JSONObject(data);
            JSONObject notifiable = jsonObject.getJSONObject("notifiable");

            if (notifiable != null) {
                notifyType = 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.d(GeTuiPushReceiver.this, "getNotifyType = " + notifyType);
        return notifyType;
    }

}
