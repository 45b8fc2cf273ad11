/*
 * User summary with profile fields plus total wordage and total likes received.
 */
package com.sybevik.jianshu.api.entity;

public class MostInteractedUser {

    public String slug;
    public String nickname;
    public long id;
    public String avatar;
    public long total_wordage; // 总字数
    public long total_likes_received; // 总喜欢数

}
