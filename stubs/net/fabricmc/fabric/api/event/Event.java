// Stand-in for Fabric API: an event is the list of its listeners, called in registration order.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The host fires the event by calling each listener in turn. */
    public List<T> listeners() {
        return listeners;
    }
}
