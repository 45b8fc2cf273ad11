package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;

/**
 * A badge of a user: a numbered built-in icon or an image URL, its text and the page about it.
 */
public class BadgeModel implements Serializable {
    private int icon;
    private String image_url;
    private String intro_url;
    private String text;
    private long id;
    private boolean sortable;
    private long time;
    private String desc;
    /** How a list shows this entry (e.g. a header or a badge row); the app sets it, the server does not send it. */
    private int viewType;

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public String getImage_url() {
        return image_url;
    }

    public String getIntro_url() {
        return intro_url;
    }

    public String getText() {
        return text;
    }

    public long getId() {
        return id;
    }

    public boolean isSortable() {
        return sortable;
    }

    public long getTime() {
        return time;
    }

    public String getDesc() {
        return desc;
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
