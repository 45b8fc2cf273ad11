/*
 * Turns a raw push payload string into a system notification or an in-app refresh event.
 * handlePushMessage first works out the message kind with getChannelType, then parses the payload
 * into the matching model and passes it to NotificationHelper. A Getui or Huawei pass-through
 * message goes to NotificationManager, and a message with no known kind is dropped. All kinds
 * except the daily pick and pass-through data are skipped when no user is logged in. For the
 * timeline, chat and submission kinds, a system notification is shown only when no Activity is
 * resumed; otherwise an EmptyEventD is posted so the open screen can refresh.
 */
package com.sybevik.jianshu.ui.push;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.sybevik.jianshu.common.glide.ImageLoader;
import com.sybevik.jianshu.common.util.DeviceUiUtils;
import com.sybevik.jianshu.common.util.JsonUtils;
import com.sybevik.jianshu.core.http.models.Chat;
import com.sybevik.jianshu.core.http.models.CollectionSubmitNotificationModel;
import com.sybevik.jianshu.core.http.models.CommonUser;
import com.sybevik.jianshu.core.http.models.Note;
import com.sybevik.jianshu.core.http.models.Notebook;
import com.sybevik.jianshu.core.http.models.NotificationRB;
import com.sybevik.jianshu.core.http.models.PushNote;
import com.sybevik.jianshu.core.http.models.PushingListEntity;
import com.sybevik.jianshu.core.http.models.TimelineRB;
import com.sybevik.jianshu.core.user.AppLifecycleTracker;
import com.sybevik.jianshu.core.utils.LoginChecker;
import com.sybevik.jianshu.ui.push.samples.PushPayloadSamples;
import com.sybevik.jianshu.ui.push.util.PushSettingUtil;
import com.google.gson.Gson;
import com.obrovan.haruki.R;
import com.obrovan.jshulib.rxbus.events.EmptyEventD;
import com.obrovan.wireless.tracker.EventTracker;

import java.util.Set;

