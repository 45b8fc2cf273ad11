/*
 * Per-user settings: phone discoverability, auto-joining the knights check-in group, default and
 * current subscription push, and accepting stranger messages, plus id and user_id. Boolean fields
 * keep snake_case names, while their accessors use camel case.
 */
package com.sybevik.jianshu.core.http.models;

import java.io.Serializable;

/**
 * Declares Cloneable but does not override clone, so only Object's protected field-by-field copy
 * applies.
 */
public class MySettingsResponse implements Serializable, Cloneable {
    /**
     * The ids are int here, unlike the long ids used by several other models.
     */
    private int id;
    private int user_id;
    private boolean enable_find_by_phone;
    private boolean right_knights;//自动加入骑士打卡团
    private boolean default_subscription_push;//默认开启推送通知
    private boolean enable_subscription_push;//开启推送通知
    private boolean accept_stranger_message;//允许陌生人来信 false不允许

    public int getId() {
        return id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setId(int id) {
        this.id = id;
    }


    public boolean isAcceptStrangerMessage() {
        return accept_stranger_message;
    }

    public boolean isDefaultSubscriptionPush() {
        return default_subscription_push;
    }

    public boolean isEnableFindByPhone() {
        return enable_find_by_phone;
    }

    public boolean isEnableSubscriptionPush() {
        return enable_subscription_push;
    }

    public boolean isRightKnights() {
        return right_knights;
    }

    public void setAcceptStrangerMessage(boolean accept_stranger_message) {
        this.accept_stranger_message = accept_stranger_message;
    }

    public void setDefaultSubscriptionPush(boolean default_subscription_push) {
        this.default_subscription_push = default_subscription_push;
    }

    public void setEnableFindByPhone(boolean enable_find_by_phone) {
        this.enable_find_by_phone = enable_find_by_phone;
    }

    public void setEnableSubscriptionPush(boolean enable_subscription_push) {
        this.enable_subscription_push = enable_subscription_push;
    }


    /**
     * The parameter is named is_knights_on, but it sets right_knights.
     */
    public void setRightKnights(boolean is_knights_on) {
        this.right_knights = is_knights_on;
    }


    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }
}
