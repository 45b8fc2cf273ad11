/*
 * Notebook subscription result: a subscribed flag, a count and the Subscription record; it
 * implements Serializable.
 */
package com.sybevik.jianshu.entity;

import com.sybevik.jianshu.common.models.entities.Subscription;

import java.io.Serializable;

public class NoteBookSubscribeRB implements Serializable {

    public boolean is_subscribed;
    public int count;
    public Subscription subscription;

}