import jianshu.foundation.bus.BusinessBus;
import jianshu.foundation.callback.ResultCallback;
import jianshu.foundation.debug.BuildTypeChecker;
import jianshu.foundation.event.EventBus;
import jianshu.foundation.util.ImageUrlUtil;
import jianshu.foundation.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageHandler {

    private final static String TAG = "b";

    /**
     * The switch works on the code from getChannelType: 1000 pass-through, 0 daily pick, 1
     * notifiable object, 2 collection updates, 3 subscribed note update, 4 submission, -1 unknown.
     * Nothing runs after the switch, so an early return inside a case has the same effect as a
     * break.
     */
    public static void handlePushMessage(final Context context, String payload) {

        // In debug builds the incoming payload is first passed through PushPayloadSamples, and the
        // rest of the method works on whatever that returns.
        if (BuildTypeChecker.isDebug()) {
            payload = PushPayloadSamples.resolvePushPayload(payload);
        }

        int type = getChannelType(payload);

        switch (type) {
            case 1000: {
                try {
                    // Any Throwable from the pass-through handler is caught, printed and posted to
                    // the business bus as an exception report, so a bad payload cannot crash the
                    // push receiver.
                    NotificationManager.Companion.getInstance().handleGetuiOrHuaweiPassThroughData(context, payload);
                } catch (Throwable e) {
                    e.printStackTrace();
                    BusinessBus.post(null, "mainApps/postException2Bugly", e);
                }
                break;
            }
            case 0: {
                final PushNote note = JsonUtils.fromJsonWithUrl(payload, null, PushNote.class);
                if (note == null) {
                    return;
                }

                // The note is held in a one-element array so the anonymous image callbacks below
                // can read it.
                final Note[] n = {(Note) note.getObject()};

                if (n[0] == null) {
                    return;
                }

                EventTracker.trackEventWithParam(context, "received_picked_note_push", n[0].title + " : " + n[0].id);
                // The app logo is decoded up front as the fallback icon for both the no-image path
                // and a failed or empty image load.
                final Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(), com.sybevik.jianshu.R.drawable.app_logo_with_white_corner);

                //noinspection ConstantConditions
                if (TextUtils.isEmpty(n[0].list_image)) {
                    // With no list image, the notification is shown at once with the logo.
                    NotificationHelper.showPickNoteNotification(context, defaultIcon, n[0]);
                } else {
                    //Glide 加载Push通知时，尽可能的缩放返回的图片
                    ImageLoader.loadBitmapWithSizeAndCallback(context, ImageUrlUtil.fittedImageUrl(n[0].list_image, 72, 72), com.sybevik.jianshu.R.drawable.app_logo_with_white_corner, com.sybevik.jianshu.R.drawable.app_logo_with_white_corner, new ResultCallback<Bitmap>() {
                        @Override
                        public void fail(Bitmap obj) {
                            Bitmap b = (obj == null) ? defaultIcon : obj;
                            NotificationHelper.showPickNoteNotification(context, b, n[0]);
                        }

                        @Override
                        public void success(Bitmap obj) {
                            Bitmap b = (obj == null) ? defaultIcon : obj;
                            NotificationHelper.showPickNoteNotification(context, b, n[0]);
                        }
                    });
                }

                // Any exception from this tracking call is swallowed, so it cannot stop the case
                // from finishing.
                try {
                    EventTracker.trackEventWithParam(context, "daily_push_received", n[0].id + "_" + n[0].title);
                } catch (Exception e) {
                    //Nothing
                }

                break;
            }
            case 1: {
                if (!LoginChecker.isLoggedIn()) {
                    //未登录,不显示任何推送
                    break;
                }
                final NotificationRB rb = JsonUtils.fromJsonWithUrl(payload, "notification", NotificationRB.class);
                if (rb == null) {
                    return;
                }

                // A missing notifiable type becomes an empty string and ends the case without
                // showing anything.
                String source = rb.notifiable.type == null ? "" : rb.notifiable.type.name();
                if (TextUtils.isEmpty(source)) {
                    break;
                }

                // Feed and data notifications both carry a TimelineRB; chat carries a Chat. Any
                // other type shows nothing.
                if (source.equalsIgnoreCase(NotificationRB.TYPE.feed.name()) || source.equalsIgnoreCase(NotificationRB.TYPE.data.name())) {
                    TimelineRB t1 = (TimelineRB) rb.notifiable.getObject();
                    if (!AppLifecycleTracker.getInstance().isAnyActivityResumed()) {
                        LogUtil.logInfo(TAG, " no foreground activity ");
                        // The combine name is recorded before the notification is shown. The last
                        // argument is true only when n_cat is 0.
                        String combineName = t1.getNotifyCombineName();
                        PushSettingUtil.recordNotifyCombineName(combineName);
                        NotificationHelper.showTimelineNotification(context, combineName, t1, rb.n_cat == 0);
                    } else {
                        EventBus.getInstance().post(new EmptyEventD());
                    }
                } else if (source.equalsIgnoreCase(NotificationRB.TYPE.chat.name())) {
                    // Chat messages follow the same foreground rule as the timeline branch.
                    Chat c2 = (Chat) rb.notifiable.getObject();
                    if (!AppLifecycleTracker.getInstance().isAnyActivityResumed()) {
                        if (LogUtil.isEnabled()) {
                            LogUtil.logInfo("Getui", "whitelist containers is true");
                        }
                        NotificationHelper.showChatNotification(context, c2);
                    } else {
                        EventBus.getInstance().post(new EmptyEventD());
                    }
                }

                break;
            }
            case 2: {
                if (!LoginChecker.isLoggedIn()) {
                    //未登录,不显示任何推送
                    break;
                }
                try {
                    // The object field is parsed with Gson into one PushingEntity. A missing field
                    // or bad JSON only logs the stack trace and shows nothing.
                    JSONObject data = new JSONObject(payload);
                    JSONObject jsonObject = data.getJSONObject("object");
                    PushingListEntity.PushingEntity lists = new Gson().fromJson(jsonObject.toString(), PushingListEntity.PushingEntity.class);
                    NotificationHelper.showCollectionNotification(context, lists);
                } catch (Exception e) {
                    LogUtil.logInfo(TAG, DeviceUiUtils.getStackTraceString(e));
                }
                break;
            }
            case 3: {
                if (!LoginChecker.isLoggedIn()) {
                    //未登录,不显示任何推送
                    break;
                }
                // Unlike case 0, this parse does not pass a root key to JsonUtils.
                final PushNote note = JsonUtils.fromJsonOrNull(payload, PushNote.class);
                if (note == null) {
                    return;
                }
                final Note n = (Note) note.getObject();
                if (n == null) {
                    return;
                }
                Notebook noteBook = n.notebook;
                String notebookName = noteBook == null ? "" : noteBook.name;

                // The description depends on source: "user" fills in the notebook owner's nickname
                // and the note title, "notebook" fills in the notebook name and the title, and any
                // other or missing source leaves it empty. A missing notebook or user gives an
                // empty name.
                String noteUpdateDesc = "";
                if (note.source != null) {
                    if (note.source.equals("user")) {
                        String who = "";
                        if (n.notebook != null) {
                            CommonUser user = n.notebook.user;
                            who = user == null ? "" : user.getNickname();
                        }

                        noteUpdateDesc = String.format(context.getString(R.string.subscribe_user_notification_desc), who, n.title);
                    } else if (note.source.equals("notebook")) {
                        noteUpdateDesc = String.format(context.getString(R.string.subscribe_notebook_notification_desc), notebookName, n.title);
                    }
                }

                final Bitmap defaultIcon = BitmapFactory.decodeResource(context.getResources(), com.sybevik.jianshu.R.drawable.app_logo_with_white_corner);

                //noinspection ConstantConditions
                if (TextUtils.isEmpty(n.list_image)) {
                    NotificationHelper.showArticleNotification(context, defaultIcon, n, noteUpdateDesc);
                } else {
                    // Copied to a final local so the anonymous callback can read it.
                    final String description = noteUpdateDesc;
                    //用户订阅更新的大头图，大小与默认图标宽度一致
                    ImageLoader.loadBitmapWithSizeAndCallback(context, ImageUrlUtil.sizedImageUrl(n.list_image, defaultIcon.getWidth(), defaultIcon.getWidth()), com.sybevik.jianshu.R.drawable.app_logo_with_white_corner, com.sybevik.jianshu.R.drawable.app_logo_with_white_corner, new ResultCallback<Bitmap>() {
                        @Override
                        public void fail(Bitmap obj) {
                            Bitmap b = (obj == null) ? defaultIcon : obj;
                            NotificationHelper.showArticleNotification(context, b, n, description);
                        }

                        @Override
                        public void success(Bitmap obj) {
                            Bitmap b = (obj == null) ? defaultIcon : obj;
                            NotificationHelper.showArticleNotification(context, b, n, description);
                        }
                    });
                }

                break;
            }
            case 4: {
                if (!LoginChecker.isLoggedIn()) {
                    //未登录,不显示任何推送
                    break;
                }
                try {
                    JSONObject data = new JSONObject(payload);
                    // Only payloads whose type is collection_submission are handled here; any
                    // other type falls through to the break with nothing shown.
                    if (data.getString("type").equalsIgnoreCase("collection_submission")) {
                        String notificationObject = data.getString("object");
                        if (TextUtils.isEmpty(notificationObject)) {
                            return;
                        }
                        CollectionSubmitNotificationModel collectionSubmitNotificationModel =
                                JsonUtils.fromJsonWithUrl(notificationObject, null, CollectionSubmitNotificationModel.class);
                        // When the model fails to parse, or an Activity is resumed, an EmptyEventD
                        // is posted instead of a notification.
                        if (collectionSubmitNotificationModel != null && !AppLifecycleTracker.getInstance().isAnyActivityResumed()) {
                            NotificationHelper.showSubmissionNotification(context, collectionSubmitNotificationModel);
                        } else {
                            EventBus.getInstance().post(new EmptyEventD());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            case -1: {
                //什么也不做
                break;
            }
        }
    }

    /**
     * 通过传入的payload判断推送类型
     *
     * @param payload 推送原始信息
     * @return 推送类型
     */
    private static int getChannelType(String payload) {

        try {
            // Payloads that are not JSON, or have no integer carson, throw here and go on to the
            // next check.
            JSONObject jObect = new JSONObject(payload);
            int carson = jObect.getInt("carson");
            if (carson == 1) {
                return 1000;
            }
        } catch (JSONException e) {
            // 不是个推或华为透传数据
        }

        try {
            JSONObject jsonObject = new JSONObject(payload);
            // getString throws when the key is missing, so a payload with no channel skips
            // straight to the notifiable check.
            String channel = jsonObject.getString("channel");
            if (channel != null) {
                if (channel.equalsIgnoreCase("editors-pick-daily")) {
                    return 0;
                }

                if (channel.equalsIgnoreCase("subscription-group-updates")) {
                    return 2;
                }

                if (channel.equalsIgnoreCase("note_updated")) {
                    return 3;
                }

                if (channel.equalsIgnoreCase("submit_note")) {
                    return 4;
                }
            }
        } catch (JSONException e) {
            // 不是以上通道
        }

        try {

            // getJSONObject throws when notifiable is missing or is not an object, so only a real
            // JSON object returns 1.
            JSONObject notifiable = new JSONObject(payload).getJSONObject("notifiable");
            if (notifiable != null) {
                return 1;
            }

        } catch (JSONException e) {
            // 不是以上通道
        }

        return -1;
    }

    /**
     * Builds one key=value line per bundle entry and logs them only when logging is on. The
     * payload entry is a byte array, decoded with the platform default charset, or written as
     * "none payload" when absent. Other values are written with their string form.
     */
    public static void logBundle(Bundle bundle) {
        if (LogUtil.isEnabled()) {
            Set<String> ks = bundle.keySet();
            StringBuilder builder = new StringBuilder();
            for (String k : ks) {
                if ("payload".equals(k)) {
                    byte[] abc = bundle.getByteArray("payload");
                    String payload = abc == null ? "none payload" : new String(abc);
                    builder.append(k).append("=").append(payload).append("\n");
                } else {
                    builder.append(k).append("=").append(bundle.get(k)).append("\n");
                }
            }

            LogUtil.logInfo(TAG, builder.toString());
        }
    }
}
