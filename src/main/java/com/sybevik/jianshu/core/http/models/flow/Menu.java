package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;
import java.util.List;

public class Menu implements Serializable {
    public static class ItemsBean implements Serializable {
    }
    private Mon flowMon;

    public void setFlowMon(Mon flowMon) {
        this.flowMon = flowMon;
    }
    private List<Menu.ItemsBean> items;

    public List<Menu.ItemsBean> getItems() {
        return items;
    }
    private String title;

    public String getTitle() {
        return title;
    }
}
