// The stand-in server's SkullMeta (the host's data of a PLAYER_HEAD, behind
// org.bukkit.inventory.meta.SkullMeta).
package standin;

import java.util.Objects;
import org.bukkit.OfflinePlayer;
import org.bukkit.inventory.meta.SkullMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class StandinSkullMeta extends StandinItemMeta implements SkullMeta {
    private OfflinePlayer owningPlayer;

    @Override
    public @Nullable OfflinePlayer getOwningPlayer() {
        return owningPlayer;
    }

    @Override
    public boolean setOwningPlayer(@Nullable OfflinePlayer owner) {
        // Keeps the player object itself, which the getter hands back; CraftBukkit stores a
        // profile built from the player.
        this.owningPlayer = owner;
        return true;
    }

    @Override
    public @NotNull StandinSkullMeta clone() {
        return (StandinSkullMeta) super.clone();
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj) && Objects.equals(ownerId(), ((StandinSkullMeta) obj).ownerId());
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hashCode(ownerId());
    }

    private Object ownerId() {
        return owningPlayer == null ? null : owningPlayer.getUniqueId();
    }
}
