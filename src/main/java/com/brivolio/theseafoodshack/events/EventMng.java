/*
 * A process-wide listener registry. fireEvent walks a copy of the list, so a listener may add or
 * remove listeners while an event is being delivered. A listener added during delivery is not
 * called for that event.
 */
package com.brivolio.theseafoodshack.events;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each fired event to the registered listeners, in registration order.
 */
public class EventMng {

    public interface EventListener {
        void onEvent(Event event);
    }

    private static final EventMng instance = new EventMng();

    private final List<EventListener> mListeners = new ArrayList<>();

    public static EventMng getInstance() {
        return instance;
    }

    public void addListener(EventListener listener) {
        // Adding the same listener twice makes it receive each event twice.
        mListeners.add(listener);
    }

    public void removeListener(EventListener listener) {
        // Removes one occurrence; an unknown listener is ignored.
        mListeners.remove(listener);
    }

    public void fireEvent(Event event) {
        for (EventListener listener : new ArrayList<>(mListeners)) {
            listener.onEvent(event);
        }
    }
}
