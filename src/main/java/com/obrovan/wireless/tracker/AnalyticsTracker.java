package com.obrovan.wireless.tracker;

import android.content.Context;

/**
 * Events of the newcomers' recommendation screens, handed on to EventTracker.
 */
public class AnalyticsTracker {

    public static void trackEvent(Context context, String name) {
        EventTracker.trackEvent(context, name);
    }

    public static void trackFollowUsers(Context context, String origin, boolean follow) {
        EventTracker.trackFollowUser(context, origin, follow);
    }

    public static void trackNewUserFollowRecommendUsers(Context context, int count) {
        EventTracker.trackEventWithParam(context, "newbie_follow_recommended_users", String.valueOf(count));
    }

    public static void trackOldUserFollowRecommendUsers(Context context, int count) {
        EventTracker.trackEventWithParam(context, "regular_user_follow_recommended_users", String.valueOf(count));
    }

    public static void trackNewbieSelectCollections(Context context, int count) {
        EventTracker.trackEventWithParam(context, "newbie_select_collections", String.valueOf(count));
    }

    public static void trackSubscribeRecommendCollections(Context context, int count) {
        EventTracker.trackEventWithParam(context, "newbie_subscribe_collections", String.valueOf(count));
    }
}
