/*
 * Mutable event payload holding one text value through a getter and setter.
 */
package com.obrovan.jshulib.rxbus.events;

public class DeleteCollectionEvent{

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
