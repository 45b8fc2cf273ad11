/*
 * Note search request: query, paging, ordering, two long timestamp bounds that default to 0, and
 * user, notebook and collection ids plus shared, all as Strings.
 */
package com.sybevik.jianshu.core.http.models;

public class SearchNoteRequestModel extends RequestBean {

    public String q;
    public int page;
    public int count;
    public String order_by;

    public long max_timestamp;
    public long since_timestamp;

    public String user_id;
    public String notebook_id;
    public String collection_id;

    public String shared;
}
