/*
 * Fills editor menu inventories from a YAML menu configuration. One routine lays a blank-named
 * background item into listed slots, and the other builds a single item whose lore lists reward
 * strings followed by a footer. Both read keys under "menu.items", skip slots outside 0 until
 * size, and fall back to the caller's defaults when keys are absent.
 */
package cc.veldator.frpass.editor

import cc.veldator.frpass.utils.ItemBuilder
import org.bukkit.configuration.ConfigurationSection
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Player
import org.bukkit.inventory.Inventory

/**
 * Helpers for editor menus: filling the configured background slots and
 * placing a reward-list item built from the menu configuration.
 */
object EditorSupport {

    fun fillBackground(inv: Inventory, config: YamlConfiguration, size: Int) {
        // Without a background section, no background item is placed.
        val bgSection = config.getConfigurationSection("menu.items.background") ?: return
        val bgMat = bgSection.getString("material", "GRAY_STAINED_GLASS_PANE")!!
        val bgItem = ItemBuilder.fromIdentifier(bgMat).setName(" ").build()
        for (slot in bgSection.getIntegerList("slots")) {
            // Out-of-range slots, such as 54 in a 54-slot inventory, are skipped instead of being
            // passed to setItem.
            if (slot in 0 until size) inv.setItem(slot, bgItem)
        }
    }

    fun placeRewardListItem(
        inv: Inventory,
        config: YamlConfiguration,
        key: String,
        defaultSlot: Int,
        defaultMat: String,
        defaultName: String,
        rewards: List<String>,
        emptyText: String,
        entryFormat: String,
        player: Player,
        size: Int
    ) {
        val slot = config.getInt("menu.items.$key.slot", defaultSlot)
        if (slot !in 0 until size) return
        val mat = config.getString("menu.items.$key.material", defaultMat)!!
        val name = config.getString("menu.items.$key.name", defaultName)!!
        val lore = ArrayList<String>()
        if (rewards.isEmpty()) {
            lore.add(emptyText)
        } else {
            // Each reward replaces %reward% in entryFormat, so "&7- %reward%" with "diamond"
            // becomes "&7- diamond".
            rewards.forEach { lore.add(entryFormat.replace("%reward%", it)) }
        }
        // A missing or empty footer list falls back to the built-in click-help lines.
        val footer = config.getStringList("menu.items.$key.lore-footer").ifEmpty {
            listOf("", "&aLeft-Click: &7Add reward", "&eRight-Click: &7Remove last", "&cShift-Right-Click: &7Clear all")
        }
        lore.addAll(footer)
        inv.setItem(slot, ItemBuilder.fromIdentifier(mat).setName(name, player).setLore(lore, player).build())
    }
}
