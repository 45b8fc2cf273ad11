/*
 * Builds and posts Android status-bar notifications for pushed content: timeline events,
 * collection submissions, chat messages, picked notes, followed collections and followed articles.
 * Each show method follows the same path. On API 26 and above it picks a channel through
 * createChannel. It fills a NotificationCompat builder and lets applyNotificationDefaults choose
 * sound, vibration and lights. It then wraps an action Intent in a PendingIntent, passing it
 * through the tracking hooks, and posts under a fixed notification id. applyNotificationDefaults
 * applies a 5-second throttle, and its timestamp in default SharedPreferences is the only state
 * shared between calls, so every show method both reads and refreshes it.
 */
package com.sybevik.jianshu.ui.push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.SafeToast;
import com.sybevik.jianshu.core.http.models.Chat;
import com.sybevik.jianshu.core.http.models.Collection;
import com.sybevik.jianshu.core.http.models.CollectionSubmitNotificationModel;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.PushingListEntity;
import com.sybevik.jianshu.core.http.models.SimpleNote;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.sybevik.jianshu.core.http.models.notification.NotificationTypes;
import com.sybevik.jianshu.core.utils.ApiUrls;
import com.obrovan.haruki.R;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.math.BigDecimal;

import jianshu.foundation.util.LogUtil;
import jianshu.foundation.util.SettingsUtil;

/**
 * All members are static and the class keeps no fields, so calls can come from any component that
 * has a Context.
 */
public class NotificationHelper {

