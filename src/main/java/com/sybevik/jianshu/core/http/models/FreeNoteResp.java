package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * A free chapter of a paid serial.
 */
public class FreeNoteResp implements Serializable {
    public long id;
    private String slug;

    public String getSlug() {
        return slug;
    }
}
