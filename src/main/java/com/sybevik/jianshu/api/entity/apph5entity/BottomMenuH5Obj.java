/*
 * Typed variant of the base h5 message shape. Here args holds a list of menus, and each menu has
 * an id, text, icon and an action naming a func.
 */
package com.sybevik.jianshu.api.entity.apph5entity;

import java.util.List;

/**
 * app向h5发送h5底部菜单栏的对象
 */
public class BottomMenuH5Obj {

    public String func;
    public Items args;
    public String callbackId;

    public class Items {
        public List<Menu> items;
    }

    public static class Menu {
        public int id;
        public String text;
        public String icon;
        public Action action;

    }

    public static class Action {
        public String func;
        public ActionArgs args;

    }

    public static class ActionArgs {
    }
}
