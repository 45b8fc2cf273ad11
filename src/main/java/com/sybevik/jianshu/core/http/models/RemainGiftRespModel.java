/*
 * Holds a gift count record with a uuid, a quantity and a remaining count. The static
 * toRemainGiftRespModel builds one from a JSONObject by reading each key through JsonUtil and
 * passing it to the matching setter.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

import jianshu.foundation.util.JsonUtil;

import org.json.JSONObject;

public class RemainGiftRespModel implements Serializable {

    private String uuid;
    private int quantity;
    private int remaining_count;

    /**
     * Returns null when object is null. Otherwise it reads the keys uuid, quantity and
     * remainingCount; the camelCase remainingCount key goes into the remaining_count field.
     */
    public static RemainGiftRespModel toRemainGiftRespModel (JSONObject object) {
        if (null == object) return null;
        RemainGiftRespModel remainGiftRespModel = new RemainGiftRespModel();
        remainGiftRespModel.setUuid(JsonUtil.getString("uuid", object));
        remainGiftRespModel.setQuantity(JsonUtil.getInt("quantity", object));
        remainGiftRespModel.setRemaining_count(JsonUtil.getInt("remainingCount", object));
        return remainGiftRespModel;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getRemaining_count() {
        return remaining_count;
    }

    public String getUuid() {
        return uuid;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setRemaining_count(int remaining_count) {
        this.remaining_count = remaining_count;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
