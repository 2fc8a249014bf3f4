// Stand-in for org.bukkit.event.block.BlockPlaceEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * There is no canBuild flag, replaced block state or block placed against here, unlike Bukkit's
 * event.
 */
public class BlockPlaceEvent extends BlockEvent implements Cancellable {
    private final ItemStack itemInHand;
    private final Player player;
    private final EquipmentSlot hand;
    private boolean cancelled;

    public BlockPlaceEvent(@NotNull Block placedBlock, @NotNull ItemStack itemInHand, @NotNull Player thePlayer, @NotNull EquipmentSlot hand) {
        super(placedBlock);
        this.itemInHand = itemInHand;
        this.player = thePlayer;
        this.hand = hand;
    }

    public @NotNull Player getPlayer() {
        return player;
    }

    public @NotNull Block getBlockPlaced() {
        return getBlock();
    }

    public @NotNull ItemStack getItemInHand() {
        return itemInHand;
    }

    public @NotNull EquipmentSlot getHand() {
        return hand;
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
