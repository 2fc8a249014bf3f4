/*
 * Handles inventory events for the player menus identified by a MenuInventoryHolder on the top
 * inventory. Each click is cancelled first, then sent to the tier handler or the reroll handler
 * for the pass or quests menu, and any slot those do not use goes to the configured buttons. The
 * tier and quest handlers rebuild the same paging the menus use from the menu config, so slot
 * lists and page numbers must match how the menus were drawn. The reroll selection is a mutable
 * set held by MenuManager and changed here in place. After every state change the menu is
 * reopened, which redraws it from current data.
 */
package cc.veldator.frpass.listeners

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.menus.MenuInventoryHolder
import cc.veldator.frpass.menus.MenuManager
import cc.veldator.frpass.model.PlayerData
import cc.veldator.frpass.model.Tier
import cc.veldator.frpass.utils.SoundUtils
import cc.veldator.frpass.utils.sendMsg
import org.bukkit.Bukkit
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.inventory.InventoryClickEvent
import org.bukkit.event.inventory.InventoryCloseEvent
import org.bukkit.event.inventory.InventoryDragEvent

/**
 * Routes clicks in the player menus (main, quests, pass, leaderboard) to their actions and keeps
 * every item in place.
 */
class MenuListener(private val plugin: FrPass) : Listener {

    companion object {
        /**
         * Only these item keys, compared in lower case, trigger actions; every other configured
         * item is decoration.
         */
        private val BUTTON_KEYS = setOf(
            "quests_button", "pass_button", "leaderboard_button",
            "back_button", "prev_page", "next_page", "close_button"
        )
    }

    /**
     * HIGHEST priority runs after lower-priority handlers, so this cancel takes effect even if an
     * earlier handler left the event uncancelled.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    fun onInventoryClick(event: InventoryClickEvent) {
        val player = event.whoClicked as? Player ?: return
        val topInventory = event.view.topInventory
        val holder = topInventory.holder as? MenuInventoryHolder ?: return

        // Every click is cancelled while a menu is on top, including clicks in the player's own
        // inventory, so no item moves in or out.
        event.isCancelled = true
        // Re-sends the inventory to the client so that an item the client moved locally snaps
        // back.
        player.updateInventory()

        // Clicks outside the menu stay cancelled but trigger no action.
        val slot = event.rawSlot
        // rawSlot numbers the top inventory from 0 to size - 1, then the player's inventory after
        // it, and -999 for clicks outside the window.
        if (slot !in 0 until topInventory.size) return

        // The tier and quest slots are handled first; a slot they do not use falls through to the
        // configured buttons.
        val handled = when (holder.type) {
            MenuManager.MenuType.PASS -> handlePassClick(player, slot, holder.page)
            MenuManager.MenuType.QUESTS -> handleQuestsClick(player, slot, holder.page)
            else -> false
        }
        if (!handled) handleButtonClick(player, slot, holder)
    }

    /**
     * An exhaustive when expression, so a new MenuType does not compile until it is given a file
     * here and in openMenu.
     */
    private fun menuFile(type: MenuManager.MenuType): String = when (type) {
        MenuManager.MenuType.MAIN -> "main_menu.yml"
        MenuManager.MenuType.QUESTS -> "quests_menu.yml"
        MenuManager.MenuType.PASS -> "pass_menu.yml"
        MenuManager.MenuType.LEADERBOARD -> "leaderboard_menu.yml"
    }

    private fun openMenu(player: Player, type: MenuManager.MenuType, page: Int) {
        // The menus clamp the page, so page 0 or one past the end shows the first or last page.
        when (type) {
            MenuManager.MenuType.MAIN -> plugin.menuManager.openMainMenu(player)
            MenuManager.MenuType.QUESTS -> plugin.menuManager.openQuestsMenu(player, page)
            MenuManager.MenuType.PASS -> plugin.menuManager.openPassMenu(player, page)
            MenuManager.MenuType.LEADERBOARD -> plugin.menuManager.openLeaderboardMenu(player)
        }
    }

    private fun handleButtonClick(player: Player, slot: Int, holder: MenuInventoryHolder) {
        val section = plugin.menuManager.getMenuConfig(menuFile(holder.type))
            .getConfigurationSection("menu.items") ?: return
        // Keys are matched case-insensitively, as the menus do. Other keys (background, info)
        // have no action.
        val key = section.getKeys(false).firstOrNull {
            // The first key in config order whose slots list holds the clicked slot wins if two
            // buttons share a slot.
            it.lowercase() in BUTTON_KEYS && slot in section.getIntegerList("$it.slots")
        } ?: return

        when (key.lowercase()) {
            "quests_button" -> plugin.menuManager.openQuestsMenu(player)
            "pass_button" -> plugin.menuManager.openPassMenu(player)
            // The main menu shows the background instead of a disabled leaderboard button.
            "leaderboard_button" -> if (plugin.configManager.config.getBoolean("leaderboard.menu-enabled", true)) {
                plugin.menuManager.openLeaderboardMenu(player)
            }
            "back_button" -> plugin.menuManager.openMainMenu(player)
            "prev_page" -> openMenu(player, holder.type, holder.page - 1)
            "next_page" -> openMenu(player, holder.type, holder.page + 1)
            "close_button" -> player.closeInventory()
        }
    }

