/*
 * Writes a quest built from editor data into the YAML file that already holds its original id. If
 * no file holds it, the quest goes to custom_quests.yml in the repository folder. Saving and
 * deleting both load the file, change its "quests.<id>" section, save through the repository and
 * then reload every quest through the quest manager. Any exception is logged and returned as
 * false.
 */
package cc.veldator.frpass.editor

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.quests.QuestRepository
import org.bukkit.configuration.file.YamlConfiguration
import java.io.File

/**
 * Persists admin-edited quests through [QuestRepository].
 */
class QuestStorage(private val plugin: FrPass) {
    private val repository = QuestRepository(plugin)

    fun saveQuest(editorData: QuestEditorData): Boolean {
        return try {
            val quest = editorData.toQuest()
            val targetFile = repository.findQuestFile(editorData.originalId)
                ?: File(repository.getFolder(), "custom_quests.yml")

            val config = if (targetFile.exists()) YamlConfiguration.loadConfiguration(targetFile)
                         else YamlConfiguration()

            // When the id was changed, the old section is removed from the same file so that file
            // does not hold both ids.
            if (editorData.originalId != null && editorData.originalId != quest.id) {
                config.set("quests.${editorData.originalId}", null)
            }

            val path = "quests.${quest.id}"
            config.set("$path.type", quest.type.name)
            config.set("$path.display-name", quest.displayName)
            config.set("$path.target", quest.target)
            config.set("$path.required-amount", quest.requiredAmount)
            config.set("$path.reward-xp", quest.rewardXp)
            config.set("$path.extra-rewards", quest.extraRewards)
            // Blank material becomes null, and setting null removes the key.
            config.set("$path.material", quest.material?.takeIf { it.isNotBlank() })
            // Only a positive CustomModelData is written; 0 means "no model".
            config.set("$path.custom-model-data",
                quest.customModelData.takeIf { it > 0 })

            repository.saveConfig(targetFile, config)
            // The quests are reloaded after writing so the loaded quests match the file.
            plugin.questManager.loadAll()
            true
        } catch (e: Exception) {
            plugin.logger.severe("Failed to save quest ${editorData.id}: ${e.message}")
            false
        }
    }

    fun deleteQuest(questId: String): Boolean {
        return try {
            // An id that no file holds returns false without touching any file.
            val targetFile = repository.findQuestFile(questId) ?: return false
            val config = YamlConfiguration.loadConfiguration(targetFile)
            config.set("quests.$questId", null)
            repository.saveConfig(targetFile, config)
            plugin.questManager.loadAll()
            true
        } catch (e: Exception) {
            plugin.logger.severe("Failed to delete quest $questId: ${e.message}")
            false
        }
    }
}
