/*
 * Typed h5 message whose args carry share content: title, description, link and image URL.
 */
package com.sybevik.jianshu.api.entity.apph5entity;

public class ShareH5Obj {

    public String func;
    public Args args;
    public String callbackId;

    public static class Args {
        public String title;
        public String description;
        public String link;
        public String imageUrl;
    }
}
