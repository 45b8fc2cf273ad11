/*
 * Response model wrapping one subscription row with the count and list of friends tied to it.
 */
package com.sybevik.jianshu.ui.subscribe.addsubscribe.entities;

import com.sybevik.jianshu.core.http.models.BaseResponData;
import com.sybevik.jianshu.core.http.models.UserRB;

import java.util.List;

public class DefaultSeniorEntity extends BaseResponData {

    public DefaultEntity subscription;
    public int    friends_count;
    public List<UserRB> friends;
}
