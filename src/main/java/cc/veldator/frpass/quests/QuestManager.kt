/*
 * Holds the loaded quests and applies each player's quest rules. loadAll reads every quest file
 * into the quest map. refreshActiveQuests decides which quests a player has, and the progress
 * methods add to those quests, stopping at the required amount. Completing a quest grants
 * multiplied XP through the player data manager, runs its console commands and notifies the
 * player, and each completion gives its reward once. Every path that changes completion state ends
 * by saving the player.
 */
package cc.veldator.frpass.quests

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.model.PlayerData
import cc.veldator.frpass.utils.SoundUtils
import cc.veldator.frpass.utils.sendMsg
import org.bukkit.Bukkit
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Player

class QuestManager(private val plugin: FrPass) {
    /**
     * Insertion-ordered, so quests keep the order of their files and keys, which is also the
     * active order outside rotation.
     */
    val quests: MutableMap<String, Quest> = LinkedHashMap()

    fun loadAll() {
        // Clearing first means a quest removed from its file does not survive a reload.
        quests.clear()
        val repository = QuestRepository(plugin)
        if (repository.listQuestFiles().isEmpty()) {
            // The bundled default is written only when the folder holds no quest file at all.
            plugin.saveResource("core/quests/default_quests.yml", false)
        }

        // The folder is listed again here, so a freshly written default file is read in the same
        // load.
        for (file in repository.listQuestFiles()) {
            val config = YamlConfiguration.loadConfiguration(file)
            val section = config.getConfigurationSection("quests") ?: continue
            for (id in section.getKeys(false)) {
                val typeName = section.getString("$id.type")?.uppercase()
                // The type name is uppercased first, so "break_block" matches BREAK_BLOCK.
                val type = QuestType.entries.firstOrNull { it.name == typeName }
                if (type == null) {
                    plugin.logger.warning("Skipping quest $id in ${file.name}: unknown type $typeName")
                    continue
                }
                // Missing keys give a required amount of 1, no reward XP and no custom model data.
                val quest = Quest(
                    id,
                    type,
                    section.getString("$id.display-name"),
                    section.getString("$id.target"),
                    section.getInt("$id.required-amount", 1),
                    section.getInt("$id.reward-xp", 0),
                    section.getStringList("$id.extra-rewards"),
                    section.getString("$id.material"),
                    section.getInt("$id.custom-model-data", 0)
                )
                // As in QuestRepository.findQuestFile, the first file holding an id wins.
                quests.putIfAbsent(id, quest)
            }
        }
        plugin.logger.info("Loaded ${quests.size} quests.")
    }

    /**
     * ROTATING: a new random set (and fresh progress) when the stored cycle is not the current
     * one or the set is empty or names a quest no longer loaded. Any other mode: every loaded
     * quest is active and progress is kept.
     */
    fun refreshActiveQuests(data: PlayerData) {
        if (!plugin.cycleManager.isRotating()) {
            data.activeQuests.clear()
            // Progress and questCycle are left untouched in this mode.
            data.activeQuests.addAll(quests.keys)
            return
        }
        val cycle = plugin.cycleManager.getCurrentCycle()
        // A quest removed by a reload makes the stored set stale, even within the same cycle.
        val stale = data.activeQuests.isEmpty() || data.activeQuests.any { it !in quests }
        if (data.questCycle == cycle && !stale) return

        val count = plugin.configManager.config.getInt("quest-system.active-quests", 5)
        data.activeQuests.clear()
        // Draws distinct random ids: with 8 quests and 5 configured, 5 are drawn, and a count
        // above the quest total takes them all.
        data.activeQuests.addAll(quests.keys.shuffled().take(count.coerceAtLeast(0)))
        data.questProgress.clear()
        data.questCycle = cycle
    }

