package cc.veldator.frpass.model

import java.util.UUID

/**
 * In-memory state of one player. xp is the progress inside the current level.
 */
data class PlayerData(
    val uuid: UUID,
    var level: Int = 0,
    var xp: Int = 0,
    var premium: Boolean = false,
    val activeQuests: MutableList<String> = mutableListOf(),
    /** Quest id -> progress. */
    val questProgress: MutableMap<String, Int> = mutableMapOf(),
    val claimedTiers: MutableSet<Int> = mutableSetOf(),
    val claimedPremiumTiers: MutableSet<Int> = mutableSetOf(),
    /** The quest cycle the active quests were drawn for; -1 before the first draw. */
    var questCycle: Int = -1
)
