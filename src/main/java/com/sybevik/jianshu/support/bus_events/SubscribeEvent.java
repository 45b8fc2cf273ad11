/*
 * Holds subscription events; the change event carries only EventBase's message.
 */
package com.sybevik.jianshu.support.bus_events;

public class SubscribeEvent {

  public static class OnSubscribeChangedEvent extends EventBase {

    public OnSubscribeChangedEvent() {
    }
  }
}
