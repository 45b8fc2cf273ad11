package com.obrovan.jshulib.rxbus.events;

/**
 * Posted when the recommendation pages finish; true when the user followed something there.
 */
public class RecommendFinishEvent extends FlagHolder {

    public RecommendFinishEvent() {
        super();
    }

    public RecommendFinishEvent(boolean enabled) {
        super(enabled);
    }
}
