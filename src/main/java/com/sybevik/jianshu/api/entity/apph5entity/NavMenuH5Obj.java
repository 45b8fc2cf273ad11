/*
 * Typed h5 message whose args describe one navigation menu entry with an icon, text and an action
 * holding a func and an empty argument type.
 */
package com.sybevik.jianshu.api.entity.apph5entity;

public class NavMenuH5Obj {

    public String func;
    public Args args;
    public String callbackId;

    public class Args {
        public String icon;
        public String text;
        public Action action;

    }

    public static class Action {
        public String func;
        public ActionArgs args;

    }

    public static class ActionArgs {
    }
}
