/*
 * Base event carrying one message string, null until setMessage is called.
 */
package com.sybevik.jianshu.support.bus_events;

public class EventBase {
  public static final String TAG = "Event_BUS";

  public void setMessage(String msg) {
    this.msg = msg;
  }

  public String getMessage() {
    return msg;
  }

  private String msg;
}
