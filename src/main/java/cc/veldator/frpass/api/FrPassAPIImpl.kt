/*
 * Implements the public API on top of the plugin's managers: reads come from the player data,
 * quest, tier, boost and leaderboard managers, and actions are passed on to the matching manager.
 * Reads for a player whose data is not loaded fall back to 0, false or an empty list rather than
 * throwing. Quest maps and list results are copied with toMap or toList, so callers cannot change
 * the managers' collections through them.
 */
package cc.veldator.frpass.api

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.model.LeaderboardEntry
import cc.veldator.frpass.model.Tier
import cc.veldator.frpass.quests.Quest
import cc.veldator.frpass.quests.QuestType
import org.bukkit.entity.Player
import java.util.UUID

/**
 * Default implementation, delegates every call to the plugin's managers.
 */
class FrPassAPIImpl(private val plugin: FrPass) : FrPassAPI {

    override fun isLoaded(uuid: UUID) = plugin.playerDataManager.getPlayer(uuid) != null

    override fun getPlayerLevel(uuid: UUID) = plugin.playerDataManager.getPlayer(uuid)?.level ?: 0

    override fun getPlayerXp(uuid: UUID) = plugin.playerDataManager.getPlayer(uuid)?.xp ?: 0

    override fun isPremium(uuid: UUID) = plugin.playerDataManager.getPlayer(uuid)?.premium ?: false

    override fun setPremium(uuid: UUID, premium: Boolean) {
        // If the player's data is not loaded, this returns without changing or saving anything;
        // otherwise the flag is saved right away.
        val data = plugin.playerDataManager.getPlayer(uuid) ?: return
        data.premium = premium
        plugin.playerDataManager.savePlayer(uuid)
    }

    override fun addXp(uuid: UUID, amount: Int) = plugin.playerDataManager.addXp(uuid, amount)

    override fun setXp(uuid: UUID, xp: Int) = plugin.playerDataManager.setXp(uuid, xp)

    override fun setLevel(uuid: UUID, level: Int) = plugin.playerDataManager.setLevel(uuid, level)

    override fun resetPlayer(uuid: UUID) = plugin.playerDataManager.resetPlayer(uuid)

    override fun giveTicket(player: Player, amount: Int) = plugin.ticketManager.giveTicket(player, amount)

    override fun getUnclaimedRewardCount(uuid: UUID) = plugin.playerDataManager.getUnclaimedRewardCount(uuid)

    override fun getRequiredXpForNextLevel(uuid: UUID): Int {
        val data = plugin.playerDataManager.getPlayer(uuid) ?: return 0
        // Looks up the tier one above the current level, so a level 4 player gets tier 5's
        // requiredXp. A player at the top tier, or one whose data is not loaded, gets 0.
        return plugin.tierManager.getTier(data.level + 1)?.requiredXp ?: 0
    }

    override fun getRemainingXpForNextLevel(uuid: UUID): Int {
        val data = plugin.playerDataManager.getPlayer(uuid) ?: return 0
        val next = plugin.tierManager.getTier(data.level + 1) ?: return 0
        // Compares the next tier's requiredXp with the player's current xp. For example, 500
        // required and 350 held gives 150. Xp already above the requirement is clamped to 0
        // instead of going negative.
        return (next.requiredXp - data.xp).coerceAtLeast(0)
    }

    override fun getQuest(questId: String) = plugin.questManager.quests[questId]

    override fun getAllQuests() = plugin.questManager.quests.toMap()

    override fun getActiveQuests(uuid: UUID) = plugin.playerDataManager.getPlayer(uuid)?.activeQuests?.toList() ?: emptyList()

    override fun getQuestProgress(uuid: UUID, questId: String) =
        plugin.playerDataManager.getPlayer(uuid)?.questProgress?.get(questId) ?: 0

    override fun isQuestCompleted(uuid: UUID, questId: String): Boolean {
        val quest = plugin.questManager.quests[questId] ?: return false
        // Completion is worked out from progress, not stored: progress 10 on a quest needing 10
        // counts as done. An unknown quest id gives false.
        return getQuestProgress(uuid, questId) >= quest.requiredAmount
    }

    override fun completeQuest(player: Player, questId: String) =
        plugin.questManager.completeQuest(player, questId)

    override fun addQuestProgress(player: Player, type: QuestType, amount: Int) {
        plugin.questManager.handleProgress(player, type, null, amount)
    }

    override fun addQuestProgress(player: Player, questId: String, amount: Int) =
        plugin.questManager.addQuestProgress(player, questId, amount)

    override fun getTier(level: Int) = plugin.tierManager.getTier(level)

    /**
     * Uses the highest tier key, not the number of tiers, so keys 1, 2 and 40 give 40. With no
     * tiers defined it gives 0.
     */
    override fun getMaxTier() = plugin.tierManager.tiers.keys.maxOrNull() ?: 0

    override fun getGlobalBoostMultiplier() = plugin.boostManager.globalMultiplier

    override fun getEffectiveBoostMultiplier(player: Player) = plugin.boostManager.getEffectiveMultiplier(player)

    override fun setGlobalBoost(multiplier: Double, durationMillis: Long) =
        plugin.boostManager.activate(multiplier, durationMillis)

    override fun clearGlobalBoost() = plugin.boostManager.clear()

    override fun getLeaderboard() = plugin.leaderboardManager.getEntries().toList()

    override fun getLeaderboardEntry(rank: Int) = plugin.leaderboardManager.get(rank)

    override fun openMainMenu(player: Player) = plugin.menuManager.openMainMenu(player)

    /**
     * The page default of 1 comes from the interface declaration, because an override cannot
     * declare its own default.
     */
    override fun openQuestsMenu(player: Player, page: Int) = plugin.menuManager.openQuestsMenu(player, page)

    override fun openPassMenu(player: Player, page: Int) = plugin.menuManager.openPassMenu(player, page)

    override fun openLeaderboardMenu(player: Player) = plugin.menuManager.openLeaderboardMenu(player)
}
