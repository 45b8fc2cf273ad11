/*
 * Event type constructed with an int id; it exposes no data to subscribers.
 */
package com.obrovan.jshulib.rxbus.events;

public class IntArgEvent{

    public IntArgEvent(int id){

    }
}
