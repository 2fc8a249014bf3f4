// Stand-in for org.bukkit.block.Block.
package org.bukkit.block;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;

public interface Block {
    @NotNull Material getType();
}
