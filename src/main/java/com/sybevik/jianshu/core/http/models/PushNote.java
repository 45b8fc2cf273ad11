/*
 * Models a push message whose payload is turned into a Note when getObject is called. The payload
 * is serialized with a fresh Gson instance and parsed back as Note when type is note, and the
 * result replaces the stored payload.
 */
package com.sybevik.jianshu.core.http.models;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class PushNote extends ResponseBean {

    public String channel;
    public TYPE type;

    public int notifyType;

    public enum TYPE {
        note
    }

    public String source;

    private Object object;

    /**
     * Returns null when no payload is stored or when type is null. A stored ResponseBean is
     * returned unchanged. Otherwise it re-parses and caches the result.
     */
    public Object getObject () {
        if (this.object == null) {
            return null;
        } else if (this.object instanceof ResponseBean) {
            return  this.object;
        }

        Gson gson = new Gson();
        String gsonString = gson.toJson(this.object);

        if (type == null) {
            return null;
        }

        try {
            switch (type) {
                case note:
                    this.object = gson.fromJson(gsonString, Note.class);
                    break;
            }
        } catch (JsonSyntaxException itse) {
            itse.printStackTrace();
        }
        return this.object;
    }

    /**
     * Stores the payload as given. The next getObject call converts it unless it is already a
     * ResponseBean.
     */
    public void setObject (Object object) {
        this.object = object;
    }

}
