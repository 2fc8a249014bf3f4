/*
 * Mutable working copy of a quest while it is open in the editor. fromQuest fills it from a loaded
 * quest and marks it as not new. toQuest builds a quest from the current values, turning blank
 * text into null and clamping the numbers. Converting a quest to this form and back keeps a null
 * target null, because null becomes "" on the way in and blank becomes null on the way out.
 */
package cc.veldator.frpass.editor

import cc.veldator.frpass.quests.Quest
import cc.veldator.frpass.quests.QuestType

/**
 * originalId is the id when loaded, or null for a new quest. Saving uses it to find the quest's
 * file and to remove the old entry after a rename.
 */
data class QuestEditorData(
    var id: String = "",
    val originalId: String? = null,
    var type: QuestType = QuestType.BREAK_BLOCK,
    var displayName: String? = null,
    var target: String = "",
    var requiredAmount: Int = 1,
    var rewardXp: Int = 100,
    var extraRewards: MutableList<String> = mutableListOf(),
    var material: String? = null,
    var customModelData: Int = 0,
    var isNew: Boolean = true,
) {

    /**
     * The result gets this object's own extraRewards list rather than a copy, and originalId and
     * isNew are not carried into the quest.
     */
    fun toQuest(): Quest {
        // A blank target or name becomes null, meaning unset. The amount is at least 1 and the XP
        // at least 0.
        return Quest(
            id = id,
            type = type,
            displayName = displayName?.takeIf { it.isNotBlank() },
            target = target.takeIf { it.isNotBlank() },
            requiredAmount = requiredAmount.coerceAtLeast(1),
            rewardXp = rewardXp.coerceAtLeast(0),
            extraRewards = extraRewards,
            material = material,
            customModelData = customModelData
        )
    }

    companion object {

        /**
         * The reward list is copied, so editing does not change the source quest's list.
         */
        fun fromQuest(quest: Quest): QuestEditorData {
            return QuestEditorData(
                id = quest.id,
                originalId = quest.id,
                type = quest.type,
                displayName = quest.displayName,
                target = quest.target ?: "",
                requiredAmount = quest.requiredAmount,
                rewardXp = quest.rewardXp,
                extraRewards = quest.extraRewards.toMutableList(),
                material = quest.material,
                customModelData = quest.customModelData,
                isNew = false
            )
        }
    }
}
