/*
 * Response data adding a title and first-shared timestamp to the base fields.
 */
package com.sybevik.jianshu.api.entity;

public class TinyNote extends BaseResponData {

    public long first_shared_at;
    public String title;
}
