/*
 * Covers the plug-in's life cycle and its player rules through the API, the player_data table in
 * data.db and files in the data folder. Tests often stop, start or restart to prove that state was
 * saved, and read rows directly to see what reached the database. Also checks message formatting,
 * the file watcher, config migration and leaderboard ranking.
 */
package cc.veldator.frpass

import cc.veldator.frpass.api.FrPassProvider
import cc.veldator.frpass.menus.MenuManager
import cc.veldator.frpass.model.LeaderboardEntry
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.configuration.file.YamlConfiguration
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import standin.StandinPlayer.offlineUuid
import java.io.File

class LifecycleTest : ServerTest() {

    /** Ticks every 50 ms until the check holds or ms have passed. */
    private fun poll(ms: Long, check: () -> Boolean): Boolean {
        // Ticks between checks so scheduled tasks run while waiting; the final check runs once
        // more, so a check that turns true on the last pass still counts.
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end && !check()) {
            server.tick()
            Thread.sleep(50)
        }
        return check()
    }

    /** The stored (level, xp) of a player, or null without a row. */
    private fun row(name: String) = plugin.databaseManager.connection!!.use { c ->
        c.prepareStatement("SELECT level, xp FROM player_data WHERE uuid = ?").use { s ->
            s.setString(1, offlineUuid(name).toString())
            // Null without a row lets a test tell an unsaved player from one stored at level 0.
            s.executeQuery().use { if (it.next()) it.getInt(1) to it.getInt(2) else null }
        }
    }

    @Test
    fun startFillsEmptyFolderAndStopSaves() {
        // The first start fills the empty folder; MENU_FILES names each menu file expected under
        // menus/.
        val files = listOf("config.yml", "lang/en_US.yml", "core/tiers.yml", "data.db") + MenuManager.MENU_FILES.map { "menus/$it" }
        files.forEach { assertTrue(File(dataFolder, it).isFile, it) }
        assertFalse(File(dataFolder, "core/quests").list().isNullOrEmpty())
        assertTrue(FrPassProvider.isAvailable())
        server.join("Alex")
        // Writes the cached data directly, bypassing the API, so the row after restart proves that
        // stop saved the loaded players.
        plugin.playerDataManager.getPlayer(offlineUuid("Alex"))!!.xp = 42
        stop()
        assertFalse(FrPassProvider.isAvailable())
        start()
        assertEquals(0 to 42, row("Alex"))
    }

    @Test
    fun joinRemindsAndQuitSavesAndForgets() {
        val alex = server.join("Alex")
        // Joining writes the row at once, with level 0 and XP 0.
        assertEquals(0 to 0, row("Alex"))
        api.setLevel(alex.uniqueId, 2)
        plugin.playerDataManager.getPlayer(alex.uniqueId)!!.xp = 7
        plugin.menuManager.startRerollSession(alex)
        server.quit("Alex")
        assertFalse(api.isLoaded(alex.uniqueId))
        assertFalse(plugin.menuManager.isRerollSessionActive(alex))
        assertEquals(2 to 7, row("Alex"))
        val back = server.join("Alex")
        // The reminder comes on the 60th tick after joining: silent after 59 ticks, sent on the
        // next; level 2 with nothing claimed gives 2 rewards.
        server.tick(59)
        assertTrue(back.messages.isEmpty())
        server.tick()
        assertEquals(listOf("You have 2 unclaimed battle pass reward(s)! Use /frpass to claim them."), back.messages)
    }

    @Test
    fun xpAndLevelsThroughApiSurviveRestart() {
        val alex = server.join("Alex")
        val id = alex.uniqueId
        fun state() = listOf(api.getPlayerLevel(id), api.getPlayerXp(id), api.getRequiredXpForNextLevel(id),
            api.getRemainingXpForNextLevel(id), api.getUnclaimedRewardCount(id))
        // 1300 minus 500 reaches tier 1 with 800 left, minus 750 reaches tier 2 with 50; tier 3
        // needs 1000, so 950 remain and 2 free rewards wait.
        api.addXp(id, 1300) // tiers 1 and 2 need 500 and 750
        assertEquals(listOf(2, 50, 1000, 950, 2), state())
        // One message names the final tier rather than one per tier passed.
        assertEquals(listOf("Level up! You reached tier 2."), alex.messages)
        api.setPremium(id, true)
        api.setLevel(id, 5)
        api.setXp(id, 20)
        restart()
        server.join("Alex")
        // Level 5 needs 1750 for tier 6, so 1730 remain; premium counts a free and a premium
        // reward for each of the 5 tiers, giving 10.
        assertEquals(listOf(5, 20, 1750, 1730, 10), state())
        assertTrue(api.isPremium(id))
        // Reset clears level, XP and claims but keeps premium.
        api.resetPlayer(id)
        assertEquals(listOf(0, 0, 500, 500, 0), state())
        assertTrue(api.isPremium(id))
    }

    @Test
    fun levelRules() {
        val id = server.join("Alex").uniqueId
        api.setXp(id, 600)
        // setXp does not level up: 600 exceeds tier 1's 500, yet the level stays 0 and the
        // remaining XP shows as 0.
        assertEquals(0 to 0, api.getPlayerLevel(id) to api.getRemainingXpForNextLevel(id))
        api.setLevel(id, 12) // past the last tier (10): no more levels, only tiers that exist count
        api.addXp(id, 5000)
        // At level 12, addXp only adds XP: 600 plus 5000 gives 5600, and with no tier 13 the
        // required XP is 0.
        assertEquals(12 to 5600, api.getPlayerLevel(id) to api.getPlayerXp(id))
        assertEquals(0, api.getRequiredXpForNextLevel(id))
        plugin.playerDataManager.getPlayer(id)!!.claimedTiers += 3
        // Of the 10 tiers that exist below level 12, marking tier 3 claimed leaves 9.
        assertEquals(9, api.getUnclaimedRewardCount(id))
        // A missing key comes back as the key itself.
        assertEquals("messages.missing", plugin.langManager.getMessage("messages.missing"))
    }

    @Test
    fun colouredTextWithPlaceholders() {
        // Mixes legacy &a, the <red> tag and &#RRGGBB hex in one line; the reload command reads
        // the new file.
        File(dataFolder, "lang/en_US.yml").writeText("messages:\n  level-up: \"&aUp <red>%level% &#00FF00%player_name%\"\n")
        server.command(server.console, "frpassadmin reload")
        val alex = server.join("Alex")
        api.addXp(alex.uniqueId, 500)
        assertEquals(listOf("Up 1 Alex"), alex.messages)
        val sent = plugin.langManager.getComponent(alex, "messages.level-up", "%level%" to "1")
        // The component serialized with hex support gives the §#00ff00 form, while getMessage
        // below gives the §x§0§0… form.
        assertEquals("§aUp §c1 §#00ff00Alex", LegacyComponentSerializer.builder().hexColors().build().serialize(sent))
        assertEquals("§aUp §c1 §x§0§0§f§f§0§0Alex", plugin.langManager.getMessage(alex, "messages.level-up", "%level%" to "1"))
    }

    @Test
    fun frSyncReloadsDiskEditsButNotEditorSaves() {
        File(dataFolder, "core/tiers.yml").appendText("  11:\n    required-xp: 3000\n")
        // The appended tier is picked up within 5 s without a reload command.
        assertTrue(poll(5000) { api.getTier(11) != null })
        val config = plugin.configManager.config
        assertTrue(plugin.editorManager.tierStorage.deleteTier(11))
        // Deleting through editor storage rewrites tiers.yml but must not trigger a reload: the
        // config object stays the same for 2.5 s, yet the tier is gone from memory.
        assertFalse(poll(2500) { plugin.configManager.config !== config })
        assertNull(api.getTier(11))
    }

    @Test
    fun migrationAddsMissingKeysKeepingValues() {
        stop()
        val file = File(dataFolder, "config.yml")
        // Version 0 makes the start migrate: missing keys get defaults (refresh-seconds 60,
        // ticket.material PAPER), size 3 is kept, and the version becomes 1.
        file.writeText("config-version: 0\nleaderboard:\n  size: 3\n")
        start()
        val config = YamlConfiguration.loadConfiguration(file)
        assertEquals(3 to 60, config.getInt("leaderboard.size") to config.getInt("leaderboard.refresh-seconds"))
        assertEquals("PAPER", config.getString("ticket.material"))
        assertEquals(1, config.getInt("config-version"))
        config.set("ticket.material", null)
        config.save(file)
        // At version 1 a removed key is not added back on restart.
        restart()
        assertFalse(YamlConfiguration.loadConfiguration(file).contains("ticket.material"))
    }

    @Test
    fun leaderboardRanksByLevelThenXp() {
        // Dan, at level 0 with 0 XP, is expected to stay off the board.
        for ((name, level, xp) in listOf(Triple("Ann", 1, 10), Triple("Bob", 1, 300), Triple("Cid", 2, 0), Triple("Dan", 0, 0))) {
            val id = server.join(name).uniqueId
            api.setLevel(id, level)
            api.setXp(id, xp)
        }
        // The board is refreshed by a task; 20 ticks let it run.
        server.tick(20)
        assertEquals(listOf("Cid", "Bob", "Ann"), api.getLeaderboard().map { it.name })
        // Ranks start at 1; rank 4 is null with three entries.
        assertEquals(LeaderboardEntry(offlineUuid("Bob"), "Bob", 1, 300), api.getLeaderboardEntry(2))
        assertNull(api.getLeaderboardEntry(4))
    }
}
