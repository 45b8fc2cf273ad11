/*
 * Response data wrapping one subscription entry together with a friends count and a list of users.
 */
package com.sybevik.jianshu.subscribe.add_subscribe.entities;

import com.sybevik.jianshu.entity.BaseResponData;
import com.sybevik.jianshu.entity.UserRB;

import java.util.List;

public class DefaultSeniorEntity extends BaseResponData {

    public DefaultEntity subscription;
    public int friends_count;
    public List<UserRB> friends;
}
