/*
 * Recommended book entry; views_count and public_wordage are held as strings, not numbers, and
 * user holds the BookAuthor.
 */
package com.sybevik.jianshu.core.http.models;

public class BookRecommend extends ResponseBean {

    public String name;
    public String intro;
    public String image;
    public long notebook_id;
    public String views_count;
    public String public_wordage;
    public boolean paid;
    public BookAuthor user;

}
