/*
 * Serializable description of one Haruki splash ad: its link, images, original and cached image
 * URLs, time window, duration, skip flag, layout type, button text and Mon. isValid checks the
 * current time against the ad's window.
 */
package com.sybevik.jianshu.core.http.models.splash;

import com.sybevik.jianshu.core.http.models.flow.Mon;

import java.io.Serializable;
import java.util.List;

public class HarukiSplashAdModel implements Serializable {

    public String link;

    public List<ImagesBean> images;

    public String originalDisplayImageUrl;

    public String cachedImageUrl;


    public static class ImagesBean implements Serializable {
        public String image;
        public int width;
        public int height;
        public int id;

        public ImagesBean(String imageUrl, int width, int height) {
            this.image = imageUrl;
            this.width = width;
            this.height = height;
        }
    }


    public String name;
    public int start_time;

    public int end_time;

    public int duration;

    public boolean skipable;
    public int splash_screen_type;// 0 全屏，1半屏

    public String detail_button_text; // 点击按钮的文字

    /**
     * Both bounds are inclusive and compared in seconds, because the current time in milliseconds
     * is divided by 1000. For example, start 100 and end 200 accept any current second from 100 to
     * 200.
     */
    public boolean isValid() {
        long time = System.currentTimeMillis() / 1000;
        return time >= start_time && time <= end_time;
    }

    public Mon mon;
}
