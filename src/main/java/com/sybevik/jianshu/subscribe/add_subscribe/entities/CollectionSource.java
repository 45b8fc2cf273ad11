/*
 * Response data for a collection shown as a subscription source: owner, title, description, image,
 * counts, and whether it is subscribed.
 */
package com.sybevik.jianshu.subscribe.add_subscribe.entities;

import com.sybevik.jianshu.entity.BaseResponData;
import com.sybevik.jianshu.entity.UserRB;

public class CollectionSource extends BaseResponData {

    public int subscribers_count;
    public String slug;
    public UserRB owner;
    public int notes_count;
    public String description;
    public String title;
    public String image;
    public boolean is_subscribed;


}
