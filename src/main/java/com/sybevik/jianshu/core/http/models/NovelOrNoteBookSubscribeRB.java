/*
 * Subscription result: a subscribed flag, a count and the details of one subscription.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class NovelOrNoteBookSubscribeRB extends ResponseBean {
    public boolean is_subscribed;
    public int count;
    public Subscription subscription;

    /**
     * Declared private, so code outside this class cannot name the Subscription type, although the
     * subscription field itself is public.
     */
    private class Subscription implements Serializable{
        public long id;
        public String source_identity;
        public String name;
        public String image;
        public long last_updated_at;
        public String latest_note_title;
    }
}
