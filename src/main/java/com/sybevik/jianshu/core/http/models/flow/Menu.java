package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;
import java.util.List;

/**
 * The menu of a feed card: its title, items, and the report URLs of the card.
 */
public class Menu implements Serializable {
    private String title;
    private List<ItemsBean> items;
    private Mon flowMon;

    public String getTitle() {
        return title;
    }

    public List<ItemsBean> getItems() {
        return items;
    }

    public Mon getFlowMon() {
        return flowMon;
    }

    public void setFlowMon(Mon flowMon) {
        this.flowMon = flowMon;
    }

    /**
     * One menu item: its text, what it does, and its report URLs.
     */
    public static class ItemsBean implements Serializable {
        private String text;
        private int actionType;
        private String actionUrl;
        private Mon mon;

        public String getText() {
            return text;
        }

        public int getActionType() {
            return actionType;
        }

        public String getActionUrl() {
            return actionUrl;
        }

        public Mon getMon() {
            return mon;
        }
    }
}
