/*
 * Mutable event payload holding an int count, zero until setCount is called.
 */
package com.obrovan.jshulib.rxbus.events;

public class IntValueHolder {
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
