/*
 * Holds the form values for a collection: text fields, two contribution flags, an editor id list
 * and a local image Uri. Unlike the request models around it, it does not extend RequestBean and
 * is not Serializable.
 */
package com.sybevik.jianshu.api.entity;

import android.net.Uri;

import java.util.List;

public class ForCollectionRequestModel {
    public String title;
    public String content;
    public String tag_list;
    public boolean can_contribute;
    public boolean audit_contribute;
    public List<Long> editors;
    public String id;

    public Uri image;

    /**
     * Fills every field except id, which stays null.
     */
    public ForCollectionRequestModel(String title, String content, String tag_list, boolean can_contribute, boolean audit_contribute, List<Long> editors, Uri image) {
        this.title = title;
        this.content = content;
        this.tag_list = tag_list;
        this.can_contribute = can_contribute;
        this.audit_contribute = audit_contribute;
        this.editors = editors;
        this.image = image;
    }

    /**
     * Takes an id but no editor list, so editors stays null; code reading editors from an instance
     * built here must handle that.
     */
    public ForCollectionRequestModel(String id, String title, String content, String tag_list, boolean can_contribute, boolean audit_contribute, Uri image) {
        this.id = id;
        this.title = title;
        this.content = content;
        this.tag_list = tag_list;
        this.can_contribute = can_contribute;
        this.audit_contribute = audit_contribute;
        this.image = image;
    }
}
