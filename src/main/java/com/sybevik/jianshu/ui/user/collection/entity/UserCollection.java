/*
 * Response data for one collection: the caller's subscription flag, subscriber and note counts,
 * image, title and slug, plus the owner's nickname in a nested bean.
 */
package com.sybevik.jianshu.ui.user.collection.entity;

import com.sybevik.jianshu.api.entity.BaseResponData;

public class UserCollection extends BaseResponData {

    public boolean is_subscribed;
    public String image;
    public String title;
    public String slug;
    public int subscribers_count;
    public int notes_count;
    public OwnerBean owner;

    public static class OwnerBean {

        public String nickname;
    }
}
