/*
 * Response model for one collection: owner, display text, counts and a subscribed flag that
 * DefaultFragment updates on follow events.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.entities;

import com.sybevik.jianshu.core.http.models.BaseResponData;
import com.sybevik.jianshu.core.http.models.UserRB;

public class CollectionSource extends BaseResponData {
    public UserRB   owner;
    public String image;
    public String title;
    public String slug;
    public String description;
    public int    notes_count;
    public int    subscribers_count;
    public boolean  is_subscribed;
}
