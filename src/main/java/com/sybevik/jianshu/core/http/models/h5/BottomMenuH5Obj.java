package com.sybevik.jianshu.core.http.models.h5;

import java.util.List;

/**
 * 客户端理论上来说不管H5的什么底部菜单栏都通通Push事件
 * {
 "func": "setBottomMenu",
 "callbackId": 1,
 "args": {
     "items": [
         {
         "id": 1,
         "type": "button",
         "text": "关注",
         "action": {
         "func": "callAppMethod",
         "args": {
         "event": "follow",
         "name": "",
         "slug": ""
         }
         }
         }
     ]
 }
 }

 {
 "func": "setBottomMenuItemsDisplayStatus",
 "callbackId": 1,
 "args": {
 "items": [
         {
         "id": 1,
         "action": {
         "func": "callAppMethod",
         "args": {
         "event": "whatever"
         }
         }
         }
 ]
 }
 }
 */
public class BottomMenuH5Obj {
    public String func;
    public String callbackId;
    public Items args;

    public class Items {
        public List<Menu> items;
    }

    /**
     * Also used for setBottomMenuItemsDisplayStatus, whose items carry only id and action, leaving
     * type, text and icon null and id 0 when absent.
     */
    public static class Menu {
        public int id;
        public String type;
        public String text;
        public Action action;
        public String icon;
    }

    public static class Action {
        public String func;
        public ActionArgs args;
    }

    /**
     * Only event is kept; extra keys such as name and slug in the sample are ignored by Gson.
     */
    public static class ActionArgs {
        public String event;
    }
}
