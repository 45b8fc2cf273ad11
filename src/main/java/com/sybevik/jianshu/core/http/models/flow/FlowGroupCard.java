package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

/**
 * An ad card inside a recommended group.
 */
public class FlowGroupCard implements Serializable {
    private String text;
    private String image;
    private String buttonText;
    private String url;

    public String getText() {
        return text;
    }

    public String getImage() {
        return image;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getUrl() {
        return url;
    }
}
