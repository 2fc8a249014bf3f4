/*
 * Draws the two quest editor screens, a paged list of all loaded quests and an edit screen for a
 * single QuestEditorData. Both read their layout from menu config files and fall back to built-in
 * defaults for any key that is missing. Each screen is opened through MenuSupport with an
 * EditorInventoryHolder that carries the menu type and either the page or the data being edited.
 * After opening, the screen is recorded with EditorManager.trackOpenMenu. Quests on the list
 * appear in id order, and that order together with the configured slot list decides which quest
 * sits in which slot on which page.
 */
package cc.veldator.frpass.editor

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.menus.MenuSupport
import cc.veldator.frpass.quests.Quest
import cc.veldator.frpass.quests.QuestType
import cc.veldator.frpass.utils.ItemBuilder
import org.bukkit.Material
import org.bukkit.entity.Player

/**
 * Holds no state of its own; everything it shows is read fresh from QuestManager and the menu
 * configs each time a screen is opened.
 */
class QuestEditorMenu(
    private val plugin: FrPass,
    private val manager: EditorManager
) {

    /**
     * Ascending by id. List pages and slot positions follow this order.
     */
    fun getSortedQuests(): List<Quest> {
        return plugin.questManager.quests.values.sortedBy { it.id }
    }

    /**
     * An empty or missing quest-slots list falls back to the default, so the list is never empty
     * and page counts never divide by zero.
     */
    fun getListContentSlots(): List<Int> {
        val cfg = plugin.menuManager.getMenuConfig("editor_list_menu.yml")
        // The same 28 inner slots of a 54-slot chest as the tier list.
        return cfg.getIntegerList("menu.quest-slots").ifEmpty {
            listOf(10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43)
        }
    }

    fun getListTotalPages(): Int {
        val pageSlots = getListContentSlots().size.coerceAtLeast(1)
        // 0 quests gives 1 page, 28 gives 1 and 29 gives 2.
        return ((plugin.questManager.quests.size - 1) / pageSlots + 1).coerceAtLeast(1)
    }

    /**
     * The requested page is clamped, so with 30 quests and 28 slots a request for page 5 shows
     * page 2 of 2, and page 0 shows page 1.
     */
    fun openList(player: Player, page: Int = 1) {
        val cfg = plugin.menuManager.getMenuConfig("editor_list_menu.yml")
        val sortedQuests = getSortedQuests()
        val questPageSlots = getListContentSlots()
        val pageSlots = questPageSlots.size.coerceAtLeast(1)
        // Uses the same formula as getListTotalPages, but counts the sorted list taken just above.
        val totalPages = ((sortedQuests.size - 1) / pageSlots + 1).coerceAtLeast(1)
        val currentPage = page.coerceIn(1, totalPages)

        val title = cfg.getString("menu.title", "&8Quest Editor (Page %page%/%total%)")!!
            .replace("%page%", currentPage.toString())
            .replace("%total%", totalPages.toString())
        val size = cfg.getInt("menu.size", 54)

        // The holder records the clamped page, so clicks on this inventory can find out which page
        // they came from.
        val inv = MenuSupport.createInventory(EditorInventoryHolder(EditorManager.MenuType.QUEST_LIST, currentPage), size, player, title)

        val itemsSection = cfg.getConfigurationSection("menu.items")
        // Configured items are placed before the quest icons, so a quest icon overwrites any
        // configured item that shares its slot.
        itemsSection?.getKeys(false)?.forEach { key ->
            val id = key.lowercase()
            // The previous button is hidden on page 1 and the next button on the last page.
            if ((id == "prev_page" && currentPage <= 1) || (id == "next_page" && currentPage >= totalPages)) return@forEach
            MenuSupport.placeSectionItem(inv, itemsSection, key, player, size)
        }

        val naText = cfg.getString("menu.placeholders.none", "None") ?: "None"
        val questNameRaw = cfg.getString("menu.quest-item.name", "&a%quest%") ?: "&a%quest%"
        val questLoreRaw = cfg.getStringList("menu.quest-item.lore").ifEmpty {
            listOf(
                "&7ID: &f%id%",
                "&7Type: &f%type%",
                "&7Target: &f%target%",
                "&7Amount: &f%amount%",
                "&7Reward: &b%xp% XP",
                "",
                "&eLeft-Click: &7Edit",
                "&bRight-Click: &7Duplicate",
                "&cShift + Right-Click: &7Delete"
            )
        }

        // Page 2 with 28 slots skips the first 28 quests and shows up to the next 28; index n goes
        // to the nth configured slot.
        sortedQuests.drop((currentPage - 1) * pageSlots).take(pageSlots).forEachIndexed { index, quest ->
            val slot = questPageSlots[index]
            // A configured slot outside the inventory, such as 60 in a 54-slot chest, leaves that
            // quest undrawn on this page.
            if (slot in 0 until size) {
                // A quest without a material shows as paper.
                val mat = quest.material ?: "PAPER"
                val name = questNameRaw.replace("%quest%", quest.displayName ?: quest.id)
                val lore = questLoreRaw.map { it.replace("%id%", quest.id)
                    .replace("%type%", quest.type.name)
                    .replace("%target%", quest.target?.takeIf { it.isNotBlank() } ?: naText)
                    .replace("%amount%", quest.requiredAmount.toString())
                    .replace("%xp%", quest.rewardXp.toString()) }
                // PAPER is passed as the fallback material for fromIdentifier, and the quest's
                // model data is applied to the icon.
                inv.setItem(slot, ItemBuilder.fromIdentifier(mat, Material.PAPER).setName(name, player).setLore(lore, player).setCustomModelData(quest.customModelData).build())
            }
        }

        player.openInventory(inv)
        // The screen is recorded only after openInventory has returned.
        manager.trackOpenMenu(player, EditorManager.MenuType.QUEST_LIST, currentPage)
    }

    fun openEdit(player: Player, data: QuestEditorData) {
        val cfg = plugin.menuManager.getMenuConfig("editor_edit_menu.yml")
        // A new quest's id may still be blank, in which case %quest% in the title is replaced by
        // an empty string.
        val rawTitle = if (data.isNew) cfg.getString("menu.title_create", "&8Create Quest: %quest%")!! else cfg.getString("menu.title_edit", "&8Edit Quest: %quest%")!!
        val size = cfg.getInt("menu.size", 54)

        val inv = MenuSupport.createInventory(EditorInventoryHolder(EditorManager.MenuType.QUEST_EDIT, data), size, player, rawTitle.replace("%quest%", data.id))

        // The background is filled first, so every item placed afterwards overwrites it in its
        // slot.
        EditorSupport.fillBackground(inv, cfg, size)

        val naText = cfg.getString("menu.placeholders.none", "None") ?: "None"
        val emptyRewardsText = cfg.getString("menu.placeholders.empty-rewards", "&8(None)") ?: "&8(None)"
        val rewardEntryFormat = cfg.getString("menu.placeholders.reward-entry", "&8- &f%reward%") ?: "&8- &f%reward%"

        // Out-of-range slots are skipped without error, and lore is applied only when a list is
        // given.
        fun setEditorItem(slot: Int, material: String, name: String, lore: List<String>? = null) {
            if (slot in 0 until size) {
                var builder = ItemBuilder.fromIdentifier(material).setName(name, player)
                if (lore != null) builder = builder.setLore(lore, player)
                inv.setItem(slot, builder.build())
            }
        }

        val idSlot = cfg.getInt("menu.items.id.slot", 11)
        // New quests get a lore inviting an id. Saved quests only display theirs.
        val idLoreRaw = if (data.isNew) cfg.getStringList("menu.items.id.lore-new").ifEmpty { listOf("&7Current: &f%id%", "", "&eClick to set the id.") } else cfg.getStringList("menu.items.id.lore-edit").ifEmpty { listOf("&7ID: &f%id%") }
        // A blank id is shown as the configured "none" text.
        setEditorItem(idSlot, cfg.getString("menu.items.id.material", "OAK_SIGN")!!, cfg.getString("menu.items.id.name", "&fQuest ID")!!, idLoreRaw.map { it.replace("%id%", data.id.ifBlank { naText }) })

        val nameSlot = cfg.getInt("menu.items.display_name.slot", 12)
        val nLoreRaw = cfg.getStringList("menu.items.display_name.lore").ifEmpty { listOf("&7Current: &f%display_name%", "", "&aClick: &7Change") }
        // Only a null display name shows the "none" text; an empty one is shown as it is.
        setEditorItem(nameSlot, cfg.getString("menu.items.display_name.material", "NAME_TAG")!!, cfg.getString("menu.items.display_name.name", "&bDisplay Name")!!, nLoreRaw.map { it.replace("%display_name%", data.displayName ?: naText) })

        val typeSlot = cfg.getInt("menu.items.type.slot", 13)
        val tLoreRaw = cfg.getStringList("menu.items.type.lore").ifEmpty { listOf("&7Current: &f%type%", "", "&aLeft-Click: &7Next type", "&eRight-Click: &7Previous type") }
        setEditorItem(typeSlot, cfg.getString("menu.items.type.material", "COMPARATOR")!!, cfg.getString("menu.items.type.name", "&dQuest Type")!!, tLoreRaw.map { it.replace("%type%", data.type.name) })

        val targetSlot = cfg.getInt("menu.items.target.slot", 14)
        val tgLoreRaw = cfg.getStringList("menu.items.target.lore").ifEmpty { listOf("&7Current: &f%target%", "", "&aLeft-Click: &7Change", "&cRight-Click: &7Clear") }
        setEditorItem(targetSlot, cfg.getString("menu.items.target.material", "COMPASS")!!, cfg.getString("menu.items.target.name", "&3Target")!!, tgLoreRaw.map { it.replace("%target%", data.target.ifBlank { naText }) })

        val amountSlot = cfg.getInt("menu.items.required_amount.slot", 15)
        val aLoreRaw = cfg.getStringList("menu.items.required_amount.lore").ifEmpty { listOf("&7Current: &f%amount%", "", "&aLeft-Click: &7Enter value", "&eRight-Click: &7+10", "&cShift-Right-Click: &7-10") }
        setEditorItem(amountSlot, cfg.getString("menu.items.required_amount.material", "HOPPER")!!, cfg.getString("menu.items.required_amount.name", "&6Required Amount")!!, aLoreRaw.map { it.replace("%amount%", data.requiredAmount.toString()) })

        val xpSlot = cfg.getInt("menu.items.reward_xp.slot", 21)
        val xLoreRaw = cfg.getStringList("menu.items.reward_xp.lore").ifEmpty { listOf("&7Current: &b%xp% XP", "", "&aLeft-Click: &7Enter value", "&eRight-Click: &7+50", "&cShift-Right-Click: &7-50") }
        setEditorItem(xpSlot, cfg.getString("menu.items.reward_xp.material", "EXPERIENCE_BOTTLE")!!, cfg.getString("menu.items.reward_xp.name", "&aReward XP")!!, xLoreRaw.map { it.replace("%xp%", data.rewardXp.toString()) })

        val iconSlot = cfg.getInt("menu.items.icon.slot", 22)
        // Built inline rather than through setEditorItem because the icon also needs a material
        // fallback and custom model data.
        if (iconSlot in 0 until size) {
            // Only a null material uses the configured one.
            val iMat = data.material ?: cfg.getString("menu.items.icon.material", "ITEM_FRAME")!!
            val iLoreRaw = cfg.getStringList("menu.items.icon.lore").ifEmpty { listOf("&7Material: &f%material%", "&7Model Data: &f%model_data%", "", "&bClick with item: &7Copy item", "&aLeft-Click: &7Set Icon Material", "&eRight-Click: &7Set Model Data", "&cShift-Right-Click: &7Reset Icon") }
            // The lore shows the "none" text when material is null, even though the icon itself
            // uses the configured material.
            val iconLore = iLoreRaw.map { it.replace("%material%", data.material ?: naText).replace("%model_data%", data.customModelData.toString()) }
            inv.setItem(iconSlot, ItemBuilder.fromIdentifier(iMat, Material.ITEM_FRAME).setName(cfg.getString("menu.items.icon.name", "&eQuest Icon")!!, player).setLore(iconLore, player).setCustomModelData(data.customModelData).build())
        }

        // The reward list slot defaults to 23 and the item defaults to a chest, unless the
        // extra_rewards section of the config sets them.
        EditorSupport.placeRewardListItem(inv, cfg, "extra_rewards", 23, "CHEST", "&6Extra Rewards", data.extraRewards, emptyRewardsText, rewardEntryFormat, player, size)

        val backSlot = cfg.getInt("menu.items.back_button.slot", 45)
        setEditorItem(backSlot, cfg.getString("menu.items.back_button.material", "ARROW")!!, cfg.getString("menu.items.back_button.name", "&cBack")!!)

        val saveSlot = cfg.getInt("menu.items.save_button.slot", 49)
        setEditorItem(saveSlot, cfg.getString("menu.items.save_button.material", "EMERALD_BLOCK")!!, cfg.getString("menu.items.save_button.name", "&a&lSave Quest")!!)

        // Only saved quests get a delete button, because a new quest has nothing saved to delete.
        if (!data.isNew) {
            val delSlot = cfg.getInt("menu.items.delete_button.slot", 53)
            setEditorItem(delSlot, cfg.getString("menu.items.delete_button.material", "REDSTONE_BLOCK")!!, cfg.getString("menu.items.delete_button.name", "&c&lDelete Quest")!!)
        }

        player.openInventory(inv)
        // The edit data itself is recorded with the screen, so the tracked menu refers to the same
        // object that edits change.
        manager.trackOpenMenu(player, EditorManager.MenuType.QUEST_EDIT, data)
    }

    /**
     * Steps through QuestType in declaration order, wrapping at either end: one step back from the
     * first type gives the last.
     */
    fun getAdjacentQuestType(current: QuestType, step: Int): QuestType {
        val types = QuestType.entries
        return types[(current.ordinal + step).mod(types.size)]
    }
}
