package com.sybevik.jianshu.common.rxbus.events;

/**
 * 全部关注 tab 上的红点是否显示
 */
public class AllFollowTabDotEvent {

    private final boolean showDot;

    public AllFollowTabDotEvent(boolean showDot) {
        this.showDot = showDot;
    }

    public boolean isShowDot() {
        return showDot;
    }
}
