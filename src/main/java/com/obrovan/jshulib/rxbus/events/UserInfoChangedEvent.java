package com.obrovan.jshulib.rxbus.events;

/**
 * Posted when the logged-in user's data was reloaded from the server.
 */
public class UserInfoChangedEvent extends UpdateUserCenterInfoEvent {
}
