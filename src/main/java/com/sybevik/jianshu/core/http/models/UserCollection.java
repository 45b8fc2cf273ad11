/*
 * Response bean for a user's collection: title, image, slug, subscriber and note counts,
 * subscription state, and the owner's nickname.
 */
package com.sybevik.jianshu.core.http.models;

public class UserCollection extends ResponseBean {

    public String title;
    public String image;
    public int subscribers_count;
    public String slug;
    public boolean is_subscribed;
    public int notes_count;
    public OwnerBean owner;

    public static class OwnerBean {
        public String nickname;
    }
}
