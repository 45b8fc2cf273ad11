package com.sybevik.jianshu.core.http.models.h5;

/**
 * 关注的弹窗
 * {
 "func": "setNavMenuButton",
 "callbackId": 1,
 "args": {
 "icon": "ellipse",
 "action": {
 "func": "callAppMethod",
 "args": {}
 }
 }
 }
 */

public class NavMenuH5Obj {
    public String func;
    public String callbackId;
    public Args args;

    public class Args {
        public String icon;
        public String text;
        public Action action;
    }

    public static class Action {
        public String func;
        public ActionArgs args;
    }

    /**
     * Has no fields, so whatever keys arrive in action.args are dropped, as the sample's empty {}
     * shows.
     */
    public static class ActionArgs {
    }
}
