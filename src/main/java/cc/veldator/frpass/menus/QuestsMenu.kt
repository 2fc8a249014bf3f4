/*
 * Builds and opens one player's quests inventory from the quests_menu.yml layout. It turns the
 * player's active quest ids into quest objects and clamps the requested page. Then it places the
 * configured buttons, an optional reroll button, and one item per quest on that page. The reroll
 * session flag and selected quest ids come from the menu manager, so the button and the quest
 * items show the same selection. The menu is recorded as open with the clamped page only after the
 * inventory is shown.
 */
package cc.veldator.frpass.menus

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.utils.ItemBuilder
import cc.veldator.frpass.utils.msg
import org.bukkit.Material
import org.bukkit.entity.Player
import kotlin.math.min

/**
 * Quests Menu: paginated list of the player's active quests with a Reroll button.
 *
 * Reroll Mode details:
 * - The reroll button glows and shows the "mode active" lore while a reroll session is active.
 * - Quest items are highlighted (enchantment glow) when selected for rerolling.
 * - While a session is active, quest items show whether they are selected.
 * - The button lore shows the configured [reroll.limit] and the current selection count.
 */
class QuestsMenu(private val plugin: FrPass) {

    fun open(player: Player, page: Int = 1) {
        val config = plugin.menuManager.getMenuConfig("quests_menu.yml")

        val questSlots = config.getIntegerList("menu.quest-slots")
        // Without loaded player data no menu opens. Active ids missing from the quest registry are
        // dropped by mapNotNull, so page counts only cover known quests.
        val pd = plugin.playerDataManager.getPlayer(player.uniqueId) ?: return
        val allQuests = pd.activeQuests.mapNotNull { plugin.questManager.quests[it] }

        // The floor of one keeps the page division below from dividing by zero when no quest slots
        // are configured.
        val maxPerPage = questSlots.size.coerceAtLeast(1)
        // This is ceiling division with at least one page. With 7 quests and 5 slots, 6/5 + 1 = 2
        // pages. With 0 quests, -1/5 truncates to 0, giving 1 page.
        val maxPages = ((allQuests.size - 1) / maxPerPage + 1).coerceAtLeast(1)
        // Requests such as page 0, or a page past the end after quests were removed, are clamped.
        // The clamped value is what the title, the holder and the open-menu record use.
        val actualPage = page.coerceIn(1, maxPages)

        val title = config.getString("menu.title", "&8Quests Menu (Page %page%)")!!
            .replace("%page%", actualPage.toString())
            .replace("%total%", maxPages.toString())
        val size = config.getInt("menu.size", 54)

        val inv = MenuSupport.createInventory(
            MenuInventoryHolder(MenuManager.MenuType.QUESTS, actualPage), size, player, title)

        val itemsSection = config.getConfigurationSection("menu.items")
        val bgItem = MenuSupport.buildBackgroundItem(itemsSection, player)

        // Place configured (non-dynamic) buttons: skip page buttons at boundaries and
        // reset_timer when no rotation is scheduled.
        itemsSection?.let { section ->
            for (key in section.getKeys(false)) {
                val lower = key.lowercase()
                val slots = section.getIntegerList("$key.slots")

                // Hide page buttons at the first/last page
                if (lower == "prev_page" && actualPage <= 1) {
                    // At the boundary the page button's slots get the background item instead of
                    // the button. Slots outside the inventory size are ignored.
                    for (s in slots) if (s in 0..<size) inv.setItem(s, bgItem)
                    continue
                }
                if (lower == "next_page" && actualPage >= maxPages) {
                    for (s in slots) if (s in 0..<size) inv.setItem(s, bgItem)
                    continue
                }
                // Without a rotation the reset_timer item is skipped entirely, so its slots keep
                // whatever was placed there before.
                if (lower == "reset_timer" && !plugin.cycleManager.isRotating()) continue

                // Only reset_timer gets a real remaining time. Every other item has %time%
                // replaced with an empty string.
                val timerPlaceholder = if (lower == "reset_timer")
                    plugin.cycleManager.formatRemaining(player) else ""
                MenuSupport.placeSectionItem(inv, section, key, player, size) { line ->
                    line.replace("%time%", timerPlaceholder)
                }
            }
        }

        // --- Dynamic Reroll button (only when enabled) ---
        val rerollEnabled = plugin.configManager.config.getBoolean("reroll.enabled", true)
        if (rerollEnabled) {
            val requirePerm = plugin.configManager.config.getBoolean("reroll.require-permission", false)
            val permission = plugin.configManager.config.getString("reroll.permission", "frpass.reroll") ?: "frpass.reroll"
            // When the permission is not required, every player sees the button.
            if (!requirePerm || player.hasPermission(permission)) {

            val isRerollActive = plugin.menuManager.isRerollSessionActive(player)
            // A null selection counts as empty, so %selected% shows 0.
            val selections = plugin.menuManager.getRerollSelection(player) ?: emptySet()
            val limit = plugin.configManager.config.getInt("reroll.limit", 3)

            val rerollMat = plugin.configManager.config.getString("reroll.button.material", "SUNFLOWER") ?: "SUNFLOWER"
            val rerollData = plugin.configManager.config.getInt("reroll.button.custom-model-data", 0)
            val rerollName = plugin.configManager.config.getString("reroll.button.name", "&e&lQuest Reroll") ?: "&e&lQuest Reroll"
            val rerollLoreRaw = if (isRerollActive)
                plugin.configManager.config.getStringList("reroll.button.lore-mode-active")
            else
                plugin.configManager.config.getStringList("reroll.button.lore-normal")

            val rerollBtn = ItemBuilder.fromIdentifier(rerollMat, Material.SUNFLOWER)
                .setName(rerollName, player)
                .setLore(rerollLoreRaw.map { it.replace("%limit%", limit.toString()).replace("%selected%", selections.size.toString()) }, player)
                .setCustomModelData(rerollData)
            if (isRerollActive) rerollBtn.setGlow(true)

            // The button goes in after the configured items, so it replaces any configured item in
            // the resolved slot. A quest item placed later in that same slot would replace the
            // button.
            inv.setItem(plugin.menuManager.resolveRerollSlot(size, config), rerollBtn.build())
            }
        }

        // (Prev/Next page buttons come from the configured items above.)

        // --- Quest items ---
        val pageStart = (actualPage - 1) * questSlots.size
        // pageStart is based on questSlots.size, and pageEnd is capped by the quest count. For
        // example, page 2 with 5 slots and 7 quests covers indices 5 until 7 and fills only the
        // first two slots.
        val pageEnd = min(pageStart + questSlots.size, allQuests.size)

        val sessionActive = plugin.menuManager.isRerollSessionActive(player)
        val selectedForReroll = plugin.menuManager.getRerollSelection(player) ?: emptySet()

        for (i in pageStart..<pageEnd) {
            val quest = allQuests[i]
            val progress = pd.questProgress[quest.id] ?: 0
            // A quest with no recorded progress counts as 0. Progress at or above requiredAmount
            // counts as completed.
            val completed = progress >= quest.requiredAmount
            val isSelectedForReroll = selectedForReroll.contains(quest.id)

            val questMatDefault = if (completed) Material.MINECART else Material.PAPER
            // A quest without its own material uses MINECART when completed and PAPER otherwise.
            // The same default is also the fallback if the identifier cannot be resolved.
            val questMatStr = quest.material ?: questMatDefault.name
            val questDisplayName = quest.displayName ?: quest.id

            val qName = msg(player, "gui.quest-item.name", "%quest%" to questDisplayName)
            val qLore = mutableListOf(
                msg(player, "gui.quest-item.lore-type", "%type%" to quest.type.name),
                msg(player, "gui.quest-item.lore-progress",
                    "%progress%" to progress.toString(),
                    "%required%" to quest.requiredAmount.toString()),
                msg(player, "gui.quest-item.lore-reward", "%xp%" to quest.rewardXp.toString())
            )
            if (completed) qLore.add(msg(player, "gui.quest-item.lore-completed"))
            // Selected or unselected lore lines appear only during a session. The glow below
            // depends only on membership in the selection.
            if (sessionActive) {
                if (isSelectedForReroll) {
                    qLore.add(msg(player, "gui.quest-item.lore-reroll-selected"))
                } else {
                    qLore.add(msg(player, "gui.quest-item.lore-reroll-unselected"))
                }
            }

            val iBuild = ItemBuilder.fromIdentifier(questMatStr, questMatDefault)
                .setName(qName, player)
                .setLore(qLore, player)
                .setCustomModelData(quest.customModelData)

            if (isSelectedForReroll) iBuild.setGlow(true)

            // i - pageStart always falls within 0 until questSlots.size, so indexing questSlots
            // cannot overflow.
            val slot = questSlots[i - pageStart]
            // A configured slot outside the inventory size silently leaves that quest undisplayed.
            if (slot in 0..<size) inv.setItem(slot, iBuild.build())
        }

        player.openInventory(inv)
        // The open menu is recorded with the clamped page, not the requested one.
        plugin.menuManager.setOpenMenu(player, MenuManager.MenuType.QUESTS, actualPage)
    }
}
