/*
 * Response bean with a total update count and a list of users, each carrying only an avatar.
 */
package com.sybevik.jianshu.core.http.models;

import java.util.List;

public class UpdateUserResponse extends ResponseBean {

    public int total_updates_count;

    public List<UsersBean> users;

    public static class UsersBean {
        public String avatar;
    }

}
