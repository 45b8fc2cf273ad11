/*
 * Holds a like flag and a count, as parsed from a like response.
 */
package com.sybevik.jianshu.entity;

public class LikeResponse {

    public boolean is_like;
    public int count;

}
