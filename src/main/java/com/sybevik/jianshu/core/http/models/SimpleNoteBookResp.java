/*
 * Notebook id and title pair; toString prints them as, for example, "id 7,title Drafts".
 */
package com.sybevik.jianshu.core.http.models;

public class SimpleNoteBookResp {

    public long id;

    public String title;

    public String toString() {
        return "id " + id + ",title " + title;
    }
}
