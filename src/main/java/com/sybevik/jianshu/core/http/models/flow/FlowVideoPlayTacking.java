package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;
import java.util.List;

public class FlowVideoPlayTacking implements Serializable {
    private int delay;

    public int getDelay() {
        return delay;
    }
    private List<Object> urls;

    public List<Object> getUrls() {
        return urls;
    }
}
