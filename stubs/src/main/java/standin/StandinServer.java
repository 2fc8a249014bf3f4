// The stand-in server: plays the host's part for the plug-in and no more. It loads the plug-in
// named by plugin.yml on the classpath (data folder <root>/plugins/<name>), registers its commands,
// enables and disables it, dispatches events to @EventHandler methods by priority, runs scheduled
// tasks on ticks and holds online players (offline-mode UUIDs). Tests and the Console drive it.
package standin;

import com.github.retrooper.packetevents.PacketEvents;
import com.github.retrooper.packetevents.PacketEventsAPI;
import com.github.retrooper.packetevents.event.PacketReceiveEvent;
import com.github.retrooper.packetevents.protocol.packettype.PacketType;
import io.papermc.paper.event.player.AsyncChatEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.block.Block;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.yaml.snakeyaml.Yaml;

public class StandinServer implements Server, PluginManager {
    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.builder()
        .character('\u00A7').hexColors().useUnusualXRepeatedCharacterHexFormat().build();

    private final File root;
    private final Logger logger = newLogger(null);
    private final StandinScheduler scheduler = new StandinScheduler(logger);
    private final SimpleCommandMap commandMap = new SimpleCommandMap();
    private final StandinConsole console = new StandinConsole();
    private final List<StandinPlayer> players = new CopyOnWriteArrayList<>();
    private final Map<UUID, String> knownNames = new ConcurrentHashMap<>();
    private final List<String> consoleCommandsRun = new CopyOnWriteArrayList<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private volatile List<RegisteredHandler> handlers = Collections.emptyList();
    private JavaPlugin plugin;

    public StandinServer(@NotNull File root) {
        this.root = root;
    }

    // ---- Starting and stopping ----

