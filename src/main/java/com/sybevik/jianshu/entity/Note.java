/*
 * Feed note entity that extends SimpleNote with its author, notebook, collections, source flags, a
 * view collection and an integer rendering type.
 */
package com.sybevik.jianshu.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class Note extends SimpleNote {



    public List<Collection> collections;
    /**
     * Starts as an empty list, so it is non-null before any ids are set.
     */
    public List<Long> from_subscribing_collections = new ArrayList<Long>(1);

    // User of this Note
    public CommonUser user;
    public int mRendingType;
    public static final int TYPE_SEARCH  = 10;
    public static final int TYPE_TITLE = 20;
    public static final int TYPE_NOTE = 40;
    public boolean has_video;
    public boolean from_following_author;
    public boolean from_subscribing_notebook;

    public Notebook notebook;

    public ViewCollection vip_collection;
    /**
     * A static nested class, unlike the inner classes elsewhere, and its id is a String rather
     * than a long.
     */
    public static class ViewCollection implements Serializable {
        public String id;
        public String title;
        public String slug;
    }
}
