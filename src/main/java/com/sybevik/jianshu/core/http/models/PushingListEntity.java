/*
 * Lists push subscriptions with two account-wide push flags and a total unread count. Each
 * PushingEntity describes one source, and its myItemType tells which kind of list item it stands
 * for.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.ArrayList;
import java.util.List;

public class PushingListEntity {

    public boolean default_subscription_push;

    public boolean enable_subscription_push;

    public int total_unread_count;

    /**
     * Starts as an empty ArrayList, so a fresh instance can be iterated without a null check.
     */
    public List<PushingEntity> subscriptions = new ArrayList<>();

    public static class PushingEntity {

        /**
         * Item kinds numbered 1 to 5 for myItemType. Only TYPE_NORMAL_ITEM is used as a default in
         * this class.
         */
        public static final int TYPE_FRIENDS_NEWS = 1;

        public static final int TYPE_VIEW_ALL = 2;

        public static final int TYPE_NORMAL_ITEM = 3;

        public static final int TYPE_EMPTY_CONTENT = 4;

        public static final int TYPE_DIVIDER = 5;

        public long id;

        public String source_identity;

        public String source_type;

        public String name;

        public long last_updated_at;

        public String latest_note_title;

        public String image;

        public int unread_count;

        public boolean has_update;

        public boolean is_book;

        public boolean paid;

        public boolean enable_push;

        /**
         * A long, kept separately from id and from the string source_identity.
         */
        public long source_id;

        /**
         * Defaults to TYPE_NORMAL_ITEM, so an entry nobody retypes counts as a normal item.
         */
        public int myItemType = TYPE_NORMAL_ITEM;

    }

}
