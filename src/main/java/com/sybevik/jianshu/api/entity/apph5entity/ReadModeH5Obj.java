/*
 * Typed h5 message whose args carry a single readMode string.
 */
package com.sybevik.jianshu.api.entity.apph5entity;

public class ReadModeH5Obj {

    public String func;
    public Args args;
    public String callbackId;

    public static class Args {
        public String readMode;
    }
}
