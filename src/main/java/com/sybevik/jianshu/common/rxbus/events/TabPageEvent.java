package com.sybevik.jianshu.common.rxbus.events;

/**
 * 切换 tab，tabCode == 1 为连载
 */
public class TabPageEvent {

    private final int tabCode;

    public TabPageEvent(int tabCode) {
        this.tabCode = tabCode;
    }

    public int getTabCode() {
        return tabCode;
    }
}
