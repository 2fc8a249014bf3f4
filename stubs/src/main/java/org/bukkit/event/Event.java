// Stand-in for org.bukkit.event.Event: the base of every event the server fires.
package org.bukkit.event;

import org.jetbrains.annotations.NotNull;

/**
 * No getHandlers method is declared here, while Bukkit's Event makes every event return its
 * HandlerList.
 */
public abstract class Event {
    private final boolean async;

    public Event() {
        this(false);
    }

    public Event(boolean isAsync) {
        this.async = isAsync;
    }

    public @NotNull String getEventName() {
        return getClass().getSimpleName();
    }

    public final boolean isAsynchronous() {
        return async;
    }
}
