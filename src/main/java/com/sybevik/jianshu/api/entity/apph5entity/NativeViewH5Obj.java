/*
 * Typed h5 message whose args carry a single url.
 */
package com.sybevik.jianshu.api.entity.apph5entity;

public class NativeViewH5Obj {

    public String func;
    public Args args;
    public String callbackId;

    public class Args {
        public String url;
    }
}
