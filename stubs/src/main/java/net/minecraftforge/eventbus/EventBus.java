// Stand-in for Forge's EventBus: listeners by event type, called in the order they were added.
package net.minecraftforge.eventbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraftforge.eventbus.api.EventPriority;

public class EventBus {
    private record Listener<T>(Class<T> eventType, Consumer<T> consumer) {
        void accept(Object event) {
            if (eventType.isInstance(event)) consumer.accept(eventType.cast(event));
        }
    }

    private final List<Listener<?>> listeners = new CopyOnWriteArrayList<>();

    /**
     * Ignores priority and receiveCancelled, unlike Forge's bus, which calls listeners by
     * priority.
     */
    public <T> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer) {
        listeners.add(new Listener<>(eventType, consumer));
    }

    public void post(Object event) {
        for (Listener<?> listener : listeners) listener.accept(event);
    }
}
