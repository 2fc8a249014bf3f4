/*
 * Drives the frpassadmin command on a test server and checks its replies and effects. It covers
 * reloading with and without permission, and setting, reading and clearing the global boost along
 * with its effect on quest XP. It also covers rejected input, console use and tab completion.
 */
package cc.veldator.frpass

import cc.veldator.frpass.editor.EditorInventoryHolder
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.io.File

class AdminCommandTest : ServerTest() {
    @Test
    fun reloadAndRefusal() {
        val alex = server.join("Alex", true)
        val bob = server.join("Bob")
        val tiers = File(dataFolder, "core/tiers.yml")
        // Changes tier 1's requirement on disk so that a reload becomes visible.
        tiers.writeText(tiers.readText().replace("required-xp: 500", "required-xp: 42"))
        server.command(bob, "frpassadmin reload")
        server.command(bob, "frpassadmin editor")
        // Bob gets exactly one permission message for each of the two refused commands.
        assertTrue(bob.messages.all { it.contains("permission") } && bob.messages.size == 2)
        assertFalse(bob.openInventory.topInventory.holder is EditorInventoryHolder)
        // The refused reload left the old value in place.
        assertEquals(500, api.getTier(1)!!.requiredXp)
        server.command(alex, "frpassadmin reload")
        assertEquals("FrPass has been reloaded.", alex.messages.last())
        assertEquals(42, api.getTier(1)!!.requiredXp)
    }

    @Test
    fun boost() {
        val p = server.join("Alex", true)
        // Runs a subcommand and returns the last reply.
        val say = { line: String -> server.command(p, "frpassadmin $line"); p.messages.last() }
        assertTrue(say("boost 2 5x").startsWith("Usage"))
        assertEquals(1.0, api.getGlobalBoostMultiplier())
        assertEquals("A global XP boost of x2.0 is active for 5m.", say("boost 2 5m"))
        // Accepts either 4 or 5 minutes left, since some time has passed since the boost began.
        assertTrue(say("boost").matches(Regex("Global XP boost: x2.0 \\([45]m left\\)")))
        // With a reward below 250, the doubled reward stays under tier 1's 500 XP, so no level-up
        // spends it and the XP equals twice the reward.
        val q = api.getActiveQuests(p.uniqueId).map { api.getQuest(it)!! }.first { it.rewardXp < 250 }
        api.addQuestProgress(p, q.id, q.requiredAmount)
        assertEquals(q.rewardXp * 2, api.getPlayerXp(p.uniqueId))
        assertEquals("The global XP boost was cleared.", say("boost clear"))
        assertEquals("Global XP boost: x1.0 (- left)", say("boost"))
    }

    @Test
    fun badInputAndCompletion() {
        val p = server.join("Alex", true)
        // A non-numeric multiplier, a missing duration and a zero duration all give the usage
        // line.
        for (line in listOf("boost abc 5m", "boost 2", "boost 2 0m")) {
            server.command(p, "frpassadmin $line")
            assertTrue(p.messages.last().startsWith("Usage"), line)
        }
        assertEquals(1.0, api.getGlobalBoostMultiplier())
        server.command(p, "frpassadmin")
        assertEquals("Usage: /frpassadmin <editor|reload|boost>", p.messages.last())
        server.command(server.console, "frpassadmin editor")
        assertEquals("Only players can use this command.", server.console.messages.last())
        server.command(server.console, "frpassadmin boost 3 30s")
        // The console can set a boost even though it cannot open the editor.
        assertEquals(3.0, api.getGlobalBoostMultiplier())
        val cmd = plugin.getCommand("frpassadmin")!!
        assertEquals(listOf("editor", "reload", "boost"), cmd.tabComplete(p, "frpassadmin", arrayOf("")))
        assertEquals(listOf("clear"), cmd.tabComplete(p, "frpassadmin", arrayOf("boost", "c")))
    }
}
