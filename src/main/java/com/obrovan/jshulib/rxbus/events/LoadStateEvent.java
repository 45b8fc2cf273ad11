package com.obrovan.jshulib.rxbus.events;

/**
 * Posted with a state code when a feed's first page is missing; code 3 switches to the hot notes.
 */
public class LoadStateEvent extends CodeHolder {

    public LoadStateEvent(int code) {
        super(code);
    }
}
