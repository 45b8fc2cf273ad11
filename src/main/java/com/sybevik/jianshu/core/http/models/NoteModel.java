package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * A recent note of a recommended collection: the card lists their titles.
 */
public class NoteModel implements Serializable {
    private String title;

    public String getTitle() {
        return title;
    }
}
