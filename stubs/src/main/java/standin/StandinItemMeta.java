// The stand-in server's ItemMeta (the host's item data behind org.bukkit.inventory.meta.ItemMeta).
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps four item properties in plain fields, copying lore in and out.
 */
public class StandinItemMeta implements ItemMeta {
    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private Boolean glintOverride;

    /** A fresh meta for an item of that material: a skull meta for PLAYER_HEAD. */
    public static ItemMeta forType(Material type) {
        // Only PLAYER_HEAD gets its own meta type in this stub, unlike the server, which has many.
        return type == Material.PLAYER_HEAD ? new StandinSkullMeta() : new StandinItemMeta();
    }

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public @Nullable Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(@Nullable Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    public @Nullable List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(@Nullable List<? extends Component> lore) {
        this.lore = lore == null || lore.isEmpty() ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        // Unset gives 0 in this stub, while the server throws IllegalStateException.
        return customModelData == null ? 0 : customModelData;
    }

    @Override
    public void setCustomModelData(@Nullable Integer data) {
        this.customModelData = data;
    }

    @Override
    public boolean hasEnchantmentGlintOverride() {
        return glintOverride != null;
    }

    @Override
    public @NotNull Boolean getEnchantmentGlintOverride() {
        // Unset gives false in this stub, while the server throws IllegalStateException.
        return glintOverride != null && glintOverride;
    }

    @Override
    public void setEnchantmentGlintOverride(@Nullable Boolean override) {
        this.glintOverride = override;
    }

    @Override
    public @NotNull StandinItemMeta clone() {
        try {
            StandinItemMeta copy = (StandinItemMeta) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || obj.getClass() != getClass()) return false;
        StandinItemMeta other = (StandinItemMeta) obj;
        return Objects.equals(displayName, other.displayName) && Objects.equals(lore, other.lore)
            && Objects.equals(customModelData, other.customModelData) && Objects.equals(glintOverride, other.glintOverride);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, customModelData, glintOverride);
    }

    @Override
    public String toString() {
        List<String> plainLore = null;
        if (lore != null) {
            plainLore = new ArrayList<>();
            for (Component line : lore) plainLore.add(StandinServer.plain(line));
        }
        return "meta{name=" + (displayName == null ? null : StandinServer.plain(displayName)) + ", lore=" + plainLore
            + ", customModelData=" + customModelData + ", glint=" + glintOverride + "}";
    }
}
