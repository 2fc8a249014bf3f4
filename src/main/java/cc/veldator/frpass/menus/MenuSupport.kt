/*
 * Shared builders for menu inventories and for items described in configuration sections. An item
 * section gives a material, an optional name and lore, a custom model data value and, for placed
 * items, a list of slots. One item is built per section and set into every listed slot that fits
 * the inventory.
 */
package cc.veldator.frpass.menus

import cc.veldator.frpass.utils.ColorUtils
import cc.veldator.frpass.utils.ItemBuilder
import org.bukkit.Bukkit
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder
import org.bukkit.inventory.ItemStack

/**
 * Helpers shared by the player and editor menus: the inventory with a coloured title and the
 * items configured under a menu's "items" section.
 */
object MenuSupport {

    fun createInventory(holder: InventoryHolder, size: Int, player: Player?, title: String): Inventory {
        // The title is coloured for the given player, or without one when the player is null.
        return Bukkit.createInventory(holder, size, ColorUtils.toComponent(player, title))
    }

    /**
     * Places the item configured at `<key>` (material, name, lore, custom-model-data) into each of
     * its `slots`. Slots outside the size are skipped. The replacer, when given, is applied to the
     * name and every lore line.
     */
    fun placeSectionItem(
        inv: Inventory,
        section: ConfigurationSection,
        key: String,
        player: Player?,
        size: Int,
        replacer: ((String) -> String)? = null
    ) {
        val itemSection = section.getConfigurationSection(key) ?: return
        val item = buildItem(itemSection, player, replacer)
        for (slot in itemSection.getIntegerList("slots")) {
            // With size 27 and slots [0, 26, 27], only slots 0 and 26 are filled.
            if (slot in 0 until size) inv.setItem(slot, item)
        }
    }

    /**
     * The item of the section's "background" entry, or null when there is none.
     */
    fun buildBackgroundItem(section: ConfigurationSection?, player: Player?): ItemStack? {
        val bgSection = section?.getConfigurationSection("background") ?: return null
        return buildItem(bgSection, player, null)
    }

    private fun buildItem(itemSection: ConfigurationSection, player: Player?, replacer: ((String) -> String)?): ItemStack {
        // A missing or unknown material falls back to STONE.
        val builder = ItemBuilder.fromIdentifier(itemSection.getString("material"))
        // A missing name leaves the material's own name.
        itemSection.getString("name")?.let { builder.setName(replacer?.invoke(it) ?: it, player) }
        val lore = itemSection.getStringList("lore")
        // Lore is set only when it is configured, so an empty list leaves it unset.
        if (lore.isNotEmpty()) builder.setLore(lore.map { replacer?.invoke(it) ?: it }, player)
        // A value of 0, which is also the result when the key is absent, leaves no custom model
        // data.
        builder.setCustomModelData(itemSection.getInt("custom-model-data", 0))
        return builder.build()
    }
}
