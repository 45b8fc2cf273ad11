/*
 * Serializable badge entry with display text, image and intro links, an icon number and free-form
 * custom_info.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class BadgesBean implements Serializable {

    public String intro_url;
    public String text;
    public String image_url;
    public int icon;
    public Object custom_info;
}
