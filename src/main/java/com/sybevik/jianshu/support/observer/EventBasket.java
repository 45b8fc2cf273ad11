package com.sybevik.jianshu.support.observer;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each posted event, on the posting thread, to the registered observers of its type.
 */
public class EventBasket {
    private static final EventBasket INSTANCE = new EventBasket();

    private final List<IEventObserver> observers = new ArrayList<>();

    public static EventBasket getInstance() {
        return INSTANCE;
    }

    public synchronized void register(IEventObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregister(IEventObserver observer) {
        observers.remove(observer);
    }

    public void post(AbsEvent event) {
        List<IEventObserver> receivers;
        synchronized (this) {
            receivers = new ArrayList<>(observers);
        }
        for (IEventObserver observer : receivers) {
            if (observer.getObserverEventType() == event.getType()) {
                observer.onChange(event);
            }
        }
    }
}
