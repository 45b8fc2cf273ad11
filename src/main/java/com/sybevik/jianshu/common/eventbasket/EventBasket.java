package com.sybevik.jianshu.common.eventbasket;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each posted event to the registered observers of its type, on the posting thread.
 */
public class EventBasket {

    private static final EventBasket INSTANCE = new EventBasket();

    private final List<Observer2> observers = new CopyOnWriteArrayList<>();

    public static EventBasket getInstance() {
        return INSTANCE;
    }

    public void register(Observer2 observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregister(Observer2 observer) {
        observers.remove(observer);
    }

    public void addObserver(Observer2 observer) {
        register(observer);
    }

    public void removeObserver(Observer2 observer) {
        unregister(observer);
    }

    public void post(EventMessage event) {
        if (event == null) {
            return;
        }
        for (Observer2 observer : observers) {
            if (observer.getEventType() == event.getType()) {
                observer.onEvent(event);
            }
        }
    }
}
