/*
 * Collection subscription result: a subscribed flag, a subscriber count and the Subscription
 * record.
 */
package com.sybevik.jianshu.common.models.entities;

public class SubscribeCollectionEntity {

    public boolean is_subscribed;
    public Subscription subscription;
    public int count;

}