    /**
     * Turns one timeline event into a notification: category selects a case, and that case casts
     * timelineRB.source and timelineRB.target to the model types it expects and fills title,
     * ticker, type, icon and id. After the switch the notification is always built and posted,
     * even after a parse error, unless category matched no case. useH5 chooses between opening the
     * notifications web page and the in-app notify screen with the parsed type.
     */
    public static void showTimelineNotification(Context context, String category, TimelineRB timelineRB, boolean useH5) {
        // These defaults reach the builder unchanged when a case's guard fails or an exception is
        // thrown before they are set: id 0, empty title and ticker, null type, and icon 0 (later
        // replaced by a fallback).
        int id = 0;
        String title = "";
        String ticker = "";
        int icon = 0;
        NotificationTypes.TYPES type = null;
        // 标题确定后再解析出错时保留标题
        boolean keepTitleOnError = false;
        // Casts, missing fields and null objects all throw inside this block, and the catch below
        // turns them into a toast instead of a crash.
        try {

            // Switching on a null category throws NullPointerException here, which the catch
            // handles like any other parse error, and the notification is still posted with the
            // defaults.
            switch (category) {
                case "user-like_something-note":
                    LogUtil.logDebugFor(NotificationHelper.class, "用户喜欢了文章");
                    // A wrong source or target type shows up as a ClassCastException on these
                    // casts and is handled by the catch below.
                    TimelineRB.UserObj userObj = (TimelineRB.UserObj) timelineRB.source.getObject();
                    TimelineRB.NoteObj noteObj = (TimelineRB.NoteObj) timelineRB.target.getObject();
                    title = context.getString(R.string.notify_like);
                    ticker = userObj.nickname + " 喜欢了你的文章《" + noteObj.title + "》";
                    type  = NotificationTypes.TYPES.LIKE;
                    icon = com.sybevik.jianshu.R.drawable.image_like;
                    // Like events share one id, so a second like replaces the first notification
                    // instead of stacking.
                    id = 1102;
                    break;
                case "user-like_something-comment":
                    LogUtil.logDebugFor(NotificationHelper.class, "用户喜欢了评论");
                    title = context.getString(R.string.notify_like);
                    userObj = (TimelineRB.UserObj) timelineRB.source.getObject();
                    ticker = userObj.nickname + " 喜欢了你的评论 ";
                    type  = NotificationTypes.TYPES.LIKE;
                    icon = com.sybevik.jianshu.R.drawable.image_like;
                    id = 1102;
                    break;
                case "user-like_something-user":
                    LogUtil.logDebugFor(NotificationHelper.class, "用户关注了另一个用户");
                    userObj = (TimelineRB.UserObj) timelineRB.source.getObject();
                    title = context.getString(R.string.notify_follow);
                    ticker = userObj.nickname + " 关注了你";
                    icon = com.sybevik.jianshu.R.drawable.image_guanzhu;
                    type  = NotificationTypes.TYPES.FOLLOW;
                    id = 1103;
                    break;
                case "user-comment_on_note-comment":
                    LogUtil.logDebugFor(NotificationHelper.class, "收到一条评论");
                    TimelineRB.UserObj commentObj = (TimelineRB.UserObj) timelineRB.source.getObject();
                    TimelineRB.CommentObj mentionComment = (TimelineRB.CommentObj) timelineRB.target.getObject();
                    title = context.getString(R.string.notify_comment);
                    keepTitleOnError = true;
                    // Html.fromHtml(...).toString() strips the markup from the compiled comment so
                    // the ticker shows plain text.
                    ticker = "收到一条来自: " + commentObj.nickname + " 的评论: " + Html.fromHtml(mentionComment.compiled_content).toString();
                    LogUtil.logFor(NotificationHelper.class, "compiled_content = " + mentionComment.compiled_content);
                    type = NotificationTypes.TYPES.COMMENT;
                    icon = com.sybevik.jianshu.R.drawable.image_talk;
                    id = 1101;
                    break;
                case "comment-mention_somebody-user":
                    LogUtil.logDebugFor(NotificationHelper.class, "用户在评论提到了你");
                    TimelineRB.CommentObj commenterObj = (TimelineRB.CommentObj) timelineRB.source.getObject();
                    title = context.getString(R.string.notify_metion);
                    ticker = commenterObj.user.nickname + " 在评论中提到了你";
                    icon = com.sybevik.jianshu.R.drawable.image_talk;
                    type = NotificationTypes.TYPES.COMMENT;
                    id = 1101;
                    break;
                case "collection-contribute_note-collectionsubmission":
                    LogUtil.logDebugFor(NotificationHelper.class, "专题投稿");
                    TimelineRB.CollectionObj collectionObj = (TimelineRB.CollectionObj) timelineRB.source.getObject();
                    TimelineRB.CollectionSubmissionObj submissionObj = (TimelineRB.CollectionSubmissionObj) timelineRB.target.getObject();
                    title = context.getString(R.string.notify_submission);
                    ticker = " 你的专题 " + collectionObj.title + " 收到一篇投稿《" + submissionObj.note.title + "》";
                    type = NotificationTypes.TYPES.REQUEST;
                    icon = com.sybevik.jianshu.R.drawable.image_ask;
                    id = 1104;
                    break;
                case "user-got_reward-lineitem":
                    LogUtil.logDebugFor(NotificationHelper.class, "赞赏");
                    TimelineRB.LineItem lineItem = (TimelineRB.LineItem) timelineRB.target.getObject();
                    // Only rewards on a Note fill the fields; for any other merchandisable type
                    // the case breaks with the empty defaults.
                    if (lineItem.merchandisable != null && lineItem.merchandisable.type == TimelineRB.TYPE.Note) {
                        Note note = (Note) lineItem.merchandisable.getObject();
                        title = context.getString(R.string.notify_reward);
                        // A null note still yields a ticker, with an empty title between the
                        // book-title marks.
                        ticker = " 你的文章《" + (note == null ? "" : note.title) + "》收到了 " + lineItem.buyer.nickname + " 的赞赏";
                        type = NotificationTypes.TYPES.MONEY;
                        icon = com.sybevik.jianshu.R.drawable.image_reward;
                        id = 1107;
                    }
                    break;
                case "user-reward_user-lineitem":
                    TimelineRB.UserObj fromUser = (TimelineRB.UserObj) timelineRB.source.getObject();
                    TimelineRB.LineItem gift = (TimelineRB.LineItem) timelineRB.target.getObject();
                    // All four checks must pass; otherwise nothing is set and the defaults from
                    // the top of the method are used.
                    if (fromUser != null && gift != null && gift.merchandisable != null && gift.merchandisable.type == TimelineRB.TYPE.User) {
                        // amount is divided by 100 and rounded half up to a whole number, e.g. 250
                        // gives 2.5 and becomes 3, while 149 gives 1.49 and becomes 1.
                        BigDecimal decimal = new BigDecimal((gift.amount) * 1.0 / 100).setScale(0, BigDecimal.ROUND_HALF_UP);
                        title = "新赞赏";
                        ticker = fromUser.nickname + "赞赏了" + decimal.toBigInteger() + "颗糖给你";
                        type = NotificationTypes.TYPES.MONEY;
                        icon = com.sybevik.jianshu.R.drawable.image_reward;
                        id = 1110;
                    }
                    break;
                case "user-sell_paid_note-lineitem":
                    TimelineRB.UserObj buyer = (TimelineRB.UserObj) timelineRB.source.getObject();
                    TimelineRB.LineItem item = (TimelineRB.LineItem) timelineRB.target.getObject();
                    // item itself is not null-checked here; a null item throws and is handled by
                    // the catch.
                    if (item.merchandisable != null && item.merchandisable.type == TimelineRB.TYPE.Note) {
                        // The object is cast to Note but held as SimpleNote, which only its title
                        // needs.
                        SimpleNote paidNote = (Note) item.merchandisable.getObject();
                        title = "恭喜！";
                        // Set before the ticker is built, so a failure while reading buyer or
                        // paidNote keeps this title and clears nothing.
                        keepTitleOnError = true;
                        ticker = buyer.nickname + "购买了你的文章《" + paidNote.title + "》";
                        type = NotificationTypes.TYPES.MONEY;
                        icon = com.sybevik.jianshu.R.drawable.image_reward;
                        id = 1111;
                    }
                    break;
                case "user-sell_paid_book-lineitem":
                    buyer = (TimelineRB.UserObj) timelineRB.source.getObject();
                    TimelineRB.LineItem paidBookItem = (TimelineRB.LineItem) timelineRB.target.getObject();
                    // Only Book line items with both buyer and item present fill the fields;
                    // others break with the defaults.
                    if (buyer != null && paidBookItem != null && paidBookItem.merchandisable != null && paidBookItem.merchandisable.type == TimelineRB.TYPE.Book) {
                        TimelineRB.NotebookObj paidNotebook = (TimelineRB.NotebookObj) paidBookItem.merchandisable.getObject();
                        title = "恭喜！";
                        keepTitleOnError = true;
                        ticker = buyer.nickname + "购买了你的连载《" + paidNotebook.name + "》";
                        type = NotificationTypes.TYPES.MONEY;
                        icon = com.sybevik.jianshu.R.drawable.image_reward;
                        id = 1112;
                    }
                    break;
                case "user-sell_note_gift-gift":
                    TimelineRB.UserObj fromUserObj = (TimelineRB.UserObj) timelineRB.source.getObject();
                    TimelineRB.Gift giftObj = (TimelineRB.Gift) timelineRB.target.getObject();
                    // giftObj.getGiftable() is dereferenced without a null check, so a gift with
                    // no giftable throws and goes to the catch.
                    if (fromUserObj != null && giftObj != null && giftObj.getGiftable().type == TimelineRB.TYPE.Note) {
                        SimpleNote note = giftObj.getGiftable().getNote();
                        title = "恭喜！";
                        keepTitleOnError = true;
                        // getQuantity() is concatenated as-is, e.g. a quantity of 3 reads as 3
                        // copies in the ticker.
                        ticker = fromUserObj.nickname + "购买了" + giftObj.getQuantity() + "份你的文章《" + note.title + "》";
                        type = NotificationTypes.TYPES.MONEY;
                        icon = com.sybevik.jianshu.R.drawable.image_reward;
                        id = 1113;
                    }
                    break;
                case "user-like_something-collection":
                    LogUtil.logDebugFor(NotificationHelper.class, "关注你的专题");
                    userObj = (TimelineRB.UserObj) timelineRB.source.getObject();
                    // The target object is cast to CollectionObj and only its title is used
                    // through the Collection type.
                    Collection collection = (TimelineRB.CollectionObj) timelineRB.target.getObject();
                    title = context.getString(R.string.notify_collection_folllow);
                    ticker = userObj.nickname + " 关注你的专题 " + collection.title;
                    type = NotificationTypes.TYPES.OTHER;
                    icon = com.sybevik.jianshu.R.drawable.image_other;
                    // Every case of the OTHER type posts under the same id, so the newest such
                    // event replaces the previous one.
                    id = 1105;
                    break;
                case "user-like_something-notebook":
                    LogUtil.logDebugFor(NotificationHelper.class, "关注你的文集");
                    userObj = (TimelineRB.UserObj) timelineRB.source.getObject();
                    Notebook notebook = (TimelineRB.NotebookObj) timelineRB.target.getObject();
                    title = context.getString(R.string.notify_notebook_folllow);
                    ticker = userObj.nickname + " 关注你的文集 " + notebook.name;
                    type = NotificationTypes.TYPES.OTHER;
                    icon = com.sybevik.jianshu.R.drawable.image_other;
                    id = 1105;
                    break;
                case "note-recommend_by_editor":
                    LogUtil.logDebugFor(NotificationHelper.class, "编辑推荐了你的文章");
                    // For this event the note is the source object and there is no target object
                    // to read.
                    noteObj = (TimelineRB.NoteObj) timelineRB.source.getObject();
                    title = context.getString(R.string.notify_recommend);
                    ticker = " 编辑推荐了你的文章 《" + noteObj.title + "》";
                    type = NotificationTypes.TYPES.OTHER;
                    icon = com.sybevik.jianshu.R.drawable.image_other;
                    id = 1105;
                    break;
                case "collection-approve_note-collectionsubmission":
                    LogUtil.logDebugFor(NotificationHelper.class, "通过了你的投稿");
                    collectionObj = (TimelineRB.CollectionObj) timelineRB.source.getObject();
                    submissionObj = (TimelineRB.CollectionSubmissionObj) timelineRB.target.getObject();
                    title = context.getString(R.string.notify_approve);
                    // Approval and decline differ only in title and wording; both read the
                    // collection from source and the submitted note from target.
                    ticker = "专题 " + collectionObj.title + " 通过了你的投稿 《" + submissionObj.note.title + "》";
                    type = NotificationTypes.TYPES.OTHER;
                    icon = com.sybevik.jianshu.R.drawable.image_other;
                    id = 1105;
                    break;
                case "collection-decline_note-collectionsubmission":
                    LogUtil.logDebugFor(NotificationHelper.class, "拒绝了你的投稿");
                    collectionObj = (TimelineRB.CollectionObj) timelineRB.source.getObject();
                    submissionObj = (TimelineRB.CollectionSubmissionObj) timelineRB.target.getObject();
                    title = context.getString(R.string.notify_decline);
                    ticker = "专题 " + collectionObj.title + " 拒绝了你的投稿 《" + submissionObj.note.title + "》";
                    type = NotificationTypes.TYPES.OTHER;
                    icon = com.sybevik.jianshu.R.drawable.image_other;
                    id = 1105;
                    break;

                case "collection-add_editor-user":
                    LogUtil.logDebugFor(NotificationHelper.class, "添加你为编辑");
                    collectionObj = (TimelineRB.CollectionObj) timelineRB.source.getObject();
                    title = context.getString(R.string.notify_add_editor);
                    // Only the source collection is read; the target of this event is ignored.
                    ticker = "专题 " + collectionObj.title + " 添加你为编辑 ";
                    type = NotificationTypes.TYPES.OTHER;
                    icon = com.sybevik.jianshu.R.drawable.image_other;
                    id = 1105;
                    break;

                case "collection-remove_editor-user":
                    LogUtil.logDebugFor(NotificationHelper.class, "把你从编辑中移除");
                    collectionObj = (TimelineRB.CollectionObj) timelineRB.source.getObject();
                    title = context.getString(R.string.notify_remove_editor);
                    ticker = "你已不再是专题 " + collectionObj.title + " 的编辑 ";
                    type = NotificationTypes.TYPES.OTHER;
                    icon = com.sybevik.jianshu.R.drawable.image_other;
                    id = 1105;
                    break;

                case "note-locked_by_editor":
                    LogUtil.logDebugFor(NotificationHelper.class, "你的文章被编辑锁定");
                    noteObj = (TimelineRB.NoteObj) timelineRB.source.getObject();
                    title = context.getString(R.string.notify_note_locked);
                    ticker = "你的文章 《" + noteObj.title + "》 被编辑锁定 ";
                    type = NotificationTypes.TYPES.OTHER;
                    icon = com.sybevik.jianshu.R.drawable.image_other;
                    id = 1105;
                    break;

                case "collection-add_note-collectionnote":
                    LogUtil.logDebugFor(NotificationHelper.class, "把你从编辑中移除");
                    collectionObj = (TimelineRB.CollectionObj) timelineRB.source.getObject();
                    // The note title comes from the nested note of the collection-note target
                    // object.
                    TimelineRB.CollectionNoteObj collectionNote = (TimelineRB.CollectionNoteObj) timelineRB.target.getObject();
                    title = context.getString(R.string.notify_add_note);
                    ticker = "你文章《" + collectionNote.note.title + "》 被专题 " + collectionObj.title + " 收录 ";
                    type = NotificationTypes.TYPES.OTHER;
                    icon = com.sybevik.jianshu.R.drawable.image_other;
                    id = 1105;
                    break;

                case "comment_on_note":
                    TimelineRB.UserObj userOfComment = (TimelineRB.UserObj) timelineRB.source.getObject();
                    TimelineRB.CommentObj commentObjOfSelf = (TimelineRB.CommentObj) timelineRB.target.getObject();
                    title = context.getString(R.string.notify_comment);
                    keepTitleOnError = true;
                    // A positive parent_id marks a reply inside an existing thread and selects the
                    // mention wording; 0 or below selects the new-comment wording.
                    if (commentObjOfSelf.parent_id > 0) {
                        ticker = userOfComment.nickname + "在文章 " + Html.fromHtml(commentObjOfSelf.compiled_content).toString() + " 的评论中提到了你";
                    } else {
                        ticker = userOfComment.nickname + "在文章 " + Html.fromHtml(commentObjOfSelf.compiled_content).toString() + " 中写了一条新评论";
                    }
                    type = NotificationTypes.TYPES.COMMENT;
                    icon = com.sybevik.jianshu.R.drawable.image_talk;
                    id = 1101;
                    break;

                case "mention_somebody":
                    LogUtil.logDebugFor(NotificationHelper.class, "收到一条评论");
                    TimelineRB.UserObj metioner = (TimelineRB.UserObj) timelineRB.source.getObject();
                    TimelineRB.CommentObj userMessage = (TimelineRB.CommentObj) timelineRB.target.getObject();
                    title = context.getString(R.string.notify_comment);
                    keepTitleOnError = true;
                    // The same comment title string is used as for new comments, but the ticker
                    // always uses the mention wording.
                    ticker = metioner.nickname + "在文章 " + Html.fromHtml(userMessage.compiled_content).toString() + " 的评论中提到了你";
                    type = NotificationTypes.TYPES.COMMENT;
                    icon = com.sybevik.jianshu.R.drawable.image_talk;
                    id = 1101;
                    break;

                case "promotion-received_by_user":
                    // The ticker is fixed text; only the source type is checked, and any other
                    // type leaves the defaults in place.
                    if (timelineRB.source.type == TimelineRB.TYPE.Promotion) {
                        id = 1105;
                        title = "优惠券";
                        icon = com.sybevik.jianshu.R.drawable.image_reward;
                        type = NotificationTypes.TYPES.OTHER;
                        ticker = "恭喜！您获得了简书优惠券一张，已存入您的钱包，购买付费内容时可用。";
                    }
                    break;

                default:
                    // String.valueOf also handles a null timelineRB, logging "null". The return
                    // means unknown categories post nothing, unlike parse errors.
                    String info = String.valueOf(timelineRB);
                    LogUtil.logVerboseFor(NotificationHelper.class, "没匹配到通知类型 : " + info);
                    return;

            }

        } catch (Throwable throwable) {
            // Clears the title only when the failing case had not set keepTitleOnError; the ticker
            // keeps whatever was assigned before the throw, which is empty if the failure came
            // first.
            if (!keepTitleOnError) {
                title = "";
            }
            throwable.printStackTrace();
            SafeToast.showShort(context, "数据解析出错！");
        }

        // Building continues after the catch on purpose, so a parse error still posts a
        // notification with whatever fields were filled.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder;
        // Channels exist only from API 26, where a builder without a channel id would not show;
        // older versions use the channel-less constructor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Timeline categories never equal the three channel keys createChannel checks, so they
            // all land in the interaction channel.
            String channel = createChannel(context, category);
            builder = new NotificationCompat.Builder(context, channel);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        // The ticker doubles as the content text, so the body shows the same sentence the ticker
        // announced.
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        builder.setContentText(ticker);
        builder.setWhen(System.currentTimeMillis());
        // Priority only takes effect below API 26; from 26 the channel importance set in
        // createChannel decides instead.
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setAutoCancel(true);
        // Must run on every post: it also refreshes the shared throttle timestamp that the other
        // show methods read.
        applyNotificationDefaults(context, builder);

        // 创建一个跳转到activity的intent
        Intent intent;
        // The H5 branch passes a URL to a web page and ignores the parsed type; the other branch
        // passes the type, which stays null if no case set it.
        if (useH5) {
            intent = new Intent("com.obrovan.haruki.action.H5");
            intent.putExtra("KEY_URL", ApiUrls.othersNotifications);
        } else {
            intent = new Intent("com.obrovan.haruki.action.NOTIFY");
            intent.putExtra("KEY_TYPE", type);
        }

        // Both tracking hooks get the same context, request code, intent and flags as getActivity.
        PushAutoTrackHelper.hookIntentGetActivity(
                context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // The notification id also serves as the request code. FLAG_UPDATE_CURRENT reuses a
        // matching PendingIntent and replaces its extras, so the newest event with the same id and
        // action decides where a tap goes.
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetActivity(contentIntent, context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        // The logo bitmap is decoded from resources again on every call.
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                com.sybevik.jianshu.R.drawable.app_logo_with_white_corner));
        // A posted notification needs a valid small icon, so the 0 left by unmatched guards or
        // early failures is swapped for the generic icon.
        builder.setSmallIcon(icon != 0 ? icon : com.sybevik.jianshu.R.drawable.image_other);
        Notification notification = builder.build();
        LogUtil.logWarnFor(NotificationHelper.class, "timeline notifyId = " + id);
        // Posting under an id already on screen replaces that notification instead of adding
        // another.
        notificationManagerCompat.notify(id, notification);


    }

