/*
 * Builds and opens the main menu from main_menu.yml, placing each configured item through
 * MenuSupport. The leaderboard button appears only when leaderboard.menu-enabled in the main
 * config is true, which is the default. Otherwise the button's slots get the background item
 * instead. The holder and menuManager both record the menu as MAIN page 1.
 */
package cc.veldator.frpass.menus

import cc.veldator.frpass.FrPass
import org.bukkit.entity.Player

class MainMenu(private val plugin: FrPass) {

    fun open(player: Player) {
        val menuConfig = plugin.menuManager.getMenuConfig("main_menu.yml")
        val size = menuConfig.getInt("menu.size", 27)

        val holder = MenuInventoryHolder(MenuManager.MenuType.MAIN, 1)
        val inv = MenuSupport.createInventory(
            holder,
            size,
            player,
            menuConfig.getString("menu.title", "&8Main Menu")!!
        )

        val section = menuConfig.getConfigurationSection("menu.items")
        if (section != null) {
            val leaderboardEnabled = plugin.configManager.config.getBoolean("leaderboard.menu-enabled", true)
            // This is built once before the loop and reused for every slot of a disabled button.
            val backgroundItem = MenuSupport.buildBackgroundItem(section, player)

            for (key in section.getKeys(false)) {
                // A disabled leaderboard button is replaced by the background filler
                if (key == "leaderboard_button" && !leaderboardEnabled) {
                    section.getIntegerList("$key.slots").forEach { slot ->
                        if (slot in 0 until size) inv.setItem(slot, backgroundItem)
                    }
                    continue
                }

                MenuSupport.placeSectionItem(inv, section, key, player, size)
            }
        }

        player.openInventory(inv)
        plugin.menuManager.setOpenMenu(player, MenuManager.MenuType.MAIN, 1)
    }
}
