/*
 * Sorts notification type strings into a small set of push categories. It also stores the combine
 * name of the last push shown as a notification, in settings.
 */
package com.sybevik.jianshu.ui.push.util;

import com.sybevik.jianshu.core.http.models.notification.NotificationTypes;

import jianshu.foundation.util.SettingsPrefs;

public class PushSettingUtil {

    /**
     * toPushType never returns fountain; that constant is never produced by the mapping.
     */
    public enum PUSH_TYPES {
        editors_pick_daily,
        comments,
        requests,
        likes,
        follows,
        others,
        chat_messages,
        money,
        fountain
    }

    /**
     * Checks run in a fixed order and the first match wins, so a string found in both typeLike and
     * typeComment maps to likes. An unmatched string returns null, and a null argument throws
     * NullPointerException at the first equals call.
     */
    public static PUSH_TYPES toPushType(String typeStr) {
        PUSH_TYPES r = null;
        if (typeStr.equals("editors-pick-daily")) {
            r = PUSH_TYPES.editors_pick_daily;
        } else if (NotificationTypes.typeLike.contains(typeStr)) {
            r = PUSH_TYPES.likes;
        } else if (NotificationTypes.typeRequest.contains(typeStr)) {
            r = PUSH_TYPES.requests;
        } else if (NotificationTypes.typeComment.contains(typeStr)) {
            r = PUSH_TYPES.comments;
        } else if (NotificationTypes.typeOther.contains(typeStr)) {
            r = PUSH_TYPES.others;
        } else if (NotificationTypes.typeFollow.contains(typeStr)) {
            r = PUSH_TYPES.follows;
        } else if (NotificationTypes.typeMessage.contains(typeStr)) {
            r = PUSH_TYPES.chat_messages;
        } else if (NotificationTypes.typeMoney.contains(typeStr)) {
            r = PUSH_TYPES.money;
        }

        return r;
    }

    /**
     * Keeps the type of the last push shown as a notification.
     */
    public static void recordNotifyCombineName(String combineName) {
        // Each call overwrites the value saved by the previous one.
        SettingsPrefs.setString("last_notify_combine_name", combineName);
    }
}
