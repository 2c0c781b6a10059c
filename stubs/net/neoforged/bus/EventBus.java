// Stand-in for the host (Minecraft/NeoForge), not the real class.
package net.neoforged.bus;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.jodah.typetools.TypeResolver;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;

/**
 * Listeners run in the order they were added, with no priorities and no skipping after an event is
 * canceled. NeoForge's bus has both.
 */
public class EventBus implements IEventBus {
    private final List<Map.Entry<Class<?>, Consumer<Event>>> listeners = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        Class<?> eventType = TypeResolver.resolveRawArgument(Consumer.class, listener.getClass());
        listeners.add(Map.entry(eventType, event -> listener.accept((T) event)));
    }

    @Override
    public void register(Object target) {
        for (Method method : target.getClass().getMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && method.getParameterCount() == 1) {
                listeners.add(Map.entry(method.getParameterTypes()[0], event -> {
                    try {
                        method.invoke(target, event);
                    } catch (ReflectiveOperationException e) {
                        throw new RuntimeException(e);
                    }
                }));
            }
        }
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Map.Entry<Class<?>, Consumer<Event>> listener : listeners) {
            if (listener.getKey().isAssignableFrom(event.getClass())) {
                listener.getValue().accept(event);
            }
        }
        return event;
    }
}
