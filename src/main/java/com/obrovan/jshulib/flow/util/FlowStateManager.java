/*
 * Lazily created singleton, built through the holder class on the first getInstance call, that
 * exposes one flag starting as false.
 */
package com.obrovan.jshulib.flow.util;

public class FlowStateManager {
    private boolean enabled = false;

    private static class InstanceHolder {
        private static final FlowStateManager INSTANCE = new FlowStateManager();
    }

    public static FlowStateManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
