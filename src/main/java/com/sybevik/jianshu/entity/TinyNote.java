/*
 * Minimal note: base response fields plus a title and first-share time.
 */
package com.sybevik.jianshu.entity;

public class TinyNote extends BaseResponData {
    public long first_shared_at;
    public String title;
}
