package cc.veldator.frpass.quests

/**
 * One quest as stored under quests.<id> in a core/quests file. A null or blank target matches
 * anything of the quest's type.
 */
data class Quest(
    val id: String,
    val type: QuestType,
    val displayName: String?,
    val target: String?,
    val requiredAmount: Int,
    val rewardXp: Int,
    val extraRewards: List<String>,
    val material: String?,
    val customModelData: Int
)
