/*
 * Fields pairing a note and a collection by id and title, with state and creation time.
 */
package com.sybevik.jianshu.core.http.models;

public class CollectionSubmitPushObj {
    public String id;
    public String state;
    public long note_id;
    public long collection_id;
    public String collection_title;
    public String note_title;
    public long created_at;
}
