package com.sybevik.jianshu.common.rxbus.events;

/**
 * 朋友圈 tab 上的红点是否显示
 */
public class FriendCircleTabDotEvent {

    private final boolean showDot;

    public FriendCircleTabDotEvent(boolean showDot) {
        this.showDot = showDot;
    }

    public boolean isShowDot() {
        return showDot;
    }
}
