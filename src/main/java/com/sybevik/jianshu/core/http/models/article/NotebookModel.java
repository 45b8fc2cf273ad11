package com.sybevik.jianshu.core.http.models.article;

import java.io.Serializable;

/**
 * The notebook an article is in.
 */
public class NotebookModel implements Serializable {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
