package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;
import java.util.List;

public class FlowGroup implements Serializable {
    private List<FlowGroupObject> items;

    public List<FlowGroupObject> getItems() {
        return items;
    }

    public void setItems(List<FlowGroupObject> items) {
        this.items = items;
    }
    private String moreButtonObject;

    public String getMoreButtonObject() {
        return moreButtonObject;
    }
    private String title;

    public String getTitle() {
        return title;
    }
}
