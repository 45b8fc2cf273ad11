/*
 * Selectable row summary with a name, an image, subscription and book flags and counters. selected
 * starts false.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class RowEntity implements Serializable{
    public boolean selected = false;

    public  long id;

    public  String name;

    public  String image;

    public  boolean is_subscribing;

    public  boolean is_book;

    public  boolean is_paid_book;

    public int notes_count;

    public int subscribers_count;

    public RowEntity.UserBean user;

    /**
     * Its id is an int, unlike RowEntity's long id.
     */
    public static class UserBean {

        public int id;
        public String nickname;
    }
}
