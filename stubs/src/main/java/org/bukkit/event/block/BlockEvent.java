// Stand-in for org.bukkit.event.block.BlockEvent.
package org.bukkit.event.block;

import org.bukkit.block.Block;
import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;

public abstract class BlockEvent extends Event {
    protected Block block;

    public BlockEvent(@NotNull Block theBlock) {
        this.block = theBlock;
    }

    public final @NotNull Block getBlock() {
        return block;
    }
}
