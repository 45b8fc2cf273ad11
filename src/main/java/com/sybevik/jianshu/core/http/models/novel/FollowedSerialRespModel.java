package com.sybevik.jianshu.core.http.models.novel;

import java.io.Serializable;

public class FollowedSerialRespModel implements Serializable {
    public static class SubscriptionsBean implements Serializable {
    }
    private String subscriptions;

    public String getSubscriptions() {
        return subscriptions;
    }
}
