/*
 * Wraps one ItemStack and its ItemMeta: the setters edit the meta, and build writes the meta back
 * and returns the same stack. Setters called after build change only the meta until build runs
 * again.
 */
package cc.veldator.frpass.utils

import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.ItemMeta

/**
 * Builds an item step by step. Every setter changes this builder and returns it, so calls can be
 * chained or made one at a time.
 */
class ItemBuilder(material: Material) {

    companion object {
        /**
         * A null, blank or unknown identifier gives the fallback material.
         */
        fun fromIdentifier(identifier: String?, fallback: Material = Material.STONE): ItemBuilder {
            // matchMaterial accepts names such as diamond_sword, in any case.
            val material = if (identifier.isNullOrBlank()) null else Material.matchMaterial(identifier)
            return ItemBuilder(material ?: fallback)
        }
    }

    private val item = ItemStack(material)

    // Materials such as AIR have no meta, so every setter then does nothing.
    private val meta: ItemMeta? = item.itemMeta

    fun setName(name: String, player: Player? = null): ItemBuilder {
        meta?.displayName(ColorUtils.toItemComponent(player, name))
        return this
    }

    fun setLore(lore: List<String>, player: Player? = null): ItemBuilder {
        meta?.lore(ColorUtils.toItemComponents(player, lore))
        return this
    }

    /**
     * 0 means no custom model data.
     */
    fun setCustomModelData(data: Int): ItemBuilder {
        // Passing null removes any existing value.
        meta?.setCustomModelData(if (data == 0) null else data)
        return this
    }

    /**
     * false clears the override, so the item glows only if it would by itself.
     */
    fun setGlow(glow: Boolean): ItemBuilder {
        // true forces the glint whether or not the item is enchanted.
        meta?.setEnchantmentGlintOverride(if (glow) true else null)
        return this
    }

    fun build(): ItemStack {
        // ItemMeta is a copy, so it is set back on the item here.
        if (meta != null) item.itemMeta = meta
        // Each call returns this same stack, not a copy.
        return item
    }
}
