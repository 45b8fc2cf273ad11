package com.sybevik.jianshu.core.http.models.paid;

import java.io.Serializable;

public class MinePaidNovelModel implements Serializable {
    public UserRB user;
    private String image;

    public String getImage() {
        return image;
    }
    private String latest_note_title;

    public String getLatest_note_title() {
        return latest_note_title;
    }
    private String name;

    public String getName() {
        return name;
    }
    private String notebook_id;

    public String getNotebook_id() {
        return notebook_id;
    }
}
