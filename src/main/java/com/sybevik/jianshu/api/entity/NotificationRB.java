/*
 * Notification payload whose notifiable object arrives untyped and is converted lazily by
 * getObject. A call on a raw value round-trips it through Gson into TimelineRB for feed or Chat
 * for chat. The result is stored in place of the raw value.
 */
package com.sybevik.jianshu.api.entity;

import com.sybevik.jianshu.util.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

public class NotificationRB extends BaseResponData {
    public Notifiable notifiable;
    public long created_at;

    public class Notifiable implements Serializable {
        public TYPE type;

        private Object object;

        public Object getObject() {
            // A missing object becomes a plain Object, so callers never get null back.
            if(object==null){
                object = new Object();
            }else if(object instanceof BaseResponData){
                return object;
            }else {
                Logger.debug(this,"======复用========"+object);
                Gson gson = new Gson();
                String jsonItem = gson.toJson(object);
                if (type == null) {
                    return object;
                }

                // On a parse error, or with a null or unmatched type, the raw value is kept and
                // returned.
                try {
                    switch (type){
                        case feed:
                            object = new Gson().fromJson(jsonItem,TimelineRB.class);
                            break;
                        case chat:
                            object = new Gson().fromJson(jsonItem,Chat.class);
                            break;
                        default:
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            return object;
        }
    }

    public enum TYPE{
        feed,chat
    }

}
