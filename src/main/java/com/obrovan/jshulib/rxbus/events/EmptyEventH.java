/*
 * Adds no members; everything it carries comes from its superclass, UserProfileEditedEvent.
 */
package com.obrovan.jshulib.rxbus.events;

public class EmptyEventH extends UserProfileEditedEvent {
}
