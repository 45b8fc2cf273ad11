/*
 * Notification about a note submitted to a collection; state and id are strings, the other ids are
 * longs.
 */
package com.sybevik.jianshu.core.http.models;

public class CollectionSubmitNotificationModel {
    public String state;
    public String id;
    public String note_title;
    public String collection_title;
    public long note_id;
    public long collection_id;
    public long created_at;
}