    /**
     * A free or premium tier slot claims the tier it shows, with the same paging as PassMenu.
     * Returns false when the slot shows no tier.
     */
    private fun handlePassClick(player: Player, slot: Int, page: Int): Boolean {
        val menuConfig = plugin.menuManager.getMenuConfig("pass_menu.yml")
        val freeTierSlots = menuConfig.getIntegerList("menu.free-tier-slots")
        val premiumTierSlots = menuConfig.getIntegerList("menu.premium-tier-slots")
        val pageMaxTiers = minOf(freeTierSlots.size, premiumTierSlots.size)

        val freeIndex = freeTierSlots.indexOf(slot)
        val premiumIndex = premiumTierSlots.indexOf(slot)
        val premium = freeIndex !in 0 until pageMaxTiers
        val index = if (!premium) freeIndex else premiumIndex
        if (index !in 0 until pageMaxTiers) return false

        val tier = plugin.tierManager.getTier((page - 1) * pageMaxTiers + index + 1) ?: return false
        // Without loaded data the click is consumed and nothing happens, so no configured button
        // at that slot fires.
        val data = plugin.playerDataManager.getPlayer(player.uniqueId) ?: return true

        claimTier(player, data, tier, premium)
        // Reopening redraws the page, so the claimed state shows at once.
        plugin.menuManager.openPassMenu(player, page)
        return true
    }

    private fun claimTier(player: Player, data: PlayerData, tier: Tier, premium: Boolean) {
        val tierText = tier.level.toString()
        // This is the player's own set, so the add below changes the stored data directly before
        // it is saved.
        val claimed = if (premium) data.claimedPremiumTiers else data.claimedTiers
        // The checks run in order: a missing premium pass is reported before a locked level, and a
        // locked level before an earlier claim.
        when {
            premium && !data.premium -> player.sendMsg("messages.premium-required", "%tier%" to tierText)
            data.level < tier.level -> player.sendMsg("messages.tier-locked", "%tier%" to tierText)
            tier.level in claimed -> player.sendMsg("messages.tier-already-claimed", "%tier%" to tierText)
            else -> {
                val rewards = if (premium) tier.premiumRewards else tier.freeRewards
                // Each reward runs as a console command with %player% replaced by the player's
                // name.
                rewards.forEach { cmd ->
                    Bukkit.dispatchCommand(Bukkit.getConsoleSender(), cmd.replace("%player%", player.name))
                }
                claimed.add(tier.level)
                plugin.playerDataManager.savePlayer(player.uniqueId)
                SoundUtils.play(player, plugin.configManager.config.getString("sounds.claim"))
                player.sendMsg("messages.tier-claimed", "%tier%" to tierText)
            }
        }
    }

    /**
     * The reroll button starts a session, or rerolls the selection and ends it; during a session
     * a quest slot toggles that quest. Returns false when the slot is neither.
     */
    private fun handleQuestsClick(player: Player, slot: Int, page: Int): Boolean {
        val menuConfig = plugin.menuManager.getMenuConfig("quests_menu.yml")
        val config = plugin.configManager.config

        // Same conditions as QuestsMenu uses to show the button.
        if (config.getBoolean("reroll.enabled", true)) {
            val requirePerm = config.getBoolean("reroll.require-permission", false)
            val permission = config.getString("reroll.permission", "frpass.reroll") ?: "frpass.reroll"
            val size = menuConfig.getInt("menu.size", 54)
            if ((!requirePerm || player.hasPermission(permission)) &&
                slot == plugin.menuManager.resolveRerollSlot(size, menuConfig)
            ) {
                // Null means no session is running; a non-null set, even an empty one, means a
                // session is active.
                val selection = plugin.menuManager.getRerollSelection(player)
                if (selection == null) {
                    plugin.menuManager.startRerollSession(player)
                } else {
                    // Clicking again with nothing selected just ends the session.
                    if (selection.isNotEmpty()) {
                        val amount = plugin.questManager.rerollQuests(player, selection)
                        player.sendMsg("messages.rerolled", "%amount%" to amount.toString())
                    }
                    plugin.menuManager.stopRerollSession(player)
                }
                plugin.menuManager.openQuestsMenu(player, page)
                return true
            }
        }

        // Outside a reroll session, quest slots have no action and fall through to the buttons.
        val selection = plugin.menuManager.getRerollSelection(player) ?: return false
        val questSlots = menuConfig.getIntegerList("menu.quest-slots")
        val index = questSlots.indexOf(slot)
        if (index == -1) return false

        // Same list and paging as QuestsMenu: active quests that are loaded.
        val pd = plugin.playerDataManager.getPlayer(player.uniqueId) ?: return false
        // Active quest ids that are not loaded are dropped before indexing, so positions count
        // only loaded quests.
        val allQuests = pd.activeQuests.mapNotNull { plugin.questManager.quests[it] }
        val quest = allQuests.getOrNull((page - 1) * questSlots.size + index) ?: return false

        // remove returns false when the quest was not selected; in that case it is added unless
        // the limit is reached. With a limit of 3 and three quests selected, a fourth click sends
        // the limit message and a click on a selected quest deselects it.
        if (!selection.remove(quest.id)) {
            val limit = config.getInt("reroll.limit", 3)
            if (selection.size >= limit) {
                player.sendMsg("messages.reroll-limit", "%limit%" to limit.toString())
            } else {
                selection.add(quest.id)
            }
        }
        plugin.menuManager.openQuestsMenu(player, page)
        return true
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    fun onInventoryDrag(event: InventoryDragEvent) {
        // A drag can place items into the top inventory, so it is cancelled in either inventory.
        if (event.view.topInventory.holder is MenuInventoryHolder) {
            event.isCancelled = true
        }
    }

    /**
     * Reopening a menu replaces its inventory and fires this for the old one before the new menu
     * is recorded, so the new menu stays recorded. A reroll session survives the close.
     */
    @EventHandler
    fun onInventoryClose(event: InventoryCloseEvent) {
        val player = event.player as? Player ?: return
        // Only closes of this listener's menus clear the record; closing other inventories leaves
        // it unchanged.
        if (event.view.topInventory.holder is MenuInventoryHolder) {
            plugin.menuManager.removeOpenMenu(player)
        }
    }
}
