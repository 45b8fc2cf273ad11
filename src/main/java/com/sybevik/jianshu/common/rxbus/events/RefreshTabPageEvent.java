package com.sybevik.jianshu.common.rxbus.events;

/**
 * 刷新 tab 页，tabType == 2 为关注页
 */
public class RefreshTabPageEvent {

    private final int tabType;

    public RefreshTabPageEvent(int tabType) {
        this.tabType = tabType;
    }

    public int getTabType() {
        return tabType;
    }
}
