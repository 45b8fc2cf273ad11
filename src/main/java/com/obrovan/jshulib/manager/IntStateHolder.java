/*
 * Holds one int, starting at 0, in a shared instance that the nested holder class creates on the
 * first getInstance call; the public constructor also allows separate instances, and access is not
 * synchronized.
 */
package com.obrovan.jshulib.manager;

public class IntStateHolder {

    public IntStateHolder() {
    }

    public static IntStateHolder getInstance() {
        return IntStateSingletonHolder.INSTANCE;
    }

    private int value = 0;

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }


    private static class IntStateSingletonHolder {
        private static final IntStateHolder INSTANCE = new IntStateHolder();
    }
}
