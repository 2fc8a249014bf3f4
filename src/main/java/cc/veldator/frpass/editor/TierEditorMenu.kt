/*
 * Builds two inventory screens for editing tiers: a paged list of all tiers and a single-tier edit
 * form. Both read their layout from a menu config file and fall back to built-in defaults for any
 * missing value. Each screen is wrapped in an EditorInventoryHolder that records the menu type and
 * either the page number or the TierEditorData being edited. Each is opened for the player and
 * then registered with EditorManager.trackOpenMenu. The page count is computed the same way in
 * getListTotalPages and openList, so the two stay consistent.
 */
package cc.veldator.frpass.editor

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.menus.MenuSupport
import cc.veldator.frpass.model.Tier
import cc.veldator.frpass.utils.ItemBuilder
import cc.veldator.frpass.utils.msg
import org.bukkit.Material
import org.bukkit.entity.Player

class TierEditorMenu(
    private val plugin: FrPass,
    private val manager: EditorManager
) {

    /**
     * Returns all tiers ordered by ascending level, which is the display order the list pages are
     * cut from.
     */
    fun getSortedTiers(): List<Tier> {
        return plugin.tierManager.tiers.values.sortedBy { it.level }
    }

    /**
     * The order of this list is the fill order on each page. The first tier on a page goes into
     * the first slot listed. If the config gives no slots, the 28 built-in slots are used.
     */
    fun getListContentSlots(): List<Int> {
        val cfg = plugin.menuManager.getMenuConfig("editor_tier_list_menu.yml")
        return cfg.getIntegerList("menu.tier-slots").ifEmpty {
            listOf(10, 11, 12, 13, 14, 15, 16, 19, 20, 21, 22, 23, 24, 25, 28, 29, 30, 31, 32, 33, 34, 37, 38, 39, 40, 41, 42, 43)
        }
    }

    fun getListTotalPages(): Int {
        val tiersSize = plugin.tierManager.tiers.size
        // Guards the division below against a zero slot count.
        val pageSlots = getListContentSlots().size.coerceAtLeast(1)
        // This is ceiling division. With 28 slots, 30 tiers gives 29/28 + 1 = 2 pages and 28 tiers
        // gives 1 page. With 0 tiers, -1/28 truncates to 0, giving 1 page, so there is always at
        // least one page.
        return ((tiersSize - 1) / pageSlots + 1).coerceAtLeast(1)
    }

    fun openList(player: Player, page: Int = 1) {
        val cfg = plugin.menuManager.getMenuConfig("editor_tier_list_menu.yml")
        val sortedTiers = getSortedTiers()
        val tierPageSlots = getListContentSlots()
        val pageSlots = tierPageSlots.size.coerceAtLeast(1)
        val totalPages = ((sortedTiers.size - 1) / pageSlots + 1).coerceAtLeast(1)
        // A requested page outside the valid range is clamped to the first or last page. The
        // title, the navigation buttons and the tracked page all use this clamped value.
        val currentPage = page.coerceIn(1, totalPages)

        val title = cfg.getString("menu.title", "&8Tier Editor (Page %page%/%total%)")!!
            .replace("%page%", currentPage.toString())
            .replace("%total%", totalPages.toString())
        val size = cfg.getInt("menu.size", 54)

        val inv = MenuSupport.createInventory(EditorInventoryHolder(EditorManager.MenuType.TIER_LIST, currentPage), size, player, title)

        val itemsSection = cfg.getConfigurationSection("menu.items")
        itemsSection?.getKeys(false)?.forEach { key ->
            val id = key.lowercase()
            // The previous-page button is left out on the first page and the next-page button on
            // the last page. All other configured items are placed unchanged.
            if ((id == "prev_page" && currentPage <= 1) || (id == "next_page" && currentPage >= totalPages)) return@forEach
            MenuSupport.placeSectionItem(inv, itemsSection, key, player, size)
        }

        val tierNameRaw = cfg.getString("menu.tier-item.name", "&aTier %tier%") ?: "&aTier %tier%"
        val tierLoreRaw = cfg.getStringList("menu.tier-item.lore").ifEmpty {
            listOf(
                "&7Required XP: &b%xp%",
                "&7Free Rewards: &a%free%",
                "&7Premium Rewards: &e%premium%",
                "",
                "&eLeft-Click: &7Edit",
                "&cShift + Right-Click: &7Delete"
            )
        }

        // Takes the slice for this page. For example, on page 2 with 28 slots it skips 28 tiers
        // and takes up to 28 more. Each tier's index in the slice picks its slot from the slot
        // list.
        sortedTiers.drop((currentPage - 1) * pageSlots).take(pageSlots).forEachIndexed { index, tier ->
            val slot = tierPageSlots[index]
            // A configured slot outside the inventory is skipped, so the tier in that position is
            // simply not shown.
            if (slot in 0 until size) {
                // A missing icon, or one set to "default" in any letter case, is shown as a chest
                // minecart.
                val mat = tier.customIcon?.takeIf { !it.equals("default", ignoreCase = true) } ?: "CHEST_MINECART"
                // A custom name replaces the whole name template, so %tier% is not substituted
                // into it.
                val name = tier.customName ?: tierNameRaw.replace("%tier%", tier.level.toString())
                val lore = tierLoreRaw.map { it.replace("%xp%", tier.requiredXp.toString())
                    .replace("%free%", tier.freeRewards.size.toString())
                    .replace("%premium%", tier.premiumRewards.size.toString()) }
                // A tier with no custom model data is given 0.
                inv.setItem(slot, ItemBuilder.fromIdentifier(mat, Material.CHEST_MINECART).setName(name, player).setLore(lore, player).setCustomModelData(tier.customModelData ?: 0).build())
            }
        }

        player.openInventory(inv)
        // The menu is tracked with its clamped page, after the inventory is opened.
        manager.trackOpenMenu(player, EditorManager.MenuType.TIER_LIST, currentPage)
    }

    fun openEdit(player: Player, data: TierEditorData) {
        val cfg = plugin.menuManager.getMenuConfig("editor_tier_edit_menu.yml")
        // New tiers and existing tiers use different title keys, and both substitute %tier% with
        // the level.
        val rawTitle = if (data.isNew) cfg.getString("menu.title_create", "&8Create Tier: %tier%")!! else cfg.getString("menu.title_edit", "&8Edit Tier: %tier%")!!
        val size = cfg.getInt("menu.size", 54)

        val inv = MenuSupport.createInventory(EditorInventoryHolder(EditorManager.MenuType.TIER_EDIT, data), size, player, rawTitle.replace("%tier%", data.level.toString()))

        EditorSupport.fillBackground(inv, cfg, size)

        val naText = cfg.getString("menu.placeholders.none", "None") ?: "None"
        val emptyRewardsText = cfg.getString("menu.placeholders.empty-rewards", "&8(None)") ?: "&8(None)"
        val rewardEntryFormat = cfg.getString("menu.placeholders.reward-entry", "&8- &f%reward%") ?: "&8- &f%reward%"

        // Items built from the configured material only; lore is set only when given
        fun setEditorItem(slot: Int, material: String, name: String, lore: List<String>? = null) {
            // An item whose configured slot falls outside the inventory is dropped without error.
            if (slot in 0 until size) {
                var builder = ItemBuilder.fromIdentifier(material).setName(name, player)
                if (lore != null) builder = builder.setLore(lore, player)
                inv.setItem(slot, builder.build())
            }
        }

        val previewSlot = cfg.getInt("menu.items.preview.slot", 4)
        if (previewSlot in 0 until size) {
            val mat = data.customIcon?.takeIf { !it.equals("default", ignoreCase = true) } ?: "CHEST_MINECART"
            // The preview name, when not customised, comes from the player's message key rather
            // than from the menu config.
            val name = data.customName ?: msg(player, "gui.tier-item.name", "%tier%" to data.level.toString())
            val lore = listOf(
                msg(player, "gui.tier-item.lore-xp", "%xp%" to data.requiredXp.toString()),
                "&7Free: &a${data.freeRewards.size} &8| &7Premium: &e${data.premiumRewards.size}"
            )
            inv.setItem(previewSlot, ItemBuilder.fromIdentifier(mat, Material.CHEST_MINECART).setName(name, player).setLore(lore, player).setCustomModelData(data.customModelData).build())
        }

        val levelSlot = cfg.getInt("menu.items.level.slot", 11)
        // New tiers get a lore inviting the player to set the level. Existing tiers get a lore
        // that only shows the level.
        val lLoreRaw = if (data.isNew) cfg.getStringList("menu.items.level.lore-new").ifEmpty { listOf("&7Current: &f%tier%", "", "&eClick to set level.") } else cfg.getStringList("menu.items.level.lore-edit").ifEmpty { listOf("&7Level: &f%tier%") }
        setEditorItem(levelSlot, cfg.getString("menu.items.level.material", "OAK_SIGN")!!, cfg.getString("menu.items.level.name", "&fTier Level")!!, lLoreRaw.map { it.replace("%tier%", data.level.toString()) })

        val nameSlot = cfg.getInt("menu.items.display_name.slot", 12)
        val nLoreRaw = cfg.getStringList("menu.items.display_name.lore").ifEmpty { listOf("&7Current: &f%display_name%", "", "&aLeft-Click: &7Change", "&cRight-Click: &7Reset") }
        setEditorItem(nameSlot, cfg.getString("menu.items.display_name.material", "NAME_TAG")!!, cfg.getString("menu.items.display_name.name", "&bDisplay Name")!!, nLoreRaw.map { it.replace("%display_name%", data.customName ?: naText) })

        val xpSlot = cfg.getInt("menu.items.required_xp.slot", 13)
        val xLoreRaw = cfg.getStringList("menu.items.required_xp.lore").ifEmpty { listOf("&7Current: &b%xp% XP", "", "&aLeft-Click: &7Enter value", "&eRight-Click: &7+100", "&cShift-Right-Click: &7-100") }
        setEditorItem(xpSlot, cfg.getString("menu.items.required_xp.material", "EXPERIENCE_BOTTLE")!!, cfg.getString("menu.items.required_xp.name", "&6Required XP")!!, xLoreRaw.map { it.replace("%xp%", data.requiredXp.toString()) })

        val iconSlot = cfg.getInt("menu.items.icon.slot", 14)
        if (iconSlot in 0 until size) {
            // Unlike the preview, the stored custom icon is used here as it is. The configured
            // material applies only when no custom icon is set.
            val iMat = data.customIcon ?: cfg.getString("menu.items.icon.material", "ITEM_FRAME")!!
            val iLoreRaw = cfg.getStringList("menu.items.icon.lore").ifEmpty { listOf("&7Material: &f%material%", "&7Model Data: &f%model_data%", "", "&bClick with item: &7Copy item", "&aLeft-Click: &7Set Icon Material", "&eRight-Click: &7Set Model Data", "&cShift-Right-Click: &7Reset Icon") }
            // A missing custom icon shows the "none" placeholder text, and the model data is
            // printed as it is.
            val iconLore = iLoreRaw.map { it.replace("%material%", data.customIcon ?: naText).replace("%model_data%", data.customModelData.toString()) }
            inv.setItem(iconSlot, ItemBuilder.fromIdentifier(iMat, Material.ITEM_FRAME).setName(cfg.getString("menu.items.icon.name", "&eTier Icon")!!, player).setLore(iconLore, player).setCustomModelData(data.customModelData).build())
        }

        // Free and premium reward summaries are delegated to EditorSupport, with default slots 21
        // and 23, chest and ender chest materials, and the shared empty and entry formats.
        EditorSupport.placeRewardListItem(inv, cfg, "free_rewards", 21, "CHEST", "&aFree Rewards", data.freeRewards, emptyRewardsText, rewardEntryFormat, player, size)
        EditorSupport.placeRewardListItem(inv, cfg, "premium_rewards", 23, "ENDER_CHEST", "&ePremium Rewards", data.premiumRewards, emptyRewardsText, rewardEntryFormat, player, size)

        val backSlot = cfg.getInt("menu.items.back_button.slot", 45)
        setEditorItem(backSlot, cfg.getString("menu.items.back_button.material", "ARROW")!!, cfg.getString("menu.items.back_button.name", "&cBack")!!)

        val saveSlot = cfg.getInt("menu.items.save_button.slot", 49)
        setEditorItem(saveSlot, cfg.getString("menu.items.save_button.material", "EMERALD_BLOCK")!!, cfg.getString("menu.items.save_button.name", "&a&lSave Tier")!!)

        // The delete button only appears when editing an existing tier, never while creating one.
        if (!data.isNew) {
            val delSlot = cfg.getInt("menu.items.delete_button.slot", 53)
            setEditorItem(delSlot, cfg.getString("menu.items.delete_button.material", "REDSTONE_BLOCK")!!, cfg.getString("menu.items.delete_button.name", "&c&lDelete Tier")!!)
        }

        player.openInventory(inv)
        // Unlike the list, the edit menu is tracked with its TierEditorData instead of a page
        // number.
        manager.trackOpenMenu(player, EditorManager.MenuType.TIER_EDIT, data)
    }
}
