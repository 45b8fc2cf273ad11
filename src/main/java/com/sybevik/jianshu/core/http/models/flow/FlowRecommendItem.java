/*
 * Wraps one recommended entry of type T with its description, recommend reason, tracking data and
 * remove-button data. FlowRecommend fills T with a user, a collection or a book when it parses its
 * items.
 */
package com.sybevik.jianshu.core.http.models.flow;

import java.io.Serializable;

public class FlowRecommendItem<T> implements Serializable {

    private String desc;

    private Mon mon;

    private RemoveButtonObjectBean remove_button_object;

    public String getRecommend_reason() {
        return recommend_reason;
    }

    public void setRecommend_reason(String recommend_reason) {
        this.recommend_reason = recommend_reason;
    }

    private String recommend_reason;

    /**
     * For Java serialization of this wrapper to succeed, the runtime object stored here must
     * itself be Serializable.
     */
    private T item;


    public String getDesc() {
        return desc;
    }

    public T getItem() {
        return item;
    }

    public Mon getMon() {
        return mon;
    }

    public RemoveButtonObjectBean getRemove_button_object() {
        return remove_button_object;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setItem(T item) {
        this.item = item;
    }

    public void setMon(Mon mon) {
        this.mon = mon;
    }

    public void setRemove_button_object(RemoveButtonObjectBean remove_button_object) {
        this.remove_button_object = remove_button_object;
    }

    public static class RemoveButtonObjectBean implements Serializable {
        private Mon mon;

        public Mon getMon() {
            return mon;
        }

        public void setMon(Mon mon) {
            this.mon = mon;
        }

    }
}
