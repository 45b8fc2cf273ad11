/*
 * Models one entry of a group list whose payload class depends on item_type. The constructor takes
 * the raw JsonObject and reads item_type first. getDataClass then maps 1–4 to the card, user,
 * collection or notebook class, and data is parsed into that class. The typed getters cast data
 * back only when item_type matches and return null otherwise. The constructor does not read
 * item_id, desc, mon or remove_button_object; they are filled only through their setters.
 */
package com.sybevik.jianshu.core.http.models.flow;

import com.sybevik.jianshu.core.http.models.deserializer.FlowGroupObjJsonDeserializer;
import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;

import jianshu.foundation.util.GsonUtil;

/**
 * 群组item
 */
@JsonAdapter(FlowGroupObjJsonDeserializer.class)
public class FlowGroupObject implements Serializable {
    /**
     * These four codes are the only values getDataClass maps to a payload class and the only ones
     * isSupportType accepts.
     */
    public static final int TYPE_GROUP_USER = 1;
    public static final int TYPE_GROUP_COLLECTION = 2;
    public static final int TYPE_GROUP_NOTEBOOK = 3;
    public static final int TYPE_GROUP_CARD = 4;


    private int item_type = -1;
    private String item_id;
    private String desc;
    private RemoveButtonObjectBean remove_button_object;


    /**
     * Holds only a Mon for the remove button; it is reachable through getRemoveButtonObject and is
     * never set by the JSON constructor.
     */
    public static class RemoveButtonObjectBean {
        private com.sybevik.jianshu.core.http.models.flow.Mon mon;

        public Mon getMon() {
            return mon;
        }

        public void setMon(Mon mon) {
            this.mon = mon;
        }
    }

    private Object data;

    private Mon mon;

    public Mon getMon() {
        return mon;
    }

    public void setMon(Mon mon) {
        this.mon = mon;
    }

    public FlowGroupObject(JsonObject jsonObject) {
        // Order matters because getDataClass on the next line reads item_type. For example,
        // item_type 4 makes data parse as FlowGroupCard.
        this.item_type = jsonObject.get("item_type").getAsInt();
        this.data = GsonUtil.fromJson6(jsonObject.get("data"), getDataClass());
    }

    public String getItemId() {
        return item_id;
    }

    public void setItemId(String item_id) {
        this.item_id = item_id;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    private Object getData() {
        return data;
    }

    /**
     * Any item_type outside 1–4, including the default -1, yields a null class.
     */
    private Class<?> getDataClass() {
        if (isGroupCard()) {
            return FlowGroupCard.class;
        } else if (isGroupUser()) {
            return FlowGroupUser.class;
        } else if (isGroupCollection()) {
            return FlowGroupCollection.class;
        } else if (isGroupNotebook()) {
            return FlowGroupNotebook.class;
        } else {
            return null;
        }
    }

    public int getItemType() {
        return item_type;
    }

    public boolean isSupportType() {
        return item_type == TYPE_GROUP_USER || item_type == TYPE_GROUP_COLLECTION
                || item_type == TYPE_GROUP_NOTEBOOK || item_type == TYPE_GROUP_CARD;
    }

    public boolean isGroupUser() {
        return TYPE_GROUP_USER == item_type;
    }

    public boolean isGroupCollection() {
        return TYPE_GROUP_COLLECTION == item_type;
    }

    public boolean isGroupNotebook() {
        return TYPE_GROUP_NOTEBOOK == item_type;
    }

    public boolean isGroupCard() {
        return TYPE_GROUP_CARD == item_type;
    }

    /**
     * The cast matches because data was parsed with the class getDataClass chose for this same
     * item_type. A mismatched type returns null instead of casting.
     */
    public FlowGroupCard getFlowGroupCard() {
        return isGroupCard() ? (FlowGroupCard) getData() : null;
    }

    public FlowGroupUser getFlowGroupUser() {
        return isGroupUser() ? (FlowGroupUser) getData() : null;
    }

    public FlowGroupNotebook getFlowGroupNotebook() {
        return isGroupNotebook() ? (FlowGroupNotebook) getData() : null;
    }

    public FlowGroupCollection getFlowGroupCollection() {
        return isGroupCollection() ? (FlowGroupCollection) getData() : null;
    }

    public RemoveButtonObjectBean getRemoveButtonObject() {
        return remove_button_object;
    }

    public void setRemoveButtonObject(RemoveButtonObjectBean remove_button_object) {
        this.remove_button_object = remove_button_object;
    }
}
