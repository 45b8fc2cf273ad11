package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;
import java.util.List;

public class FlowVideoAd implements Serializable {
    public static class Label implements Serializable {
    }
    private String actionButtonText;

    public String getActionButtonText() {
        return actionButtonText;
    }
    private String actionButtonUrl;

    public String getActionButtonUrl() {
        return actionButtonUrl;
    }
    private boolean autoPlay;

    public boolean isAutoPlay() {
        return autoPlay;
    }
    private FlowVideoAd.Label bottom_label;

    public FlowVideoAd.Label getBottom_label() {
        return bottom_label;
    }
    private String click_text_url;

    public String getClick_text_url() {
        return click_text_url;
    }
    private String coverUrl;

    public String getCoverUrl() {
        return coverUrl;
    }
    private String desc;

    public String getDesc() {
        return desc;
    }
    private int duration;

    public int getDuration() {
        return duration;
    }
    private long id;

    public long getId() {
        return id;
    }
    private String playUrl;

    public String getPlayUrl() {
        return playUrl;
    }
    private List<Object> title;

    public List<Object> getTitle() {
        return title;
    }
    private String user;

    public String getUser() {
        return user;
    }
}
