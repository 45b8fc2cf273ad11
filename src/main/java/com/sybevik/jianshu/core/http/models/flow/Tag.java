package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

/**
 * A tag on a feed card and the page it opens.
 */
public class Tag implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
