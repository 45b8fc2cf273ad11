package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

public class FlowButton implements Serializable {
    public static class ActionModel implements Serializable {
    }
    public static class ActionData implements Serializable {
    }
    private FlowButton.ActionModel action;

    public FlowButton.ActionModel getAction() {
        return action;
    }
    private String text;

    public String getText() {
        return text;
    }
}
