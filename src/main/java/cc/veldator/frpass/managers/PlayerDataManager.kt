/*
 * Keeps the live state of loaded players in memory and mirrors it to the player_data table.
 * loadPlayer reads or creates a row, lets the quest manager draw quests, and saves. Every change
 * method edits the in-memory PlayerData and saves it at once, and unloadPlayer saves before
 * forgetting the player. Lists and maps are flattened to comma-separated text on save and split
 * back on read. Methods called for a player who is not loaded return without effect.
 */
package cc.veldator.frpass.managers

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.model.PlayerData
import cc.veldator.frpass.utils.SoundUtils
import cc.veldator.frpass.utils.sendMsg
import org.bukkit.Bukkit
import java.sql.ResultSet
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class PlayerDataManager(private val plugin: FrPass) {

    /**
     * A concurrent map, since players are looked up from per-player timer tasks as well as from
     * events.
     */
    private val players = ConcurrentHashMap<UUID, PlayerData>()

    fun getPlayer(uuid: UUID): PlayerData? = players[uuid]

    /**
     * Reads the stored row, or starts a new player at level 0, then draws quests when needed and
     * saves, so every loaded player has a row.
     */
    fun loadPlayer(uuid: UUID) {
        val data = readRow(uuid) ?: PlayerData(uuid)
        // Stored before saving, because savePlayer reads the map and returns when there is no
        // entry. Refreshing first means the drawn quests are written too.
        players[uuid] = data
        plugin.questManager.refreshActiveQuests(data)
        savePlayer(uuid)
    }

    fun unloadPlayer(uuid: UUID) {
        savePlayer(uuid)
        players.remove(uuid)
    }

    fun unloadAll() {
        // Iterates over a snapshot of the keys, since each unload removes its entry.
        players.keys.toList().forEach { unloadPlayer(it) }
    }

    fun savePlayer(uuid: UUID) {
        val data = players[uuid] ?: return
        // The name comes from the online player, or else the offline record; when neither knows
        // one, a null name is written.
        val name = Bukkit.getPlayer(uuid)?.name ?: Bukkit.getOfflinePlayer(uuid).name
        // INSERT OR REPLACE overwrites the row keyed by uuid, so each player keeps a single row.
        plugin.databaseManager.connection?.use { connection ->
            connection.prepareStatement(
                "INSERT OR REPLACE INTO player_data (uuid, name, level, xp, premium, active_quests, quest_progress, " +
                    "claimed_tiers, claimed_premium_tiers, quest_cycle) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"
            ).use { statement ->
                statement.setString(1, uuid.toString())
                statement.setString(2, name)
                statement.setInt(3, data.level)
                statement.setInt(4, data.xp)
                statement.setInt(5, if (data.premium) 1 else 0)
                statement.setString(6, data.activeQuests.joinToString(","))
                // Entries become id:amount, so {mine=3, kill=5} is stored as "mine:3,kill:5".
                statement.setString(7, data.questProgress.entries.joinToString(",") { "${it.key}:${it.value}" })
                statement.setString(8, data.claimedTiers.joinToString(","))
                statement.setString(9, data.claimedPremiumTiers.joinToString(","))
                statement.setInt(10, data.questCycle)
                statement.executeUpdate()
            }
        }
    }

    private fun readRow(uuid: UUID): PlayerData? {
        plugin.databaseManager.connection?.use { connection ->
            connection.prepareStatement("SELECT * FROM player_data WHERE uuid = ?").use { statement ->
                statement.setString(1, uuid.toString())
                // The returns inside the use blocks leave readRow itself, and the result set,
                // statement and connection are closed on the way out.
                statement.executeQuery().use { rs ->
                    if (!rs.next()) return null
                    return PlayerData(
                        uuid = uuid,
                        level = rs.getInt("level"),
                        xp = rs.getInt("xp"),
                        premium = rs.getInt("premium") == 1,
                        activeQuests = split(rs, "active_quests").toMutableList(),
                        questProgress = split(rs, "quest_progress").associate {
                            // Splitting at the last colon keeps colons inside an id, so "a:b:7"
                            // gives a:b with 7; an unreadable amount counts as 0.
                            it.substringBeforeLast(':') to (it.substringAfterLast(':').toIntOrNull() ?: 0)
                        }.toMutableMap(),
                        claimedTiers = split(rs, "claimed_tiers").mapNotNull { it.toIntOrNull() }.toMutableSet(),
                        claimedPremiumTiers = split(rs, "claimed_premium_tiers").mapNotNull { it.toIntOrNull() }.toMutableSet(),
                        questCycle = rs.getInt("quest_cycle")
                    )
                }
            }
        }
        return null
    }

    /**
     * A null or empty column gives an empty list because empty pieces are dropped, and "1,,3"
     * gives [1, 3].
     */
    private fun split(rs: ResultSet, column: String): List<String> =
        rs.getString(column).orEmpty().split(',').filter { it.isNotEmpty() }

    /**
     * xp is the progress inside the current level: while the next tier exists and its XP is
     * reached, that XP is spent and the level rises. With tiers needing 500 and 750, adding 1300
     * at level 0 gives level 2 with 50 XP.
     */
    fun addXp(uuid: UUID, amount: Int) {
        val data = players[uuid] ?: return
        data.xp += amount
        val startLevel = data.level
        while (true) {
            // Past the last configured tier the loop stops, and XP keeps accumulating.
            val next = plugin.tierManager.getTier(data.level + 1) ?: break
            if (data.xp < next.requiredXp) break
            data.xp -= next.requiredXp
            data.level++
        }
        // One message and one sound are sent for the final level, however many levels were gained.
        if (data.level > startLevel) {
            Bukkit.getPlayer(uuid)?.let { player ->
                player.sendMsg("messages.level-up", "%level%" to data.level.toString())
                SoundUtils.play(player, plugin.configManager.config.getString("sounds.level-up"))
            }
        }
        savePlayer(uuid)
    }

    fun setXp(uuid: UUID, xp: Int) {
        val data = players[uuid] ?: return
        // Levels are not recalculated here; XP above the next tier's need is converted on the next
        // addXp.
        data.xp = xp
        savePlayer(uuid)
    }

    fun setLevel(uuid: UUID, level: Int) {
        val data = players[uuid] ?: return
        data.level = level
        savePlayer(uuid)
    }

    /**
     * Clears level, XP, quest progress and claims. The premium flag and the active quests stay.
     */
    fun resetPlayer(uuid: UUID) {
        val data = players[uuid] ?: return
        data.level = 0
        data.xp = 0
        data.questProgress.clear()
        data.claimedTiers.clear()
        data.claimedPremiumTiers.clear()
        savePlayer(uuid)
    }

    /**
     * Counts unlocked tiers (1 up to the player's level) whose free reward is unclaimed, plus,
     * for a premium player, those whose premium reward is unclaimed.
     */
    fun getUnclaimedRewardCount(uuid: UUID): Int {
        val data = players[uuid] ?: return 0
        var count = 0
        // At level 0 the range is empty and the count is 0. At level 3 as premium, with free tier
        // 1 claimed and no premium claims, the count is 2 + 3 = 5.
        for (level in 1..data.level) {
            if (plugin.tierManager.getTier(level) == null) continue
            if (level !in data.claimedTiers) count++
            if (data.premium && level !in data.claimedPremiumTiers) count++
        }
        return count
    }
}
