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

    /**
     * The first item, or null when the menu has none.
     */
    public ItemsBean getFirstItem() {
        return items == null || items.isEmpty() ? null : items.get(0);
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
        public String hint_text;
        public int icon;
        private int action_type;
        private String action_url;
        private ActionBean action;
        private Mon mon;

        public String getText() {
            return text;
        }

        public int getActionType() {
            return action_type;
        }

        public String getActionUrl() {
            return action_url;
        }

        public Mon getMon() {
            return mon;
        }

        public ActionBean getAction() {
            return action;
        }

        /**
         * Action type 4 opens a second page with the items of the action's data.
         */
        public boolean hasSecondaryGroup() {
            return action_type == 4 && action != null && action.data != null
                    && action.data.items != null && !action.data.items.isEmpty();
        }
    }

    /**
     * What an item does: its data is reported when the item is chosen.
     */
    public static class ActionBean implements Serializable {
        private DataBean data;

        public DataBean getData() {
            return data;
        }
    }

    /**
     * The reported action and value, and the items of a second page.
     */
    public static class DataBean implements Serializable {
        private String action;
        private String val;
        private List<ItemsBean> items;

        public String getAction() {
            return action;
        }

        public String getVal() {
            return val;
        }

        public List<ItemsBean> getItems() {
            return items;
        }
    }
}
