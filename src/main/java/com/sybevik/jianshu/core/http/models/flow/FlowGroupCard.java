package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

public class FlowGroupCard implements Serializable {
    private String buttonText;

    public String getButtonText() {
        return buttonText;
    }
    private String image;

    public String getImage() {
        return image;
    }
    private String text;

    public String getText() {
        return text;
    }
    private String url;

    public String getUrl() {
        return url;
    }
}
