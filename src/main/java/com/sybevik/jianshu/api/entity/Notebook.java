/*
 * Notebook data with name, slug, note count, owning user and the current user's subscription and
 * push flags.
 */
package com.sybevik.jianshu.api.entity;

/**
 * 文集
 */
public class Notebook extends BaseResponData {

    private static final long serialVersionUID = 1L;
    public String name;
    public String slug;
    public int notes_count;
    public UserRB user;
    public boolean is_subscribing;
    public int subscribers_count;
    public boolean enable_subscription_push;
}
