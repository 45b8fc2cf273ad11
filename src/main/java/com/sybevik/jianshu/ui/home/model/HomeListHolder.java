package com.sybevik.jianshu.ui.home.model;

import java.util.List;

/**
 * The home page's record of who opened the lucky-prize dialog on which day, stored as JSON: each item
 * holds the date in text and the user id in timestamp.
 */
public class HomeListHolder {

    public List<HomeListItem> items;

    public static class HomeListItem {
        public String text;
        public long timestamp;
    }
}
