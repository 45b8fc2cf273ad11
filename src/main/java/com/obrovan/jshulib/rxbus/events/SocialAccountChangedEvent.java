package com.obrovan.jshulib.rxbus.events;

/**
 * Observer of the social-account display change (a StringEvent): calls its listener on each one.
 */
public class SocialAccountChangedEvent extends VoidEventSubscriber {

    public interface Listener {
        void onChanged();
    }

    public SocialAccountChangedEvent(final Listener listener) {
        super(new VoidCallback() {
            @Override
            public void onTriggered() {
                listener.onChanged();
            }
        });
    }
}
