package com.obrovan.jshulib.rxbus.events;

/**
 * Posted when the logged-in user's avatar, nickname or intro changed.
 */
public class UpdateUserCenterInfoEvent {
}
