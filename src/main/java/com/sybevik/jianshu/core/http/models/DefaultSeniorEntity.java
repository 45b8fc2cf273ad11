/*
 * Wraps a DefaultEntity subscription together with a friends count and friends list.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.List;

public class DefaultSeniorEntity extends ResponseBean {
    public DefaultEntity subscription;
    public int friends_count;
    public List<UserRB> friends;
}
