/*
 * Banner entry with a key, name, slot, start and end times, an app image and a link, plus an
 * attached Mon value.
 */
package com.sybevik.jianshu.core.http.models;

import com.sybevik.jianshu.core.http.models.flow.Mon;

public class BannerRB extends ResponseBean {
    public String key;
    public String name;
    public int slot;
    public long start_time;
    public long end_time;
    public String app_image;
    public String link;
    public Mon mon;
}
