/*
 * Keeps an in-memory top-players list built from the player_data table, ordered by level then xp.
 * start() schedules refresh() on an async repeating timer, and stop() cancels it. Readers call
 * get() or getEntries() and receive whichever list the last successful refresh stored.
 */
package cc.veldator.frpass.managers

import cc.veldator.frpass.FrPass
import com.tcoded.folialib.wrapper.task.WrappedTask
import cc.veldator.frpass.model.LeaderboardEntry
import org.bukkit.Bukkit
import java.util.UUID
import java.util.concurrent.TimeUnit

/**
 * 异步维护一份排行榜缓存，避免在主线程执行数据库查询。
 */
class LeaderboardManager(
    private val plugin: FrPass
) {

    @Volatile
    private var entries: List<LeaderboardEntry> = emptyList()
    private var task: WrappedTask? = null

    fun start() {
        // Cancels any existing timer, so calling start() twice leaves only one refresh loop
        // running.
        stop()
        // The interval has a floor of 10 seconds, so a value of 5 becomes 10. The first run starts
        // after 1 second.
        val seconds = plugin.configManager.config.getLong("leaderboard.refresh-seconds", 60)
            .coerceAtLeast(10)
        task = plugin.foliaLib.scheduler.runTimerAsync(Runnable {
            refresh()
        }, 1L, seconds, TimeUnit.SECONDS)
    }

    fun stop() {
        task?.cancel()
        task = null
    }

    fun get(rank: Int): LeaderboardEntry? {
        // Ranks are 1-based, so rank 1 reads index 0. Rank 0 or a rank past the list size returns
        // null.
        return entries.getOrNull(rank - 1)
    }

    fun getEntries(): List<LeaderboardEntry> = entries

    private fun refresh() {
        // The size is clamped to 1..100, so a value of 500 becomes 100.
        val size = plugin.configManager.config.getInt("leaderboard.size", 10).coerceIn(1, 100)
        val emptyValue = plugin.configManager.config.getString("placeholders.top-empty", "-") ?: "-"
        try {
            // When connection is null, nothing runs and the cached list stays unchanged.
            plugin.databaseManager.connection?.use { connection ->
                connection.prepareStatement(
                    "SELECT uuid, name, level, xp FROM player_data WHERE level > 0 OR xp > 0 ORDER BY level DESC, xp DESC LIMIT ?"
                ).use { statement ->
                    statement.setInt(1, size)
                    statement.executeQuery().use { resultSet ->
                        val loaded = mutableListOf<LeaderboardEntry>()
                        while (resultSet.next()) {
                            // 跳过 UUID 无法解析的行
                            val uuid = runCatching { UUID.fromString(resultSet.getString("uuid")) }.getOrNull() ?: continue
                            val storedName = runCatching { resultSet.getString("name") }.getOrNull()?.takeUnless { it.isBlank() }
                            // The name is the stored name if it is not blank, otherwise the
                            // offline player's name, otherwise the configured placeholder.
                            val name = storedName ?: Bukkit.getOfflinePlayer(uuid).name ?: emptyValue
                            loaded += LeaderboardEntry(
                                uuid,
                                name,
                                resultSet.getInt("level"),
                                resultSet.getInt("xp")
                            )
                        }
                        // The list is assigned only after every row is read, so readers never see
                        // a partial list.
                        entries = loaded
                    }
                }
            }
        } catch (exception: Exception) {
            plugin.logger.warning("Failed to refresh leaderboard: ${exception.message}")
        }
    }
}
