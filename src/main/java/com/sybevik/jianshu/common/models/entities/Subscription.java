/*
 * Summary of one subscribed source, with id, name, image, latest note title and update time; it is
 * shared by the subscription result entities.
 */
package com.sybevik.jianshu.common.models.entities;

public class Subscription {

    /**
     * id : 1
     * last_updated_at : 123456
     * name : 123456
     * latest_note_title : 123456
     * source_identity : 1
     */

    public String image;
    public long id;
    public long last_updated_at;
    public String name;
    public String latest_note_title;
    public String source_identity;

}
