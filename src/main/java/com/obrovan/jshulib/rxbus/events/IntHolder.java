/*
 * Immutable event payload exposing one final int code as a public field.
 */
package com.obrovan.jshulib.rxbus.events;

public class IntHolder{

    public final int code;

    public IntHolder(int code) {
        this.code = code;
    }
}