    /** Loads the plug-in named by plugin.yml on the classpath and enables it. */
    public void start() {
        Bukkit.setServer(this);
        PacketEvents.setAPI(new PacketEventsAPI<>());
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) loader = StandinServer.class.getClassLoader();
        Map<String, Object> yml;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            if (in == null) throw new IllegalStateException("No plugin.yml on the classpath");
            yml = new Yaml().load(in);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read plugin.yml", e);
        }
        // A missing name, version or main becomes the text "null" here, where Bukkit rejects such
        // a plugin.yml as invalid.
        String name = String.valueOf(yml.get("name"));
        PluginDescriptionFile description = new PluginDescriptionFile(name, String.valueOf(yml.get("version")), String.valueOf(yml.get("main")));
        File pluginsFolder = new File(root, "plugins");
        pluginsFolder.mkdirs();
        readPermissions(yml.get("permissions"));
        try {
            Class<? extends JavaPlugin> mainClass = Class.forName(description.getMain(), true, loader).asSubclass(JavaPlugin.class);
            Method create = JavaPlugin.class.getDeclaredMethod("create", Class.class, PluginDescriptionFile.class, File.class, Logger.class);
            create.setAccessible(true);
            plugin = (JavaPlugin) create.invoke(null, mainClass, description, new File(pluginsFolder, name), newLogger(name));
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Cannot create " + description.getMain(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + description.getMain(), e);
        }
        registerCommands(yml.get("commands"));
        try {
            plugin.onLoad();
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Error occurred while loading " + description.getFullName(), t);
        }
        logger.info("Enabling " + description.getFullName());
        if (!setEnabled(true)) setEnabled(false);
    }

    /** Disables the plug-in and drops its tasks, listeners and the online players. */
    public void stop() {
        if (plugin != null && plugin.isEnabled()) {
            logger.info("Disabling " + plugin.getDescription().getFullName());
            setEnabled(false);
        }
        scheduler.cancelAll();
        handlers = Collections.emptyList();
        // Players are dropped without a PlayerQuitEvent, which a real shutdown fires as it kicks
        // each one.
        for (StandinPlayer player : players) player.setOnline(false);
        players.clear();
    }

    private boolean setEnabled(boolean enabled) {
        try {
            Method method = JavaPlugin.class.getDeclaredMethod("setEnabled", boolean.class);
            method.setAccessible(true);
            method.invoke(plugin, enabled);
            return true;
        } catch (InvocationTargetException e) {
            logger.log(Level.SEVERE, "Error occurred while " + (enabled ? "enabling " : "disabling ") + plugin.getName(), e.getCause());
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void readPermissions(Object section) {
        if (!(section instanceof Map)) return;
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) section).entrySet()) {
            if (!(entry.getValue() instanceof Map)) continue;
            Object def = ((Map<?, ?>) entry.getValue()).get("default");
            if (def != null) permissionDefaults.put(entry.getKey().toString().toLowerCase(Locale.ROOT), def.toString().toLowerCase(Locale.ROOT));
        }
    }

    /** Whether a player has a permission not granted to them: plugin.yml's default, else operators only. */
    boolean permissionDefault(String permission, boolean op) {
        String def = permissionDefaults.get(permission.toLowerCase(Locale.ROOT));
        if (def == null) return op;
        switch (def) {
            case "true":
                return true;
            case "false":
                return false;
            // Bukkit drops spaces and accepts more spellings, such as notop or !admin; any of
            // those but "not op" and "!op" falls to the default branch here and counts as op-only.
            case "not op":
            case "!op":
                return !op;
            default:
                return op;
        }
    }

    private void registerCommands(Object section) {
        if (!(section instanceof Map)) return;
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) section).entrySet()) {
            Map<?, ?> props = entry.getValue() instanceof Map ? (Map<?, ?>) entry.getValue() : Collections.emptyMap();
            PluginCommand command = new PluginCommand(entry.getKey().toString(), plugin) {
            };
            if (props.get("description") != null) command.setDescription(props.get("description").toString());
            if (props.get("usage") != null) command.setUsage(props.get("usage").toString());
            Object aliases = props.get("aliases");
            if (aliases instanceof List) {
                List<String> names = new ArrayList<>();
                for (Object alias : (List<?>) aliases) names.add(alias.toString());
                command.setAliases(names);
            } else if (aliases != null) {
                command.setAliases(Collections.singletonList(aliases.toString()));
            }
            if (props.get("permission") != null) command.setPermission(props.get("permission").toString());
            commandMap.register(plugin.getName().toLowerCase(Locale.ROOT), command);
        }
    }

    // ---- What tests and the Console use ----

    /** The loaded plug-in (its main class). */
    public JavaPlugin getPlugin() {
        return plugin;
    }

    public @NotNull StandinConsole getConsole() {
        return console;
    }

    /** Console commands that no plug-in registered: logged, not run (rewards land here). */
    public @NotNull List<String> getConsoleCommandsRun() {
        return consoleCommandsRun;
    }

    public @NotNull StandinScheduler getScheduler() {
        return scheduler;
    }

    public @NotNull StandinPlayer join(@NotNull String name) {
        return join(name, false);
    }

    /** A player joins (PlayerJoinEvent). */
    public @NotNull StandinPlayer join(@NotNull String name, boolean op) {
        if (getPlayerExact(name) != null) throw new IllegalArgumentException(name + " is already online");
        StandinPlayer player = new StandinPlayer(this, name, op);
        knownNames.put(player.getUniqueId(), name);
        players.add(player);
        // Only PlayerJoinEvent fires; the login events a real server fires before it are skipped.
        fireEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The player leaves: their inventory is closed, then PlayerQuitEvent. */
    public void quit(@NotNull String name) {
        StandinPlayer player = player(name);
        player.closeInventory();
        fireEvent(new PlayerQuitEvent(player));
        players.remove(player);
        player.setOnline(false);
    }

    /** The online player with that name (any case). */
    public @NotNull StandinPlayer player(@NotNull String name) {
        Player player = getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name + " is online");
        return (StandinPlayer) player;
    }

    /**
     * Runs a command line (without '/') as the sender. A player's unknown command gets the server's
     * answer; a console command no plug-in registered is logged and recorded instead of run.
     * False when no command ran.
     */
    public boolean command(@NotNull CommandSender sender, @NotNull String line) {
        String commandLine = line.startsWith("/") ? line.substring(1) : line;
        boolean found;
        try {
            found = commandMap.dispatch(sender, commandLine);
        } catch (Throwable t) {
            logger.log(Level.SEVERE, "Unhandled exception executing '" + commandLine + "'", t);
            sender.sendMessage("An internal error occurred while attempting to perform this command");
            return false;
        }
        if (found) return true;
        // A console command no plug-in registered counts as run and gives true here; a real server
        // answers it as unknown and returns false.
        if (sender instanceof ConsoleCommandSender) {
            consoleCommandsRun.add(commandLine);
            logger.info("[console] " + commandLine);
            return true;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    public boolean click(@NotNull String name, int slot) {
        return click(name, slot, ClickType.LEFT, null);
    }

    public boolean click(@NotNull String name, int slot, @NotNull ClickType click) {
        return click(name, slot, click, null);
    }

    /**
     * The player clicks a raw slot of their open inventory, holding cursor on the cursor when given.
     * The click goes through the PacketEvents listeners first; false when none is open or a
     * listener dropped it. Then InventoryClickEvent; when not cancelled the clicked item goes to
     * the cursor (and what the cursor held into the slot).
     */
    public boolean click(@NotNull String name, int slot, @NotNull ClickType click, @Nullable ItemStack cursor) {
        StandinPlayer player = player(name);
        Inventory top = player.openTop();
        if (top == null) return false;
        if (cursor != null) player.setItemOnCursor(cursor);
        PacketReceiveEvent packet = new PacketReceiveEvent(PacketType.Play.Client.CLICK_WINDOW, player);
        PacketEvents.getAPI().getEventManager().callEvent(packet);
        if (packet.isCancelled()) return false;
        InventoryView view = new StandinInventoryView(player, top);
        InventoryClickEvent event = fireEvent(new InventoryClickEvent(view, slot, click));
        // Any click type, shift or right included, just swaps the slot with the cursor; the game's
        // own click rules, such as splitting, merging and shift-moving stacks, are not modelled.
        if (!event.isCancelled() && view.getInventory(slot) != null) {
            ItemStack clicked = view.getItem(slot);
            view.setItem(slot, player.getItemOnCursor());
            player.setItemOnCursor(clicked);
        }
        return true;
    }

    /** The player says something in chat (AsyncChatEvent). */
    public @NotNull AsyncChatEvent chat(@NotNull String name, @NotNull String text) {
        // Only the event fires, on the calling thread; nothing is delivered to other players
        // afterwards, where Paper renders and sends an uncancelled message.
        return fireEvent(new AsyncChatEvent(true, player(name), Component.text(text)));
    }

    public @NotNull BlockBreakEvent breakBlock(@NotNull String name, @NotNull Material material) {
        // Only the event fires; an uncancelled break removes no block and drops nothing, as there
        // is no world.
        return fireEvent(new BlockBreakEvent(new StandinBlock(material), player(name)));
    }

    public @NotNull BlockPlaceEvent placeBlock(@NotNull String name, @NotNull Material material) {
        return fireEvent(new BlockPlaceEvent(new StandinBlock(material), new ItemStack(material), player(name), EquipmentSlot.HAND));
    }

    /** The player kills an entity of that type (EntityDeathEvent, the player as killer). */
    public @NotNull EntityDeathEvent kill(@NotNull String name, @NotNull EntityType type) {
        // The drops list starts empty and no experience is given, where a real death event carries
        // the mob's loot.
        return fireEvent(new EntityDeathEvent(new StandinEntity(type, player(name)), new ArrayList<>()));
    }

    /** The player right-clicks the air with the held item (PlayerInteractEvent). */
    public @NotNull PlayerInteractEvent use(@NotNull String name) {
        StandinPlayer player = player(name);
        ItemStack held = player.getInventory().getItemInMainHand();
        return fireEvent(new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, held.getType().isAir() ? null : held, null, EquipmentSlot.HAND));
    }

    public void close(@NotNull String name) {
        player(name).closeInventory();
    }

    public void tick() {
        scheduler.tick();
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) scheduler.tick();
    }

    /** Passes the event to the @EventHandler methods, LOWEST to MONITOR; returns it. */
    public <T extends Event> @NotNull T fireEvent(@NotNull T event) {
        // Handlers run whatever the state of their plug-in, and no thread check is made; Bukkit
        // skips a disabled plug-in's handlers and rejects a synchronous event fired off the main
        // thread.
        for (RegisteredHandler handler : handlers) {
            if (!handler.type.isInstance(event)) continue;
            if (handler.ignoreCancelled && event instanceof Cancellable && ((Cancellable) event).isCancelled()) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + handler.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                logger.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + handler.plugin.getName(), e);
            }
        }
        return event;
    }

    // ---- PluginManager ----

    @Override
    public synchronized void registerEvents(@NotNull Listener listener, @NotNull Plugin owner) {
        Set<Method> methods = new LinkedHashSet<>();
        Collections.addAll(methods, listener.getClass().getMethods());
        Collections.addAll(methods, listener.getClass().getDeclaredMethods());
        List<RegisteredHandler> all = new ArrayList<>(handlers);
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.isBridge() || method.isSynthetic()) continue;
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                logger.severe(owner.getName() + " attempted to register an invalid EventHandler method signature \"" + method + "\"");
                continue;
            }
            method.setAccessible(true);
            all.add(new RegisteredHandler(listener, method, method.getParameterTypes()[0], annotation.priority(), annotation.ignoreCancelled(), owner));
        }
        all.sort(Comparator.comparing(handler -> handler.priority));
        handlers = all;
    }

    @Override
    public boolean isPluginEnabled(@NotNull String name) {
        // PlaceholderAPI and packetevents always count as enabled although neither is loaded;
        // Bukkit reports false for a plug-in it does not have.
        if (name.equals("PlaceholderAPI") || name.equals("packetevents")) return true;
        return plugin != null && plugin.getName().equals(name) && plugin.isEnabled();
    }

    @Override
    public void callEvent(@NotNull Event event) {
        fireEvent(event);
    }

    // ---- Server ----

    @Override
    public @NotNull PluginManager getPluginManager() {
        return this;
    }

    @Override
    public @NotNull Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(players);
    }

    @Override
    public @Nullable Player getPlayer(@NotNull UUID id) {
        for (StandinPlayer player : players) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return null;
    }

    @Override
    public @Nullable Player getPlayerExact(@NotNull String name) {
        for (StandinPlayer player : players) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    @Override
    public @NotNull OfflinePlayer getOfflinePlayer(@NotNull UUID id) {
        Player online = getPlayer(id);
        return online != null ? online : new StandinOfflinePlayer(id, knownNames.get(id));
    }

    @Override
    public boolean dispatchCommand(@NotNull CommandSender sender, @NotNull String commandLine) {
        return command(sender, commandLine);
    }

    @Override
    public @NotNull ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public @NotNull Inventory createInventory(@Nullable InventoryHolder owner, int size, @NotNull Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Chests must have a size that is a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new StandinInventory(owner, size, title);
    }

    @Override
    public @NotNull CommandMap getCommandMap() {
        return commandMap;
    }

    // ---- Helpers ----

    /** Plain text of a component. */
    public static @NotNull String plain(@NotNull Component component) {
        return PlainTextComponentSerializer.plainText().serialize(component);
    }

    /** Plain text of legacy (section sign) text: the colour codes are dropped. */
    public static @NotNull String plain(@NotNull String legacy) {
        return plain(LEGACY.deserialize(legacy));
    }

    /** A logger printing to standard output, its lines prefixed with [prefix] when given. */
    static Logger newLogger(@Nullable String prefix) {
        Logger logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) return;
                StringBuilder line = new StringBuilder();
                if (prefix != null) line.append('[').append(prefix).append("] ");
                if (record.getLevel() != Level.INFO) line.append(record.getLevel().getName()).append(": ");
                String message = record.getMessage();
                Object[] params = record.getParameters();
                line.append(params == null || params.length == 0 || message == null ? message : MessageFormat.format(message, params));
                synchronized (System.out) {
                    System.out.println(line);
                    if (record.getThrown() != null) record.getThrown().printStackTrace(System.out);
                    System.out.flush();
                }
            }

            @Override
            public void flush() {
                System.out.flush();
            }

            @Override
            public void close() {
            }
        });
        return logger;
    }

    private static final class RegisteredHandler {
        final Listener listener;
        final Method method;
        final Class<?> type;
        final EventPriority priority;
        final boolean ignoreCancelled;
        final Plugin plugin;

        RegisteredHandler(Listener listener, Method method, Class<?> type, EventPriority priority, boolean ignoreCancelled, Plugin plugin) {
            this.listener = listener;
            this.method = method;
            this.type = type;
            this.priority = priority;
            this.ignoreCancelled = ignoreCancelled;
            this.plugin = plugin;
        }
    }

    /** A block of one material (no world behind it). */
    private static final class StandinBlock implements Block {
        private final Material type;

        StandinBlock(Material type) {
            this.type = type;
        }

        @Override
        public @NotNull Material getType() {
            return type;
        }
    }

    /** A player known by UUID who is not online. */
    private static final class StandinOfflinePlayer implements OfflinePlayer {
        private final UUID uniqueId;
        private final String name;

        StandinOfflinePlayer(UUID uniqueId, String name) {
            this.uniqueId = uniqueId;
            this.name = name;
        }

        @Override
        public @NotNull UUID getUniqueId() {
            return uniqueId;
        }

        @Override
        public @Nullable String getName() {
            return name;
        }

        @Override
        public boolean isOnline() {
            return false;
        }

        @Override
        public @Nullable Player getPlayer() {
            return null;
        }

        @Override
        public boolean isOp() {
            // Always false, and setOp below ignores its value; Bukkit reads the server's operator
            // list.
            return false;
        }

        @Override
        public void setOp(boolean value) {
        }
    }

    /** A mob killed by a player. */
    private static final class StandinEntity implements LivingEntity {
        private final EntityType type;
        private final Player killer;
        private final UUID uniqueId = UUID.randomUUID();

        StandinEntity(EntityType type, Player killer) {
            this.type = type;
            this.killer = killer;
        }

        @Override
        public @Nullable Player getKiller() {
            return killer;
        }

        @Override
        public @NotNull UUID getUniqueId() {
            return uniqueId;
        }

        @Override
        public @NotNull EntityType getType() {
            return type;
        }

        @Override
        public @NotNull Location getLocation() {
            // The location has no world, where a real entity's location always names its world.
            return new Location(null, 0, 64, 0);
        }

        @Override
        public void sendMessage(@NotNull String message) {
        }

        @Override
        public @NotNull String getName() {
            // Gives Zombie for ZOMBIE but Cave_spider for CAVE_SPIDER, where the game names it
            // Cave Spider.
            String lower = type.name().toLowerCase(Locale.ROOT);
            return Character.toUpperCase(lower.charAt(0)) + lower.substring(1);
        }

        @Override
        public boolean hasPermission(@NotNull String name) {
            // Always false; Bukkit's permission handling gives a non-operator entity the
            // permissions whose default allows non-operators.
            return false;
        }

        @Override
        public boolean isOp() {
            return false;
        }

        @Override
        public void setOp(boolean value) {
        }
    }
}
