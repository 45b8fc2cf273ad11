package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

/**
 * A button at the foot of a feed section and what tapping it does.
 */
public class FlowButton implements Serializable {
    private String text;
    private ActionModel action;

    public String getText() {
        return text;
    }

    public ActionModel getAction() {
        return action;
    }

    /**
     * What the button does: its type and its data.
     */
    public static class ActionModel implements Serializable {
        private int type;
        private ActionData data;

        public int getType() {
            return type;
        }

        public ActionData getData() {
            return data;
        }
    }

    /**
     * The page the action opens.
     */
    public static class ActionData implements Serializable {
        private String url;

        public String getUrl() {
            return url;
        }
    }
}
