/*
 * Author summary for a book with nickname, avatar and slug.
 */
package com.sybevik.jianshu.core.http.models;

public class BookAuthor extends ResponseBean {
    public String nickname;
    public String avatar;
    public String slug;
}
