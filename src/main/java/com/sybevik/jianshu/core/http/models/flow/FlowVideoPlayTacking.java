package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;
import java.util.List;

/**
 * URLs to call once the video has played delay seconds.
 */
public class FlowVideoPlayTacking implements Serializable {
    private int delay;
    private List<String> urls;

    public int getDelay() {
        return delay;
    }

    public List<String> getUrls() {
        return urls;
    }
}
