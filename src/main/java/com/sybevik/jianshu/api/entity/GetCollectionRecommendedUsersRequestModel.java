/*
 * Paging request for recommended users; only_unfollowed starts true unless changed.
 */
package com.sybevik.jianshu.api.entity;

public class GetCollectionRecommendedUsersRequestModel extends RequestBean {
    public boolean only_unfollowed = true;
    public int page;
    public int count;
}
