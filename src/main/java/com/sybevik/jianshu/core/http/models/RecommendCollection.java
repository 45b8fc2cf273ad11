package com.sybevik.jianshu.core.http.models;

/**
 * Recommendation entry with its own id, timestamp and source_type, wrapping one Collection as its
 * source.
 */
public class RecommendCollection {
    public long id;
    public long last_updated_at;
    public String source_type;
    public Collection source;
}
