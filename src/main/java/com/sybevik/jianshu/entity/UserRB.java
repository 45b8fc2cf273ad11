/*
 * Full user entity that extends CommonUser with contact fields, many counts, push settings, linked
 * third-party accounts and public SNS entries.
 */
package com.sybevik.jianshu.entity;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class UserRB extends CommonUser {


	private static final long serialVersionUID = 1L;
    public String email;
    public String mobile_number;
    public String mobile_token;
    public String homepage;
    public int following_count; // 关注数
    public int followers_count; // 粉丝数
    public int notes_count;
    public int bookmarks_count;
    public int subscribing_collections_count;
    public int owned_collections_count;
    public int editable_collections_count;
    public int subscribing_notebooks_count;
    public int notebooks_count;
    public int public_notes_count;
    public int private_notes_count;
    public int liked_notes_count;
    public boolean is_followed_by_user;//当前用户是否被该用户关注
    public boolean is_newly_registered;
    public boolean is_nickname_slug;
    public boolean enable_subscription_push;//新文发布推送开关
    public boolean default_subscription_push;//新文发布推送状态

    public List<Accesses> accesses;
    public List<Snses> public_snses;


    /**
     * Both arrays have five entries and match at every index except 3, where this one has
     * google_oauth2 and snsNames has google_plus.
     */
    public static String[] providers = new String[] { "weibo", "qq_connect", "douban", "google_oauth2", "wechat" };
    public static String[] snsNames = new String[] { "weibo", "qq_connect", "douban", "google_plus", "wechat" };

    /**
     * A non-static inner class, so each instance references its enclosing UserRB.
     */
    public class Snses implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
        public String name;
        public String nickname;
        public String homepage;
        public boolean is_public;//是否公开
    }

    /**
     * Linked third-party account record with its own nested list of Snses entries.
     */
    public class Accesses implements Serializable {
		private static final long serialVersionUID = 1L;
		public int id;
        public String username;
        public String uid;
        public String email;
        public String name;
        public String provider;
        public List<Snses> snses;
    }

}