    /**
     * Adds [amount] to every active, uncompleted quest of [type] whose target matches. A null
     * [target], or a quest without a target, matches any.
     */
    fun handleProgress(player: Player, type: QuestType, target: String?, amount: Int) {
        val data = plugin.playerDataManager.getPlayer(player.uniqueId) ?: return
        var completedAny = false
        for (id in data.activeQuests.toList()) {
            val quest = quests[id] ?: continue
            // Skipping completed quests keeps a quest from being rewarded twice.
            if (quest.type != type || isCompleted(data, quest)) continue
            // Targets compare without regard to case, so a quest targeting stone counts a STONE
            // break.
            if (target != null && !quest.target.isNullOrBlank() && !quest.target.equals(target, true)) continue
            if (addProgress(player, data, quest, amount)) completedAny = true
        }
        // Partial progress stays in memory until the next save.
        if (completedAny) plugin.playerDataManager.savePlayer(player.uniqueId)
    }

    /** Returns false when the quest is unknown, not active or already completed. */
    fun addQuestProgress(player: Player, questId: String, amount: Int): Boolean {
        val data = plugin.playerDataManager.getPlayer(player.uniqueId) ?: return false
        val quest = activeUncompleted(data, questId) ?: return false
        if (addProgress(player, data, quest, amount)) plugin.playerDataManager.savePlayer(player.uniqueId)
        // Returns true even when the quest stays incomplete, and only a completion saves.
        return true
    }

    fun completeQuest(player: Player, questId: String): Boolean {
        val data = plugin.playerDataManager.getPlayer(player.uniqueId) ?: return false
        val quest = activeUncompleted(data, questId) ?: return false
        // Progress jumps to the required amount, whatever it was before.
        data.questProgress[quest.id] = quest.requiredAmount
        reward(player, quest)
        plugin.playerDataManager.savePlayer(player.uniqueId)
        return true
    }

    /**
     * Replaces the selected active quests, at most reroll.limit of them, with random loaded quests
     * that are not active. Returns how many were replaced.
     */
    fun rerollQuests(player: Player, questIds: Collection<String>): Int {
        val data = plugin.playerDataManager.getPlayer(player.uniqueId) ?: return 0
        val limit = plugin.configManager.config.getInt("reroll.limit", 3)
        // With limit 3 and four active ids selected, only the first three distinct ones are
        // replaced.
        val selected = questIds.filter { it in data.activeQuests }.distinct().take(limit.coerceAtLeast(0))
        var replaced = 0
        for (oldId in selected) {
            // A quest just rerolled away is not drawn back in.
            val newId = quests.keys.filter { it !in data.activeQuests && it !in selected }.randomOrNull() ?: break
            // Replacing in place keeps the quest's position in the active list.
            data.activeQuests[data.activeQuests.indexOf(oldId)] = newId
            data.questProgress.remove(oldId)
            // Both progress entries are dropped, so the new quest starts at zero.
            data.questProgress.remove(newId)
            replaced++
        }
        if (replaced > 0) plugin.playerDataManager.savePlayer(player.uniqueId)
        return replaced
    }

    private fun isCompleted(data: PlayerData, quest: Quest): Boolean =
        (data.questProgress[quest.id] ?: 0) >= quest.requiredAmount

    private fun activeUncompleted(data: PlayerData, questId: String): Quest? {
        val quest = quests[questId] ?: return null
        if (questId !in data.activeQuests || isCompleted(data, quest)) return null
        return quest
    }

    // Progress stops at requiredAmount. Returns true when this call completed the quest.
    private fun addProgress(player: Player, data: PlayerData, quest: Quest, amount: Int): Boolean {
        // With 8 of 10 done, adding 5 stores 10 and completes the quest.
        val progress = ((data.questProgress[quest.id] ?: 0) + amount).coerceAtMost(quest.requiredAmount)
        data.questProgress[quest.id] = progress
        if (progress < quest.requiredAmount) return false
        reward(player, quest)
        return true
    }

    private fun reward(player: Player, quest: Quest) {
        // The boost and the premium multiplier both apply; fractions are dropped.
        val xp = (quest.rewardXp * plugin.boostManager.getEffectiveMultiplier(player)).toInt()
        plugin.playerDataManager.addXp(player.uniqueId, xp)
        for (command in quest.extraRewards) {
            // Commands run as the console, with %player% replaced by the player's name.
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("%player%", player.name))
        }
        player.sendMsg("messages.quest-completed",
            "%quest%" to (quest.displayName ?: quest.id), "%xp%" to xp.toString())
        SoundUtils.play(player, plugin.configManager.config.getString("sounds.quest-complete"))
    }
}
