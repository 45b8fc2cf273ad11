package com.obrovan.jshulib.rxbus.events;

/**
 * Posted when the user edited the profile.
 */
public class UserProfileEditedEvent extends UpdateUserCenterInfoEvent {
}
