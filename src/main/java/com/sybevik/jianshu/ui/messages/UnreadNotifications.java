package com.sybevik.jianshu.ui.messages;

/**
 * The count of unread activities of followed users, which the follow feed shows as a badge and
 * clears once the feed has been seen.
 */
public class UnreadNotifications {

    private static final UnreadNotifications INSTANCE = new UnreadNotifications();

    private int userActivitiesCount;

    public static UnreadNotifications getInstance() {
        return INSTANCE;
    }

    public int getUserActivitiesCount() {
        return userActivitiesCount;
    }

    public void setUserActivitiesCount(int count) {
        userActivitiesCount = count;
    }

    public void clearUserActivities() {
        userActivitiesCount = 0;
    }
}
