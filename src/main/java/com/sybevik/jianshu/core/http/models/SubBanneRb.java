/*
 * Response bean for a banner with key, title and link, day and night image URLs in SubBannerRb,
 * and impression and click URL lists in SubBannerMonRb.
 */
package com.sybevik.jianshu.core.http.models;

import android.text.TextUtils;

import java.util.List;

public class SubBanneRb  extends ResponseBean {

    public static class SubBannerRb {
        public String day;
        public String night;
    }

    public String key;
    public String title;
    public String url;
    public SubBannerRb images;
    public SubBannerMonRb mon;

    public static class SubBannerMonRb {
        public List<String> impression_urls;
        public List<String> click_urls;
    }

    /**
     * Returns an empty string when no images object came with the banner.
     */
    public String getDayImage() {
        if (images == null) {
            return "";
        }
        return images.day;
    }

    public String getNightImage() {
        if (images == null) {
            return "";
        } else if (TextUtils.isEmpty(images.night)) {
            return images.day;
        } else {
            return images.night;
        }
    }
}
