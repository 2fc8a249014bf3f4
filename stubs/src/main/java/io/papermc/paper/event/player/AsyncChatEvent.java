// Stand-in for Paper's io.papermc.paper.event.player.AsyncChatEvent: a chat line as a Component.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.player.PlayerEvent;
import org.jetbrains.annotations.NotNull;

public class AsyncChatEvent extends PlayerEvent implements Cancellable {
    private final Component originalMessage;
    private Component message;
    private boolean cancelled;

    /**
     * Paper's constructor also takes viewers, a renderer, the original message and a signed
     * message; here the original is the given message.
     */
    public AsyncChatEvent(boolean async, @NotNull Player player, @NotNull Component message) {
        super(player, async);
        this.originalMessage = message;
        this.message = message;
    }

    public @NotNull Component message() {
        return message;
    }

    public void message(@NotNull Component message) {
        this.message = message;
    }

    public @NotNull Component originalMessage() {
        return originalMessage;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }
}
