/*
 * Models a notification whose payload is turned into a concrete class only when getObject is
 * called. The payload is serialized back to JSON with GsonUtil and parsed as TimelineRB for feed
 * or data, or as Chat for chat. The parsed result replaces the stored payload.
 */
package com.sybevik.jianshu.core.http.models;

import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

import jianshu.foundation.util.GsonUtil;

public class NotificationRB extends ResponseBean {

    public long created_at;
    /**
     * Starts at -1, so an unset value differs from 0.
     */
    public int n_cat = -1;
    public Notifiable notifiable;

    public enum TYPE {
        feed,
        chat,
        data
    }

    /**
     * An inner, non-static class, so each Notifiable is tied to an enclosing NotificationRB
     * instance.
     */
    public class Notifiable implements Serializable {
        public TYPE type;
        private Object object;

        /**
         * If nothing is stored, a new plain Object is cached and returned. A stored ResponseBean
         * is returned unchanged without re-parsing.
         */
        public Object getObject () {
            if (this.object == null) {
                this.object = new Object();
                return this.object;
            } else if (this.object instanceof ResponseBean) {
                return this.object;
            }

            // Turns the current payload back into JSON text so it can be parsed again into the
            // class that type selects.
            String gsonString = GsonUtil.toJson6(object);

            try {
                // A missing or unknown type leaves the object in its raw form.
                if (type != null) switch (type) {
                    case feed:
                    case data:
                        this.object = GsonUtil.<TimelineRB> fromJson5(gsonString, TimelineRB.class);
                        break;
                    case chat:
                        this.object = GsonUtil.<Chat>fromJson5(gsonString, Chat.class);
                        break;
                }
            } catch (JsonSyntaxException itse) {
                itse.printStackTrace();
            }
            return this.object;

        }
    }

}
