/*
 * One process-wide Observable that hands each posted EventMsg to every registered observer,
 * synchronously on the thread that posts it.
 */
package com.elvenor.advlib.__remote__.ui.incite;

import java.util.Observable;
import java.util.Observer;

/**
 * The SDK's events (EventMsg) to every registered observer.
 */
public class EventBus extends Observable {
    private static final EventBus INSTANCE = new EventBus();

    public static EventBus get() {
        return INSTANCE;
    }

    public void register(Observer observer) {
        addObserver(observer);
    }

    public void unRegister(Observer observer) {
        deleteObserver(observer);
    }

    public void post(EventMsg msg) {
        // notifyObservers calls nobody unless the changed flag has been set first.
        setChanged();
        notifyObservers(msg);
    }
}
