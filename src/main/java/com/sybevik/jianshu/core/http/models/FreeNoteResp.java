package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class FreeNoteResp implements Serializable {
    public long id;
    private String slug;

    public String getSlug() {
        return slug;
    }
}
