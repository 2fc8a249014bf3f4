/*
 * Builds and opens the leaderboard menu from leaderboard_menu.yml. Fixed items under menu.items
 * are placed through MenuSupport. The "entry" item is a template instead, rendered once per
 * configured entry slot with placeholders filled from leaderboardManager. The holder tags the
 * inventory as LEADERBOARD page 1, and menuManager records the same type and page for the player
 * after opening.
 */
package cc.veldator.frpass.menus

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.utils.ItemBuilder
import org.bukkit.Bukkit
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.meta.SkullMeta

class LeaderboardMenu(private val plugin: FrPass) {

    fun open(player: Player) {
        val menuConfig = plugin.menuManager.getMenuConfig("leaderboard_menu.yml")
        val size = menuConfig.getInt("menu.size", 36)

        val holder = MenuInventoryHolder(MenuManager.MenuType.LEADERBOARD, 1)
        val inv = MenuSupport.createInventory(
            holder,
            size,
            player,
            menuConfig.getString("menu.title", "&8Leaderboard")!!
        )

        val section = menuConfig.getConfigurationSection("menu.items")
        section?.getKeys(false)?.forEach { key ->
            if (key != "entry") MenuSupport.placeSectionItem(inv, section, key, player, size)
        }

        val entrySection = section?.getConfigurationSection("entry")
        if (entrySection != null) {
            val material = entrySection.getString("material", "PLAYER_HEAD")!!
            val cmd = entrySection.getInt("custom-model-data", 0)
            val entrySlots = menuConfig.getIntegerList("menu.entry-slots")

            entrySlots.forEachIndexed { index, slot ->
                val rank = index + 1
                // A rank with no leaderboard entry leaves its slot empty, and so does a slot
                // outside 0 until size.
                val entry = plugin.leaderboardManager.get(rank) ?: return@forEachIndexed
                if (slot !in 0 until size) return@forEachIndexed

                // With rank 2, the template "#%rank% %name%" becomes "#2 " followed by the entry's
                // name.
                fun rep(text: String) = text.replace("%rank%", rank.toString())
                    .replace("%name%", entry.name)
                    .replace("%tier%", entry.level.toString())
                    .replace("%xp%", entry.xp.toString())

                val item = ItemBuilder.fromIdentifier(material, Material.PLAYER_HEAD)
                    .setName(rep(entrySection.getString("name", "")!!), player)
                    .setLore(entrySection.getStringList("lore").map(::rep), player)
                    .setCustomModelData(cmd)
                    .build()

                (item.itemMeta as? SkullMeta)?.let {
                    it.owningPlayer = Bukkit.getOfflinePlayer(entry.uuid)
                    item.itemMeta = it
                }

                inv.setItem(slot, item)
            }
        }

        player.openInventory(inv)
        plugin.menuManager.setOpenMenu(player, MenuManager.MenuType.LEADERBOARD, 1)
    }
}
