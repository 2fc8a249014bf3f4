package cc.veldator.frpass.model

/**
 * One battle pass tier. requiredXp is the XP needed inside the previous level to reach it; the
 * custom display fields are null when core/tiers.yml leaves them out.
 */
data class Tier(
    val level: Int,
    val requiredXp: Int,
    val freeRewards: List<String>,
    val premiumRewards: List<String>,
    val customIcon: String?,
    val customName: String?,
    val customLore: List<String>?,
    val customModelData: Int?
)
