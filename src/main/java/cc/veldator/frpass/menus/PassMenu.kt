/*
 * Builds and opens a paged inventory menu in which each battle-pass tier appears as a free item
 * and a premium item, placed by slot lists read from pass_menu.yml. getTotalPages derives the page
 * count from the highest tier level and the number of slot pairs per page. open clamps the
 * requested page into that range, lays down the background and page buttons, then asks
 * buildTierItem for each tier's icon, name and lore. After the inventory is shown, the menu type
 * and page are passed to setOpenMenu.
 */
package cc.veldator.frpass.menus

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.model.Tier
import cc.veldator.frpass.utils.ItemBuilder
import cc.veldator.frpass.utils.msg
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.inventory.ItemStack

/**
 * 主游戏通行证菜单构建器。
 * 配置文件: pass_menu.yml
 *
 * 菜单显示参数说明（menu 节）：
 *
 * - size: 菜单大小（槽位数，默认 27）
 * - title: 标题（支持 %page% 和 %total% 占位符）
 * - free-tier-slots: 单页免费奖励槽位列表
 * - premium-tier-slots: 单页高级奖励槽位列表
 * - items: 背景和翻页按钮（支持 %count% 占位符）
 *
 * 单页容量 = min(free-tier-slots.size, premium-tier-slots.size)
 *
 * 翻页逻辑：
 * - 第1页显示等级1 ~ N（N=单页容量）
 * - 第2页显示等级N+1 ~ 2N
 * - 以此类推
 * - 第一页隐藏上一页按钮，最后一页隐藏下一页按钮（以背景物品填充）
 */
class PassMenu(private val plugin: FrPass) {

    /**
     * 获取通行证的总页数。
     */
    fun getTotalPages(): Int {
        val menuConfig = plugin.menuManager.getMenuConfig("pass_menu.yml")
        val freeSlots = menuConfig.getIntegerList("menu.free-tier-slots")
        val premiumSlots = menuConfig.getIntegerList("menu.premium-tier-slots")
        // Page capacity is the shorter of the two slot lists, raised to at least 1 so the division
        // below never divides by zero when a list is empty.
        val pageMaxTiers = minOf(freeSlots.size, premiumSlots.size).coerceAtLeast(1)
        // The highest tier key serves as the level count, and an empty tier map counts as one
        // level.
        val totalLevels = plugin.tierManager.tiers.keys.maxOrNull() ?: 1
        // Ceiling division: 25 levels with 7 slot pairs gives 24 / 7 + 1 = 4 pages, while exactly
        // 21 levels gives 20 / 7 + 1 = 3.
        return ((totalLevels - 1) / pageMaxTiers + 1).coerceAtLeast(1)
    }

    /**
     * 为指定玩家打开通行证菜单。
     *
     * @param player 目标玩家
     * @param page   页码（从1开始）
     */
    fun open(player: Player, page: Int = 1) {
        val menuConfig = plugin.menuManager.getMenuConfig("pass_menu.yml")
        val totalPages = getTotalPages()
        // Out-of-range requests such as 0 or one past the end are clamped to the first or last
        // page, so the title and holder always carry a valid page.
        val currentPage = page.coerceIn(1, totalPages)

        // ── 标题（替换变量） ──
        var titleRaw = menuConfig.getString("menu.title", "&8Battlepass (Page %page%)")!!
        titleRaw = titleRaw.replace("%page%", currentPage.toString())
        titleRaw = titleRaw.replace("%total%", totalPages.toString())

        // ── 创建容器 ──
        val menuSize = menuConfig.getInt("menu.size", 27)
        // The holder records the menu type and the clamped page, not the requested one.
        val inv = MenuSupport.createInventory(
            MenuInventoryHolder(MenuManager.MenuType.PASS, currentPage), menuSize, player, titleRaw
        )

        // ── 背景和按钮 ──
        val itemsSection = menuConfig.getConfigurationSection("menu.items")
        // This item also fills the slots of page buttons that are hidden on the first or last
        // page.
        val backgroundItem = MenuSupport.buildBackgroundItem(itemsSection, player)

        // ── 未领取奖励数量 ──
        val unclaimedCount = plugin.playerDataManager.getUnclaimedRewardCount(player.uniqueId).toString()

        // ── 放置背景和按钮 ──
        itemsSection?.getKeys(false)?.forEach { key ->
            val identifier = key.lowercase()
            val slots = itemsSection.getIntegerList("$key.slots")

            // 跳过禁用的翻页按钮，用背景物品填充其槽位
            if ((identifier == "prev_page" && currentPage <= 1) ||
                (identifier == "next_page" && currentPage >= totalPages)
            ) {
                // Slots outside 0 until menuSize are skipped, so a config slot beyond the menu
                // size does not reach setItem.
                for (slot in slots) { if (slot in 0 until menuSize) inv.setItem(slot, backgroundItem) }
                return@forEach
            }

            // The trailing lambda is a text transform that substitutes the player's unclaimed
            // reward count for %count%.
            MenuSupport.placeSectionItem(
                inv, itemsSection, key,
                player, menuSize
            ) { it.replace("%count%", unclaimedCount) }
        }

        // ── 等级层级物品放置 ──
        val freeTierSlots = menuConfig.getIntegerList("menu.free-tier-slots")
        val premiumTierSlots = menuConfig.getIntegerList("menu.premium-tier-slots")
        val playerData = plugin.playerDataManager.getPlayer(player.uniqueId)

        // Without loaded player data no tier items are placed, and the menu opens with only the
        // background and buttons.
        if (playerData != null) {
            // Unlike getTotalPages, this value is not raised to 1, so an empty slot list places no
            // tiers. With 7 slot pairs, page 3 starts at level 1 + 2 * 7 = 15.
            val pageMaxTiers = minOf(freeTierSlots.size, premiumTierSlots.size)
            val startLevel = 1 + (currentPage - 1) * pageMaxTiers

            val cfg = plugin.configManager.config
            val icons = IconConfig(
                cfg.getString("tier-icons.claimed.material", "MINECART")!!,
                cfg.getInt("tier-icons.claimed.custom-model-data", 0),
                cfg.getString("tier-icons.unlocked.material", "CHEST_MINECART")!!,
                cfg.getInt("tier-icons.unlocked.custom-model-data", 0),
                cfg.getString("tier-icons.locked.material", "HOPPER_MINECART")!!,
                cfg.getInt("tier-icons.locked.custom-model-data", 0)
            )
            val freeSuffix = player.msg("gui.tier-item.free-suffix")
            val premiumSuffix = player.msg("gui.tier-item.premium-suffix")

            // Index i is valid for both slot lists because pageMaxTiers is the smaller of their
            // sizes.
            for (i in 0 until pageMaxTiers) {
                val tierLevel = startLevel + i
                // Levels with no tier defined are skipped, and their slots keep whatever
                // background was placed earlier.
                val tier = plugin.tierManager.getTier(tierLevel) ?: continue
                val isUnlocked = playerData.level >= tier.level

                val freeItem = buildTierItem(
                    player, tier, icons,
                    freeSuffix, isUnlocked,
                    playerData.claimedTiers.contains(tier.level), false
                )
                // The premium item counts as unlocked only when the player also has premium.
                // Non-premium players get the premium notice in its lore.
                val premiumItem = buildTierItem(
                    player, tier, icons,
                    premiumSuffix, isUnlocked && playerData.premium,
                    playerData.claimedPremiumTiers.contains(tier.level), !playerData.premium
                )

                if (freeTierSlots[i] in 0 until menuSize) inv.setItem(freeTierSlots[i], freeItem)
                if (premiumTierSlots[i] in 0 until menuSize) inv.setItem(premiumTierSlots[i], premiumItem)
            }
        }

        player.openInventory(inv)
        plugin.menuManager.setOpenMenu(player, MenuManager.MenuType.PASS, currentPage)
    }

