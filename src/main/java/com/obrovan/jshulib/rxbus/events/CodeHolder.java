/*
 * Mutable event payload carrying one int code, set at construction.
 */
package com.obrovan.jshulib.rxbus.events;

public class CodeHolder {

    public int code;

    public CodeHolder(int code) {
        this.code = code;
    }

}
