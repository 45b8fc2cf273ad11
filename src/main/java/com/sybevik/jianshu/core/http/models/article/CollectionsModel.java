package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;

/**
 * A collection an article is in. Field names match the JSON keys.
 */
public class CollectionsModel implements Serializable {
    public long id;
    public String title;
}