    /**
     * 简单做个防重
     */
    private static boolean shouldThrottle(Context context) {
        // -1 is the stored default meaning "never shown"; the first call records the current time
        // and is not throttled.
        if (getLastShowTime(context) == -1) {
            saveLastShowTime(context, System.currentTimeMillis());
        } else {
            //5秒内的消息提醒不显示
            long nextShowTime = getLastShowTime(context) + 5 * 1000;
            long currentTime = System.currentTimeMillis();
            if (currentTime > nextShowTime) {
                saveLastShowTime(context, currentTime);
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Callers check the SDK version first, because NotificationChannel exists only from API 26.
     */
    @TargetApi(26)
    static String createChannel(Context context, String category) {
        String desc;
        String id;
        if ("notification_channel_follow_collection".equals(category)
                || "notification_channel_follow_user_or_notebook".equals(category)) {
            desc = context.getString(R.string.article_update_push);
            id = "article_push";
        } else if ("notification_channel_pick_note".equals(category)) {
            desc = context.getString(R.string.jianshu_pick_note);
            id = "pick_note";
        } else {
            desc = context.getString(R.string.interactive_message);
            id = "interaction";
        }
        // Creating a channel whose id already exists does not change its importance, so this runs
        // safely on every post; later changes are up to the user's system settings.
        NotificationChannel mChannel = new NotificationChannel(id, desc, NotificationManager.IMPORTANCE_MAX);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, and then the channel is not created but its id is
        // still returned.
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }
        return id;
    }

    /**
     * Posts a submission notice from a pushed model rather than a timeline object. It uses the
     * same id as the timeline submission case, so the two replace each other on screen.
     */
    public static void showSubmissionNotification(Context context, CollectionSubmitNotificationModel data) {
        LogUtil.logDebugFor(NotificationHelper.class, "专题投稿");
        String ticker = " 你的专题 " + data.collection_title + " 收到一篇投稿《" + data.note_title + "》";
        String title = context.getString(R.string.notify_submission);
        int icon = com.sybevik.jianshu.R.drawable.image_ask;
        int id = 1104;

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = createChannel(context, "notification_channel_submit_collection");
            builder = new NotificationCompat.Builder(context, channel);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        builder.setContentText(ticker);
        // created_at is in seconds and setWhen takes milliseconds, so 1700000000 becomes
        // 1700000000000.
        builder.setWhen(data.created_at * 1000L);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setAutoCancel(true);
        applyNotificationDefaults(context, builder);

        // The SUBMISSION action differs from the timeline actions, so this PendingIntent does not
        // collide with the timeline one even though both use request code 1104.
        Intent intent = new Intent("com.obrovan.haruki.action.SUBMISSION");
        intent.putExtra("KEY_ID", data.collection_id);
        intent.putExtra("KEY_TITLE", data.collection_title);
        // Each notice reports a single new submission for the collection.
        intent.putExtra("KEY_COUNT", 1);
        PushAutoTrackHelper.hookIntentGetActivity(context,
                id,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetActivity(contentIntent, context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.sybevik.jianshu.R.drawable.app_logo_with_white_corner));
        builder.setSmallIcon(icon);
        Notification notification = builder.build();
        LogUtil.logWarnFor(NotificationHelper.class, "timeline notifyId = " + id);
        notificationManagerCompat.notify(id, notification);
    }

    /**
     * Shows one chat alert at a time: the fixed id 1106 makes a newer message replace the older
     * one. The sender's nickname is read from chat.user, so chat and its user must be present.
     */
    public static void showChatNotification(Context context, Chat chat) {
        String info = String.valueOf(chat);
        LogUtil.logFor(NotificationHelper.class, "showChatNotification : " + info);
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = createChannel(context, "notification_channel_chat");
            builder = new NotificationCompat.Builder(context, channel);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setTicker("收到一条来自: " + chat.user.getNickname() + " 的简信");
        builder.setContentTitle(context.getString(R.string.notify_message));
        builder.setContentText("收到一条来自: " + chat.user.getNickname() + " 的简信");
        builder.setWhen(System.currentTimeMillis());
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setAutoCancel(true);

        applyNotificationDefaults(context, builder);

        Intent intent = new Intent("com.obrovan.haruki.action.CHAT");
        // The sender object travels as the extra, so the chat screen opens on the conversation
        // with this user.
        intent.putExtra("KEY_DATA", chat.user);
        PushAutoTrackHelper.hookIntentGetActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Request code 0 with the CHAT action and FLAG_UPDATE_CURRENT means each new chat replaces
        // the extras of the pending intent, so a tap always opens the newest sender.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetActivity(contentIntent, context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.sybevik.jianshu.R.drawable.app_logo_with_white_corner));
        builder.setSmallIcon(com.sybevik.jianshu.R.drawable.image_message);
        Notification notification = builder.build();
        notificationManagerCompat.notify(1106, notification);
    }

    /**
     * Shows a picked note with the caller's bitmap as large icon. The note title is both ticker
     * and title, and the description appears in expanded big-text form.
     */
    public static void showPickNoteNotification(Context context, Bitmap largeIcon, Note note) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = createChannel(context, "notification_channel_pick_note");
            builder = new NotificationCompat.Builder(context, channel);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setTicker(note.title);
        builder.setContentTitle(note.title);
        builder.setContentText(note.desc);
        builder.setWhen(System.currentTimeMillis());
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(note.desc);
        builder.setStyle(style);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setAutoCancel(true);

        applyNotificationDefaults(context, builder);

        Intent intent = new Intent("com.obrovan.haruki.action.ARTICLE");
        // The numeric id is stored as a String extra; "" + note.id does that conversion.
        intent.putExtra("article_id", "" + note.id);
        // Marks the source of the article open as the picked-note push, unlike
        // showArticleNotification, which sends no source.
        intent.putExtra("KEY_TRACE_EVENT_SOURCE", "精选推送");
        PushAutoTrackHelper.hookIntentGetActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setLargeIcon(largeIcon);
        builder.setSmallIcon(DeviceUiUtils.getNotificationIcon());
        Notification notification = builder.build();
        LogUtil.logWarnFor(NotificationHelper.class, "default = " + notification.defaults);
        // Uses id 1100, the same as showArticleNotification, so a picked note and an article
        // update replace each other on screen.
        notificationManagerCompat.notify(1100, notification);
    }

    /**
     * Announces unread updates in a followed source, using the app name as title and a formatted
     * sentence as body.
     */
    public static void showCollectionNotification(Context context, PushingListEntity.PushingEntity entity) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = createChannel(context, "notification_channel_follow_collection");
            builder = new NotificationCompat.Builder(context, channel);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        // Formats the resource string with the entity name and unread count, both passed as
        // strings, e.g. "Travel" and 5 become "Travel" and "5".
        String desc = String.format(context.getString(R.string.subscribe_collection_notification_desc), entity.name, String.valueOf(entity.unread_count));
        LogUtil.logInfo("get Pay", "desc " + desc);
        builder.setTicker(desc);
        builder.setContentTitle(context.getString(com.sybevik.jianshu.R.string.app_name));
        builder.setContentText(desc);
        builder.setWhen(System.currentTimeMillis());
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(desc);
        builder.setStyle(style);
        builder.setPriority(Notification.PRIORITY_MAX);
        builder.setAutoCancel(true);

        // This runs and may refresh the throttle timestamp even when the source type below is not
        // a collection and nothing gets posted.
        applyNotificationDefaults(context, builder);

        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), com.sybevik.jianshu.R.drawable.app_logo_with_white_corner));
        builder.setSmallIcon(DeviceUiUtils.getNotificationIcon());
        // Only entities whose source_type is exactly "Collection" are posted, under id 1108; other
        // types are built and then dropped.
        if ("Collection".equals(entity.source_type)) {
            //如果关注的是专题，跳转到专题
            Intent intent = new Intent("com.obrovan.haruki.action.COLLECTION");
            intent.putExtra("KEY_ID", "" + entity.source_id);
            PushAutoTrackHelper.hookIntentGetActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
            builder.setSmallIcon(DeviceUiUtils.getNotificationIcon());
            Notification notification = builder.build();
            notificationManagerCompat.notify(1108, notification);
        }

    }

    /**
     * Posts a followed-article update whose text, desc, is fully prepared by the caller and used
     * as ticker, body and big text.
     */
    public static void showArticleNotification(Context context, Bitmap largeIcon, Note note, String desc) {
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channel = createChannel(context, "notification_channel_follow_user_or_notebook");
            builder = new NotificationCompat.Builder(context, channel);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setTicker(desc);
        builder.setContentTitle(context.getString(com.sybevik.jianshu.R.string.app_name));
        builder.setContentText(desc);
        builder.setWhen(System.currentTimeMillis());
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(desc);
        builder.setStyle(style);
        builder.setAutoCancel(true);
        builder.setPriority(Notification.PRIORITY_MAX);

        applyNotificationDefaults(context, builder);

        Intent intent = new Intent("com.obrovan.haruki.action.ARTICLE");
        intent.putExtra("article_id", "" + note.id);
        PushAutoTrackHelper.hookIntentGetActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Request code 0 with the ARTICLE action matches the picked-note PendingIntent, so with
        // FLAG_UPDATE_CURRENT the later of the two sets the extras a tap delivers.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        builder.setLargeIcon(largeIcon);
        builder.setSmallIcon(com.sybevik.jianshu.R.drawable.logo_notification);
        Notification notification = builder.build();

        notificationManagerCompat.notify(1100, notification);
    }

    /**
     * Decides sound, vibration and lights for a builder. Quiet hours silence everything, the shake
     * and voice settings each turn off their own part, and the throttle silences a quick repeat.
     * From API 26 the system takes sound and vibration from the channel, so these flags only
     * matter on older versions.
     */
    public static void applyNotificationDefaults(Context context, NotificationCompat.Builder builder) {
        boolean vibrate = false;
        boolean sound = false;

        // Quiet hours come first. Shake and voice can only switch a part off, never back on, so
        // quiet hours always win.
        if (SettingsUtil.isInForbidTime(context)) {
            LogUtil.logFor(NotificationHelper.class, "------- in no bother mode ------");
            vibrate = false;
            sound = false;
        } else {
            vibrate = true;
            sound = true;
        }

        if (!SettingsUtil.isRemindByShake(context)) {
            LogUtil.logFor(NotificationHelper.class, "------ no vibrate -----");
            vibrate = false;
        }
        if (!SettingsUtil.isRemindByVoice(context)) {
            LogUtil.logFor(NotificationHelper.class, "------ no sound ------- ");
            sound = false;
        }

        // Called even when both parts are already off, so every notification refreshes the stored
        // show time when its window has passed.
        if (shouldThrottle(context)) {
            sound = false;
            vibrate = false;
        }

        // Each audible or vibrating case also adds default lights. When both are off, setDefaults
        // is not called and the builder keeps whatever defaults it already had.
        if (vibrate && !sound) {
            builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        } else if (!vibrate && sound) {
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
        } else if (vibrate && sound) {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
    }

    /**
     * Writes to the default SharedPreferences of the application Context, so every caller shares
     * one value whatever Context it passes. apply() updates memory at once and writes to disk in
     * the background, so an immediate read sees the new time.
     */
    private static void saveLastShowTime(Context context, long getuiLastShowTime) {
        PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext())
                .edit()
                .putLong("last_getui_message_show_time", getuiLastShowTime)
                .apply();
    }

    /**
     * Returns -1 until a time has been saved, and shouldThrottle reads that as "never shown".
     */
    private static long getLastShowTime(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context.getApplicationContext())
                .getLong("last_getui_message_show_time", -1);
    }

}
