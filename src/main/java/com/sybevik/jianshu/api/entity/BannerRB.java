/*
 * Banner record with link, image, display time window, key, name and slot.
 */
package com.sybevik.jianshu.api.entity;

public class BannerRB extends BaseResponData {

    public String link;
    public long start_time;
    public long end_time;
    public String key;
    public String app_image;
    public String name;
    public int slot;
}
