/*
 * Annotation type used as a holder for string constants that name where a group's post list comes
 * from. Its retention is SOURCE, so the compiler discards it and it is never visible at runtime;
 * only the constant values reach compiled code.
 */
package com.sybevik.jianshu.core.http.models.group;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface GroupPlacement {
    /**
     * 长文圈子专用
     */
    String GROUP_PAGE = "group:page";
    /**
     * Most values have a scope before the colon and a sort key after it, for example group:latest
     * versus group:hot; the user and liked-post values have no colon.
     */
    String GROUP_LATEST = "group:latest";
    String GROUP_HOT = "group:hot";
    String GROUP_GOOD = "group:good";
    String GROUP_FOLLOW_LATEST = "group_follow:latest";
    String GROUP_FOLLOW_HOT = "group_follow:hot";
    String GROUP_FOLLOW_GOOD = "group_follow:good";

    /**
     * 汤圆圈子专用
     */
    String GROUP_SQUARE = "group_square:page";
    String GROUP_TOPIC_HOT = "group_topic:hot";
    String GROUP_TOPIC_LATEST = "group_topic:latest";
    String GROUP_SQUARE_MY_FOLLOWED = "group_square:follow";

    /**
     * 长文/汤圆圈子通用
     */
    String USER_POSTS = "user_posts";
    String MY_POSTS = "my_posts";
    String USER_LIKED_POSTS = "user_liked_posts";
    String POSTS_I_LIKED = "posts_i_liked";
}
