/*
 * Holds one lazily created instance via the nested holder class, which the JVM initializes once on
 * first getInstance; onStateChanged has an empty body.
 */
package com.sybevik.jianshu.ui.subscribe;

public class SubscribeManager {
    public static SubscribeManager getInstance() {
        return SubscribeManager.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final SubscribeManager INSTANCE = new SubscribeManager();
    }

    public void onStateChanged(boolean enabled) {

    }

}
