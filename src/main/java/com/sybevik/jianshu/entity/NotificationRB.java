/*
 * Notification record whose payload is typed lazily. Gson leaves the notifiable's object as a
 * generic tree, and getObject re-serializes it and parses it again as TimelineRB for feed or Chat
 * for chat. The typed result is stored back in the field, so later calls can reuse it.
 */
package com.sybevik.jianshu.entity;

import com.sybevik.jianshu.util.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.Serializable;

public class NotificationRB extends BaseResponData {
    public static enum TYPE {
        feed, chat
    }

    public class Notifiable implements Serializable {
        public TYPE type;

        private Object object;

        /**
         * A null object is replaced by a plain Object and returned, and a value that is already a
         * BaseResponData is returned as is.
         */
        public Object getObject() {
            Object _result = null;
            if (this.object == null) {
                this.object = new Object();
                _result = this.object;
            } else if (this.object instanceof BaseResponData) {
                _result = this.object;
            } else {
                LogUtil.debug(this, "======复用========" + object);
                Gson gson = new Gson();
                String jsonItem = gson.toJson(this.object);
                try {
                    // A null type, or a parse error that is only printed, leaves object unchanged,
                    // and the untyped value is returned.
                    if (this.type != null) switch (this.type) {
                        case feed:
                            this.object = new Gson().fromJson(jsonItem, TimelineRB.class);
                            break;
                        case chat:
                            this.object = new Gson().fromJson(jsonItem, Chat.class);
                            break;
                    }
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                _result = this.object;
            }
            return _result;
        }
    }

    public long created_at;
    public Notifiable notifiable;
}
