/*
 * Timeline note data that extends SimpleNote with author, access and source flags, collections and
 * notebook. mRendingType is a plain int meant to hold one of the TYPE_ constants (10, 20, 40).
 */
package com.sybevik.jianshu.api.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

//时间轴类型为Note的时候
public class Note extends SimpleNote {
    public CommonUser user;
    public boolean is_accessible;
    public boolean from_following_author;
    public boolean from_subscribing_notebook;
    public boolean has_video;
    /**
     * Initialised to an empty list, so a note built in code starts with no null here.
     */
    public List<Long> from_subscribing_collections = new ArrayList<>(1);
    public ViewCollection vip_collection;
    public List<Collection> collections;
    public Notebook notebook;

    public int mRendingType;


    /**
     * title(文字标题), search(搜索结果), note(文章)
     */
    public static final int TYPE_TITLE = 20;
    public static final int TYPE_SEARCH = 10;
    public static final int TYPE_NOTE = 40;


    public static class ViewCollection implements Serializable{
        public String title;
        public String id;
        public String slug;
    }
}
