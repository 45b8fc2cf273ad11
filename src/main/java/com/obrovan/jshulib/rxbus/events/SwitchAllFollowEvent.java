package com.obrovan.jshulib.rxbus.events;

/**
 * Asks the follow page to switch its content; type 2 shows the recommended collections.
 */
public class SwitchAllFollowEvent {

    private final int type;

    public SwitchAllFollowEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
