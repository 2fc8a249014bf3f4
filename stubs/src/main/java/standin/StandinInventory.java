// The stand-in server's inventory (the host's side of org.bukkit.inventory.Inventory): slots, a
// holder and the title its view shows. Stored items are copies; getItem returns the stored stack.
package standin;

import java.util.HashMap;
import net.kyori.adventure.text.Component;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StandinInventory implements Inventory {
    /**
     * Every item stacks to 64 here. Bukkit also caps a stack at the material's own maximum, such
     * as 16 for ender pearls or 1 for swords.
     */
    static final int MAX_STACK = 64;

    private final InventoryHolder holder;
    private final ItemStack[] items;
    private final Component title;

    public StandinInventory(@Nullable InventoryHolder holder, int size, @NotNull Component title) {
        this.holder = holder;
        this.items = new ItemStack[size];
        this.title = title;
    }

    public @NotNull Component title() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public @Nullable ItemStack getItem(int index) {
        ItemStack item = items[index];
        return empty(item) ? null : item;
    }

    @Override
    public void setItem(int index, @Nullable ItemStack item) {
        items[index] = empty(item) ? null : item.clone();
    }

    @Override
    public @NotNull HashMap<Integer, ItemStack> addItem(@NotNull ItemStack... toAdd) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < toAdd.length; i++) {
            ItemStack item = toAdd[i];
            if (empty(item)) continue;
            int remaining = item.getAmount();
            // Similar stacks that are not full first, then empty slots.
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                ItemStack present = items[slot];
                if (!empty(present) && present.isSimilar(item) && present.getAmount() < MAX_STACK) {
                    int moved = Math.min(remaining, MAX_STACK - present.getAmount());
                    present.setAmount(present.getAmount() + moved);
                    remaining -= moved;
                }
            }
            for (int slot = 0; slot < items.length && remaining > 0; slot++) {
                if (empty(items[slot])) {
                    ItemStack stack = item.clone();
                    stack.setAmount(Math.min(remaining, MAX_STACK));
                    items[slot] = stack;
                    remaining -= stack.getAmount();
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public @Nullable ItemStack @NotNull [] getContents() {
        ItemStack[] contents = new ItemStack[items.length];
        for (int i = 0; i < items.length; i++) contents[i] = getItem(i);
        return contents;
    }

    @Override
    public void clear() {
        java.util.Arrays.fill(items, null);
    }

    @Override
    public @Nullable InventoryHolder getHolder() {
        return holder;
    }

    static boolean empty(@Nullable ItemStack item) {
        return item == null || item.getType().isAir() || item.getAmount() <= 0;
    }
}
