/*
 * Push payload about a note submitted to a collection: state, ids, titles, and creation time.
 */
package com.sybevik.jianshu.api.entity.push;

public class CollectionSubmitPushObj {
    public String state;
    public long note_id;
    public String id;
    public String note_title;
    public String collection_title;
    public long collection_id;
    public long created_at;
}
