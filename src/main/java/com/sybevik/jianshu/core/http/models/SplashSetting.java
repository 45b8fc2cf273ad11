/*
 * Holds the splash-screen settings of a response: name, link, start and end times, duration, type,
 * button text, skip flag, a Mon object and image entries with their sizes.
 */
package com.sybevik.jianshu.core.http.models;

import com.sybevik.jianshu.core.http.models.flow.Mon;

import java.util.List;

public class SplashSetting extends ResponseBean {

    public String name;
    public String link;
    public int start_time;
    public int end_time;
    public int duration;
    public int splash_screen_type;
    public String detail_button_text;
    public boolean skipable;
    public Mon mon;
    public List<ImagesBean> images;

    public static class ImagesBean {
        public int id;
        public String image;
        public int height;
        public int width;
    }
}
