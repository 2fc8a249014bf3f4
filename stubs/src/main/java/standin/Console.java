// The stand-in server's terminal console: starts the server in a folder (first argument, default
// ./server) with the plug-in enabled, reads lines from standard input and prints, after each line
// and one tick, what every player and the console were sent and every open inventory that changed.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.entity.EntityType;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public final class Console {
    private final StandinServer server;
    /** Player -> how many of their messages were printed. */
    private final Map<StandinPlayer, Integer> printed = new LinkedHashMap<>();
    /** Player -> the last printed state of their open inventory (null: none open). */
    private final Map<StandinPlayer, String> shown = new HashMap<>();
    private int consolePrinted;

    private Console(StandinServer server) {
        this.server = server;
    }

    public static void main(String[] args) throws IOException {
        File root = new File(args.length > 0 ? args[0] : "./server");
        StandinServer server = new StandinServer(root);
        server.start();
        System.out.println("Stand-in server running in " + root.getAbsoluteFile().toPath().normalize());
        Console console = new Console(server);
        console.printUpdates();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            if (line.isEmpty()) continue;
            if (line.equals("stop")) break;
            try {
                console.run(line);
            } catch (RuntimeException e) {
                System.out.println("Error: " + e.getMessage());
            }
            server.tick();
            sleep();
            console.printUpdates();
        }
        server.stop();
        System.exit(0);
    }

    private void run(String line) {
        String[] words = line.split("\\s+", 3);
        String first = words[0];
        switch (first) {
            case "join":
                StandinPlayer joined = server.join(arg(words, 1, "join NAME [op]"), words.length > 2 && words[2].equalsIgnoreCase("op"));
                printed.put(joined, 0);
                return;
            case "quit":
                server.quit(arg(words, 1, "quit NAME"));
                return;
            case "console":
                server.command(server.getConsole(), line.substring("console".length()).trim());
                return;
            case "wait":
                int ticks = Integer.parseInt(arg(words, 1, "wait TICKS"));
                for (int i = 0; i < ticks; i++) {
                    server.tick();
                    sleep();
                }
                return;
            default:
                break;
        }
        StandinPlayer player = server.player(first);
        String rest = line.substring(first.length()).trim();
        if (rest.startsWith("/")) {
            server.command(player, rest.substring(1));
            return;
        }
        String[] parts = rest.split("\\s+", 2);
        String verb = parts[0].toLowerCase(Locale.ROOT);
        String value = parts.length > 1 ? parts[1].trim() : "";
        switch (verb) {
            case "click": {
                String[] clickArgs = value.split("\\s+");
                int slot = Integer.parseInt(clickArgs[0]);
                ClickType type = clickArgs.length > 1 ? ClickType.valueOf(clickArgs[1].toUpperCase(Locale.ROOT)) : ClickType.LEFT;
                if (!server.click(player.getName(), slot, type, null)) System.out.println(player.getName() + " click dropped");
                break;
            }
            case "cursor":
                player.setItemOnCursor(new ItemStack(material(value)));
                break;
            case "chat":
                server.chat(player.getName(), value);
                break;
            case "break":
                server.breakBlock(player.getName(), material(value));
                break;
            case "place":
                server.placeBlock(player.getName(), material(value));
                break;
            case "kill":
                server.kill(player.getName(), EntityType.valueOf(value.toUpperCase(Locale.ROOT)));
                break;
            case "use":
                server.use(player.getName());
                break;
            case "inventory":
                printInventory(player);
                break;
            case "close":
                server.close(player.getName());
                break;
            default:
                throw new IllegalArgumentException("Unknown line: " + line);
        }
    }

    private static String arg(String[] words, int index, String usage) {
        if (words.length <= index) throw new IllegalArgumentException("Usage: " + usage);
        return words[index];
    }

    private static Material material(String name) {
        Material material = Material.matchMaterial(name);
        if (material == null) throw new IllegalArgumentException("Unknown material: " + name);
        return material;
    }

    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Prints the messages sent since the last print and every open inventory that changed. */
    private void printUpdates() {
        for (Object online : server.getOnlinePlayers()) printed.putIfAbsent((StandinPlayer) online, 0);
        for (Map.Entry<StandinPlayer, Integer> entry : printed.entrySet()) {
            List<String> messages = entry.getKey().getMessages();
            for (int i = entry.getValue(); i < messages.size(); i++) {
                System.out.println(entry.getKey().getName() + " <- " + messages.get(i));
            }
            entry.setValue(messages.size());
        }
        List<String> consoleMessages = server.getConsole().getMessages();
        for (int i = consolePrinted; i < consoleMessages.size(); i++) {
            System.out.println("console <- " + consoleMessages.get(i));
        }
        consolePrinted = consoleMessages.size();
        for (StandinPlayer player : printed.keySet()) {
            Inventory top = player.isOnline() ? player.openTop() : null;
            String state = top == null ? null : describe(player.getOpenInventory().title(), top);
            String before = shown.get(player);
            if (state == null ? before != null : !state.equals(before)) {
                System.out.println(state == null ? player.getName() + " closed the inventory" : player.getName() + " sees " + state);
            }
            shown.put(player, state);
        }
        printed.keySet().removeIf(player -> !player.isOnline());
        shown.keySet().removeIf(player -> !player.isOnline());
    }

    private void printInventory(StandinPlayer player) {
        Inventory top = player.openTop();
        if (top != null) System.out.println(player.getName() + " sees " + describe(player.getOpenInventory().title(), top));
        System.out.println(describe(Component.text(player.getName() + " inventory (held slot " + player.getInventory().getHeldItemSlot() + ")"), player.getInventory()));
        ItemStack cursor = player.getItemOnCursor();
        if (!cursor.getType().isAir()) System.out.println(player.getName() + " cursor " + item(cursor));
    }

    /** The title, then one line per filled slot. */
    private static String describe(Component title, Inventory inventory) {
        String slots = slots(inventory);
        return StandinServer.plain(title) + (slots.isEmpty() ? "" : System.lineSeparator() + slots);
    }

    private static String slots(Inventory inventory) {
        List<String> lines = new ArrayList<>();
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) lines.add("[" + slot + "] " + item(item));
        }
        return String.join(System.lineSeparator(), lines);
    }

    /** MATERIAL [xAMOUNT] name | lore | lore, in plain text. */
    private static String item(ItemStack item) {
        StringBuilder text = new StringBuilder(item.getType().name());
        if (item.getAmount() > 1) text.append(" x").append(item.getAmount());
        ItemMeta meta = item.getItemMeta();
        String name = meta == null || meta.displayName() == null ? "" : StandinServer.plain(meta.displayName());
        if (!name.isBlank()) text.append(' ').append(name);
        List<Component> lore = meta == null ? null : meta.lore();
        if (lore != null) {
            for (Component line : lore) text.append(" | ").append(StandinServer.plain(line));
        }
        return text.toString();
    }
}
