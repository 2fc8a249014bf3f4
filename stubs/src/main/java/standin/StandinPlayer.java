// The stand-in server's online player (behind org.bukkit.entity.Player). It keeps the plain text of
// every message it is sent, the sounds played to it and the permissions granted to it; its open
// menu, its own 36-slot inventory and its cursor.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import net.kyori.adventure.text.Component;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StandinPlayer implements Player {
    private final StandinServer server;
    private final String name;
    private final UUID uniqueId;
    private final List<String> messages = new CopyOnWriteArrayList<>();
    private final List<Sound> sounds = new CopyOnWriteArrayList<>();
    private final Set<String> permissions = new CopyOnWriteArraySet<>();
    private final StandinPlayerInventory inventory = new StandinPlayerInventory(this);
    private final Inventory crafting = new StandinInventory(this, 5, Component.text("Crafting"));
    private volatile boolean op;
    private volatile boolean online = true;
    private volatile Inventory openTop;
    private volatile ItemStack cursor;

    public StandinPlayer(@NotNull StandinServer server, @NotNull String name, boolean op) {
        this.server = server;
        this.name = name;
        this.op = op;
        this.uniqueId = offlineUuid(name);
    }

    /** The UUID an offline-mode server gives the name. */
    public static UUID offlineUuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** Plain text of every message the player was sent. */
    public List<String> getMessages() {
        return messages;
    }

    /** Every sound played to the player. */
    public List<Sound> getSounds() {
        return sounds;
    }

    /** Permissions granted to the player; others fall back to plugin.yml's defaults. */
    public Set<String> getPermissions() {
        return permissions;
    }

    /** The open menu, or null when none is open. */
    @Nullable Inventory openTop() {
        return openTop;
    }

    void setOnline(boolean online) {
        this.online = online;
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
        return name;
    }

    @Override
    public @NotNull UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public void setOp(boolean value) {
        this.op = value;
    }

    @Override
    public boolean hasPermission(@NotNull String permission) {
        return permissions.contains(permission) || server.permissionDefault(permission, op);
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public @Nullable Player getPlayer() {
        return online ? this : null;
    }

    @Override
    public @NotNull EntityType getType() {
        return EntityType.PLAYER;
    }

    /**
     * This returns a new Location with no world at 0, 64, 0 on every call, while a real player's
     * location carries their world and position.
     */
    @Override
    public @NotNull Location getLocation() {
        return new Location(null, 0, 64, 0);
    }

    /**
     * Always null here, while Bukkit gives the player who last killed this one.
     */
    @Override
    public @Nullable Player getKiller() {
        return null;
    }

    @Override
    public @NotNull PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public @NotNull InventoryView getOpenInventory() {
        Inventory top = openTop;
        return new StandinInventoryView(this, top == null ? crafting : top);
    }

    /** Opens the inventory; an inventory already open is closed first (InventoryCloseEvent). */
    @Override
    public @Nullable InventoryView openInventory(@NotNull Inventory inventory) {
        // No InventoryOpenEvent is fired here, so nothing can cancel the opening. Bukkit fires one
        // and returns null when it is cancelled.
        closeOpen();
        openTop = inventory;
        return getOpenInventory();
    }

    @Override
    public void closeInventory() {
        closeOpen();
    }

    private void closeOpen() {
        Inventory top = openTop;
        if (top == null) return;
        InventoryView view = new StandinInventoryView(this, top);
        openTop = null;
        server.fireEvent(new InventoryCloseEvent(view));
        // What the cursor held goes back into the player's inventory.
        ItemStack held = cursor;
        cursor = null;
        if (!StandinInventory.empty(held)) inventory.addItem(held);
    }

    @Override
    public @NotNull ItemStack getItemOnCursor() {
        ItemStack held = cursor;
        return StandinInventory.empty(held) ? new ItemStack(Material.AIR) : held;
    }

    @Override
    public void setItemOnCursor(@Nullable ItemStack item) {
        this.cursor = StandinInventory.empty(item) ? null : item.clone();
    }

    /**
     * Does nothing here, while Bukkit resends the whole inventory to the client.
     */
    @Override
    public void updateInventory() {
    }

    /**
     * Only the sound is recorded here. The location, volume and pitch are ignored, while Bukkit
     * plays the sound to the client at that location.
     */
    @Override
    public void playSound(@NotNull Location location, @NotNull Sound sound, float volume, float pitch) {
        sounds.add(sound);
    }

    @Override
    public String toString() {
        return "StandinPlayer{" + name + "}";
    }
}