    /**
     * 构建等级层级物品。
     *
     * 若 tier 设置了自定义图标、模型数据、名称或描述，
     * 则替换默认的图标材质、模型数据、名称和描述文字。
     */
    private fun buildTierItem(
        player: Player, tier: Tier,
        icons: IconConfig,
        suffix: String, unlocked: Boolean, claimed: Boolean,
        requiresPremiumNotice: Boolean
    ): ItemStack {
        // 自定义图标（"default" 表示使用默认图标）
        val customMat = tier.customIcon?.takeIf { !it.equals("default", ignoreCase = true) }

        // Claimed takes precedence over unlocked, and unlocked over locked. A custom icon
        // overrides all three, so such a tier looks the same in every state.
        val matStr = customMat ?: when {
            claimed -> icons.claimedMat
            unlocked -> icons.unlockedMat
            else -> icons.lockedMat
        }
        // Custom model data likewise replaces the per-state default in every state.
        val modelData = tier.customModelData ?: when {
            claimed -> icons.claimedModel
            unlocked -> icons.unlockedModel
            else -> icons.lockedModel
        }

        // The status text follows the same claimed, then unlocked, then locked order as the icon.
        val statusText = when {
            claimed -> player.msg("gui.tier-item.status-claimed")
            unlocked -> player.msg("gui.tier-item.status-unlocked")
            else -> player.msg("gui.tier-item.status-locked")
        }

        // 自定义名称
        val name = (tier.customName
            ?: player.msg("gui.tier-item.name", "%tier%" to tier.level.toString())
                ) + suffix

        // 描述信息
        val lore = mutableListOf<String>()
        // Custom lore replaces the XP line entirely, but the premium notice and status line are
        // still appended below it.
        if (tier.customLore != null) {
            lore.addAll(tier.customLore)
        } else {
            lore.add(player.msg("gui.tier-item.lore-xp", "%xp%" to tier.requiredXp.toString()))
        }
        if (requiresPremiumNotice) {
            lore.add("")
            lore.add(player.msg("gui.tier-item.requires-premium"))
        }
        // An empty line separates the status line from the lore above it.
        lore.add("")
        lore.add(player.msg("gui.tier-item.status-prefix") + statusText)

        // MINECART is passed as the fallback material for when the identifier does not resolve.
        return ItemBuilder
            .fromIdentifier(matStr, Material.MINECART)
            .setName(name, player)
            .setLore(lore, player)
            .setCustomModelData(modelData)
            .build()
    }

    /**
     * 各状态（已领取 / 已解锁 / 未解锁）的默认图标材质和模型数据。
     */
    private data class IconConfig(
        val claimedMat: String,
        val claimedModel: Int,
        val unlockedMat: String,
        val unlockedModel: Int,
        val lockedMat: String,
        val lockedModel: Int
    )
}
