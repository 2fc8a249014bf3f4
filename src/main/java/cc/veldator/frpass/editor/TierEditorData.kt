/*
 * Holds an editable copy of one tier and converts it to and from the Tier model. fromTier fills it
 * from an existing tier, keeping that tier's level in originalLevel and setting isNew to false.
 * toTier turns the edits back into a Tier and fixes out-of-range values on the way.
 */
package cc.veldator.frpass.editor

import cc.veldator.frpass.model.Tier

data class TierEditorData(
    val originalLevel: Int? = null,
    var level: Int = 1,
    var requiredXp: Int = 1000,
    var freeRewards: MutableList<String> = mutableListOf(),
    var premiumRewards: MutableList<String> = mutableListOf(),
    var customIcon: String? = null,
    var customName: String? = null,
    var customModelData: Int = 0,
    var isNew: Boolean = true,
) {

    /**
     * Level and required XP are raised to at least 1, so a level of 0 becomes 1. Blank icon or
     * name strings and a model data of 0 or less become null. The reward lists are passed on as
     * they are, not copied.
     */
    fun toTier(): Tier {
        return Tier(
            level = level.coerceAtLeast(1),
            requiredXp = requiredXp.coerceAtLeast(1),
            freeRewards = freeRewards,
            premiumRewards = premiumRewards,
            customIcon = customIcon?.takeIf { it.isNotBlank() },
            customName = customName?.takeIf { it.isNotBlank() },
            customLore = null,
            customModelData = customModelData.takeIf { it > 0 }
        )
    }

    companion object {

        /**
         * Reward lists are copied, so editing this object leaves the source Tier's lists
         * unchanged. A null custom model data becomes 0, which toTier turns back into null.
         */
        fun fromTier(tier: Tier): TierEditorData {
            return TierEditorData(
                originalLevel = tier.level,
                level = tier.level,
                requiredXp = tier.requiredXp,
                freeRewards = tier.freeRewards.toMutableList(),
                premiumRewards = tier.premiumRewards.toMutableList(),
                customIcon = tier.customIcon,
                customName = tier.customName,
                customModelData = tier.customModelData ?: 0,
                isNew = false
            )
        }
    }
}
