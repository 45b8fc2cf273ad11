package com.sybevik.jianshu.common.rxbus.events;

/**
 * 刷新当前页，type == 2 为关注页
 */
public class RefreshCurrentPageEvent {

    private final int type;

    public RefreshCurrentPageEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
