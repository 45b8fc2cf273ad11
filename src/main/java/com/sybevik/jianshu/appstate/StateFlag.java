/*
 * Holds one process-wide int, created lazily by the holder class on the first getInstance call;
 * isActive is true only for 1, so setState(2) makes it false.
 */
package com.sybevik.jianshu.appstate;

/**
 * 单例模式
 * 应用状态的标示符
 * 1表明应用程序当前处于活动状态
 */

public class StateFlag {

    private static class Holder {
        private static final StateFlag INSTANCE = new StateFlag();
    }

    private int state = 0;

    public static StateFlag getInstance() {
        return Holder.INSTANCE;
    }

    private int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }


    public boolean isActive() {
        return getState() == 1;
    }

    public void onStateChanged(int state) {
    }
}
