package com.sybevik.jianshu.core.http.models.paid;

import com.sybevik.jianshu.core.http.models.UserRB;

import java.io.Serializable;

/**
 * A serial the user paid for.
 */
public class MinePaidNovelModel implements Serializable {
    private String notebook_id;
    private String name;
    private String image;
    private String latest_note_title;
    private long last_viewed_at;
    public UserRB user;

    public String getNotebook_id() {
        return notebook_id;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getLatest_note_title() {
        return latest_note_title;
    }

    public long getLast_viewed_at() {
        return last_viewed_at;
    }
}
