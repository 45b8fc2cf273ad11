package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;
import java.util.List;

public class FlowFeed implements Serializable {
    public static class TargetBean implements Serializable {
    }
    public static class SourcesBean implements Serializable {
    }
    private String createdAt;

    public String getCreatedAt() {
        return createdAt;
    }
    private String event;

    public String getEvent() {
        return event;
    }
    private long id;

    public long getId() {
        return id;
    }
    private String source;

    public String getSource() {
        return source;
    }
    private List<Object> sources;

    public List<Object> getSources() {
        return sources;
    }
    private int sourcesCount;

    public int getSourcesCount() {
        return sourcesCount;
    }
    private String target;

    public String getTarget() {
        return target;
    }
    private String target_identity;

    public String getTarget_identity() {
        return target_identity;
    }
}
