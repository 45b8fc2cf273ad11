/*
 * Serializable model of a notebook subscription reply: a subscriber count, whether the current
 * user is subscribed, and nested subscription details such as name, image and latest note title.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

public class NoteBookSubscribeRB implements Serializable{

   public int count;
   public boolean is_subscribed;
   public Subscription subscription;

    private static class Subscription implements Serializable{
       public long id;
        public String name;
        public  String image;
       public  long last_updated_at ;

        public  String latest_note_title;

           public String source_identity;
    }
}
