/*
 * Read-only boolean flag payload; the no-argument constructor leaves it false.
 */
package com.obrovan.jshulib.rxbus.events;

public class FlagHolder {
    private boolean enabled;

    public FlagHolder(){

    }


    public boolean isEnabled() {
        return enabled;
    }

    public FlagHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
