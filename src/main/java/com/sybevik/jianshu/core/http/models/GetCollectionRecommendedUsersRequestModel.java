/*
 * Paged request for a collection's recommended users, by default limited to ones not yet followed.
 */
package com.sybevik.jianshu.core.http.models;

public class GetCollectionRecommendedUsersRequestModel extends RequestBean {
    public boolean only_unfollowed = true;
    public int page;
    public int count;

}
