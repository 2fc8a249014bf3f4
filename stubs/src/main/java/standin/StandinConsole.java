// The stand-in server's console sender (behind org.bukkit.command.ConsoleCommandSender): an
// operator with every permission; what it is sent is kept as plain text.
package standin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.kyori.adventure.text.Component;
import org.bukkit.command.ConsoleCommandSender;
import org.jetbrains.annotations.NotNull;

public class StandinConsole implements ConsoleCommandSender {
    private final List<String> messages = new CopyOnWriteArrayList<>();

    /** Plain text of every message the console was sent. */
    public List<String> getMessages() {
        return messages;
    }

    @Override
    public void sendMessage(@NotNull String message) {
        messages.add(StandinServer.plain(message));
    }

    @Override
    public void sendMessage(@NotNull Component message) {
        messages.add(StandinServer.plain(message));
    }

    @Override
    public @NotNull String getName() {
        return "CONSOLE";
    }

    /**
     * Always true here. Bukkit's console is an operator, yet it still lacks permissions that
     * default to false or to not-op.
     */
    @Override
    public boolean hasPermission(@NotNull String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void setOp(boolean value) {
    }
}
