/*
 * Notebook subscription response: subscribed flag, count and subscription details.
 */
package com.sybevik.jianshu.api.entity;

import java.io.Serializable;

public class NoteBookSubscribeRB implements Serializable{

    public boolean is_subscribed;
    public int count;
    public Subscription subscription;

    /**
     * Private inner class, so its fields are reachable only inside NoteBookSubscribeRB.
     */
    private class Subscription implements Serializable{
        public long id;
        public String name;
        public String image;
        public String latest_note_title;
        public long last_updated_at;
        public String source_identity;
    }
}
