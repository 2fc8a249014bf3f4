/*
 * Keeps the plugin's SQLite file in its data folder and hands out a fresh JDBC connection on each
 * use, which the caller closes. init loads the SQLite driver and creates the player_data table, so
 * it has to run before anything reads or writes rows; an existing table is left as it is.
 */
package cc.veldator.frpass.managers

import cc.veldator.frpass.FrPass
import java.io.File
import java.sql.Connection
import java.sql.DriverManager

/**
 * SQLite storage in the plugin's data folder.
 */
class DatabaseManager(private val plugin: FrPass) {

    /**
     * Recomputed on each read, so it always follows the data folder's current absolute path.
     */
    private val url: String
        get() = "jdbc:sqlite:" + File(plugin.dataFolder, "data.db").absolutePath

    /**
     * A new connection on every read; callers close it.
     */
    val connection: Connection?
        get() = DriverManager.getConnection(url)

    fun init() {
        // Loading the driver class registers it with DriverManager before the first getConnection.
        Class.forName("org.sqlite.JDBC")
        connection?.use { conn ->
            conn.createStatement().use { statement ->
                // Lists and maps are stored as text: "a,b,c" and "quest:amount,quest:amount".
                statement.executeUpdate(
                    """
                    CREATE TABLE IF NOT EXISTS player_data (
                        uuid TEXT PRIMARY KEY,
                        name TEXT,
                        level INTEGER NOT NULL DEFAULT 0,
                        xp INTEGER NOT NULL DEFAULT 0,
                        premium INTEGER NOT NULL DEFAULT 0,
                        active_quests TEXT NOT NULL DEFAULT '',
                        quest_progress TEXT NOT NULL DEFAULT '',
                        claimed_tiers TEXT NOT NULL DEFAULT '',
                        claimed_premium_tiers TEXT NOT NULL DEFAULT '',
                        quest_cycle INTEGER NOT NULL DEFAULT -1
                    )
                    """.trimIndent()
                )
            }
        }
    }
}
