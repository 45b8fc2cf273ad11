/*
 * Response with a total updates count and a list of users holding only avatars.
 */
package com.sybevik.jianshu.api.entity;

import java.util.List;

public class UpdateUserResponse extends BaseResponData {

    public int total_updates_count;

    public List<UsersBean> users;

    public static class UsersBean {

        public String avatar;
    }
}
