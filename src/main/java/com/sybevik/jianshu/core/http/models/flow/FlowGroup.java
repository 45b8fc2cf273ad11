package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;
import java.util.List;

/**
 * A section of the feed that groups recommended users, collections and notebooks.
 */
public class FlowGroup implements Serializable {
    private String title;
    private List<FlowGroupObject> items;
    private MoreButtonObject moreButtonObject;

    public String getTitle() {
        return title;
    }

    public List<FlowGroupObject> getItems() {
        return items;
    }

    public void setItems(List<FlowGroupObject> items) {
        this.items = items;
    }

    public MoreButtonObject getMoreButtonObject() {
        return moreButtonObject;
    }
}
