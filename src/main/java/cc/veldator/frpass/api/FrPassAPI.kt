package cc.veldator.frpass.api

import cc.veldator.frpass.model.LeaderboardEntry
import cc.veldator.frpass.model.Tier
import cc.veldator.frpass.quests.Quest
import cc.veldator.frpass.quests.QuestType
import org.bukkit.entity.Player
import java.util.UUID

/**
 * Public API entry point for FrPass.
 *
 * Lets external plugins read player data and trigger actions
 * without reaching into internal managers.
 */
interface FrPassAPI {

    // --- Player state ---

    /** Whether the player's data has been loaded into memory. */
    fun isLoaded(uuid: UUID): Boolean

    /** Current level of the player, or 0 if not loaded. */
    fun getPlayerLevel(uuid: UUID): Int

    /** Current XP of the player, or 0 if not loaded. */
    fun getPlayerXp(uuid: UUID): Int

    /** Whether the player has unlocked the premium track. */
    fun isPremium(uuid: UUID): Boolean

    /** Unlock or remove the premium track for a player. */
    fun setPremium(uuid: UUID, premium: Boolean)

    /** Add XP to a player. */
    fun addXp(uuid: UUID, amount: Int)

    /** Set a player's raw XP directly. */
    fun setXp(uuid: UUID, xp: Int)

    /** Set a player's level directly. */
    fun setLevel(uuid: UUID, level: Int)

    /** Reset a player's progress. */
    fun resetPlayer(uuid: UUID)

    /** Give a player the given amount of tickets. */
    fun giveTicket(player: Player, amount: Int)

    /** Number of tier rewards the player has not claimed yet. */
    fun getUnclaimedRewardCount(uuid: UUID): Int

    /** XP required to reach the *next* level, or 0 if none left. */
    fun getRequiredXpForNextLevel(uuid: UUID): Int

    /** XP remaining until the player levels up. */
    fun getRemainingXpForNextLevel(uuid: UUID): Int

    // --- Quests ---

    /** Find a quest definition by id. */
    fun getQuest(questId: String): Quest?

    /** All loaded quest definitions. */
    fun getAllQuests(): Map<String, Quest>

    /** Quest ids the player is currently working on. */
    fun getActiveQuests(uuid: UUID): List<String>

    /** Progress value the player has on the given quest. */
    fun getQuestProgress(uuid: UUID, questId: String): Int

    /** Whether the player has already completed the given quest. */
    fun isQuestCompleted(uuid: UUID, questId: String): Boolean

    /** Force-complete a quest for a player. */
    fun completeQuest(player: Player, questId: String): Boolean

    /** Add progress to any active quest matching the given type. */
    fun addQuestProgress(player: Player, type: QuestType, amount: Int)

    /**
     * Add progress to a specific quest. Returns whether progress was added.
     */
    fun addQuestProgress(player: Player, questId: String, amount: Int): Boolean

    // --- Tiers ---

    /** Definition of a tier by level, or null if it doesn't exist. */
    fun getTier(level: Int): Tier?

    /** Highest tier level defined on this server. */
    fun getMaxTier(): Int

    // --- Boost ---

    /** Current global boost multiplier. */
    fun getGlobalBoostMultiplier(): Double

    /** Effective personal + global boost multiplier for the player. */
    fun getEffectiveBoostMultiplier(player: Player): Double

    /** Activate a global XP boost for the given duration in milliseconds. */
    fun setGlobalBoost(multiplier: Double, durationMillis: Long)

    /** Clear any active global boost. */
    fun clearGlobalBoost()

    // --- Leaderboard ---

    /** Current leaderboard entries. */
    fun getLeaderboard(): List<LeaderboardEntry>

    /** Leaderboard entry by rank, or null. */
    fun getLeaderboardEntry(rank: Int): LeaderboardEntry?

    // --- Menus ---

    fun openMainMenu(player: Player)
    /**
     * The page defaults to 1 when left out. Overrides cannot redeclare this default; Kotlin always
     * applies the interface's value, so changing it here changes every Kotlin caller that omits
     * the page. Java callers see no default and must pass the page explicitly.
     */
    fun openQuestsMenu(player: Player, page: Int = 1)
    /**
     * Same default rule as the quests menu: implementations inherit page 1 from here, and Java
     * callers must supply it.
     */
    fun openPassMenu(player: Player, page: Int = 1)
    /**
     * The leaderboard menu takes no page, so any paging has to happen inside the menu manager.
     */
    fun openLeaderboardMenu(player: Player)
}
