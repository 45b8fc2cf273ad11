package com.sybevik.jianshu.support.observer;

import static org.junit.Assert.assertEquals;

import com.sybevik.jianshu.support.observer.events_observer.UserInfoChangeObserver;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class EventBasketTest {

    @Test
    public void eventsReachOnlyRegisteredObserversOfTheirType() {
        final List<String> seen = new ArrayList<>();
        UserInfoChangeObserver observer = new UserInfoChangeObserver(seen::add);
        EventBasket.getInstance().register(observer);
        EventBasket.getInstance().register(observer);

        Notify.notifyChanged(observer.getObserverEventType(), "nickname");
        Notify.notifyChanged(ObserverEventType.PUSH_NOTIFY, "push");
        EventBasket.getInstance().unregister(observer);
        Notify.notifyChanged(observer.getObserverEventType(), "after unregister");

        assertEquals("[nickname]", seen.toString());
    }
}
