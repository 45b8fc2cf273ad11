/*
 * Follows one opened admin push and reports what the user then does with its note as engagement
 * events. A qualifying click stores the push and its source in static fields and reports ad_click;
 * each later report call checks its item against that stored state before sending, and clear()
 * ends the session. Every event goes through sendPushEvent, which tags it with the push id and the
 * note's target id and passes it to QianEventReporter.reportEngagement.
 */
package com.obrovan.wireless.tracker;

import android.text.TextUtils;

import com.sybevik.jianshu.core.http.models.flow.TrackingData;
import com.sybevik.jianshu.core.http.models.notification.PushMessageModel;

import jianshu.foundation.util.ParseUtil2;

import java.util.HashMap;
import java.util.Map;

public class HandpickPushTracker {
    /**
     * Shared by all report methods; set only by onHandpickPushClick, reset by clear(), and not
     * guarded by any lock.
     */
    private static PushMessageModel handpickPush;
    private static String pushSource;

    public static void onHandpickPushClick(PushMessageModel handpickPush, String pushSource) {
        // Only handpick pushes whose id contains the admin marker are kept; any other push returns
        // early and leaves an earlier stored push in place, so actions on that push still match.
        if (handpickPush == null || !handpickPush.isHandpick()) {
            return;
        }
        if (TextUtils.isEmpty(handpickPush.getPush_id())) {
            return;
        }
        if (!handpickPush.getPush_id().contains("carson_admin_push")) {
            return;
        }
        // The class name qualifies these assignments because the parameters share the fields'
        // names.
        HandpickPushTracker.handpickPush = handpickPush;
        HandpickPushTracker.pushSource = pushSource;
        TrackingData data = new TrackingData();
        sendPushEvent("ad_click", data);
    }

    public static void reportFollow(long itemId, String pushSource, long userId) {
        if (!matchesPush(itemId, pushSource)) {
            return;
        }
        TrackingData data = new TrackingData();
        data.setPropsUserId(userId);
        sendPushEvent("FOLLOW", data);
    }

    public static void reportLike(long itemId, String pushSource) {
        if (!matchesPush(itemId, pushSource)) {
            return;
        }
        TrackingData data = new TrackingData();
        sendPushEvent("LIKE", data);
    }

    public static void reportDislike(long itemId, String pushSource) {
        if (!matchesPush(itemId, pushSource)) {
            return;
        }
        TrackingData data = new TrackingData();
        sendPushEvent("DISLIKE", data);
    }

    public static void reportRead(long itemId, String pushSource, long read_time, boolean is_read_all) {
        if (!matchesPush(itemId, pushSource)) {
            return;
        }
        TrackingData data = new TrackingData();
        data.setRead_time(read_time);
        data.setRead_all(is_read_all);
        sendPushEvent("READ", data);
    }

    public static void reportShare(long itemId, String pushSource, String shareChannel) {
        if (!matchesPush(itemId, pushSource)) {
            return;
        }
        TrackingData data = new TrackingData();
        data.setShareChannel(shareChannel);
        sendPushEvent("SHARE", data);
    }

    public static void reportComment(long itemId, String pushSource, long commentId) {
        if (!matchesPush(itemId, pushSource)) {
            return;
        }
        TrackingData data = new TrackingData();
        data.setCommentId(commentId);
        sendPushEvent("COMMENT", data);
    }

    public static void clear() {
        HandpickPushTracker.handpickPush = null;
        HandpickPushTracker.pushSource = null;
    }

    private static boolean matchesPush(long itemId, String pushSource) {
        // The stored source must be non-empty, and either the item id in ParseUtil2's text form
        // equals it or the caller's source equals it; a null pushSource argument can still match
        // through the id.
        return handpickPush != null
                && !TextUtils.isEmpty(HandpickPushTracker.pushSource)
                && (HandpickPushTracker.pushSource.equals(ParseUtil2.longToString(itemId))
                || HandpickPushTracker.pushSource.equals(pushSource));
    }

    private static void sendPushEvent(String action, TrackingData trackingData) {
        // Without note data there is no item_id to send, so the event is dropped even though
        // matching passed.
        if (handpickPush == null || handpickPush.getHandpickNoteData() == null) {
            return;
        }
        // The caller's object is filled in place, not copied.
        TrackingData data = trackingData;
        data.setPlacement("admin_push");
        data.setAction(action);
        data.setBatch_id(handpickPush.getPush_id());

        Map<String, Object> props = new HashMap<>();
        props.put("push_id", handpickPush.getPush_id());
        props.put("item_type", "Note");
        props.put("item_id", ParseUtil2.longToString(handpickPush.getHandpickNoteData().getTarget_id()));

        data.setProps(props);
        QianEventReporter.reportEngagement(data);
    }

}
