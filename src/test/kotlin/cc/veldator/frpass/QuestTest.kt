/*
 * Loads a q.yml holding four valid quests and one of an unknown type, in FIXED mode with 2 active
 * quests and a 1.5 premium multiplier. The tests check progress from breaking, placing, kills and
 * playtime, the XP this pays with multipliers, rotation between cycles, rerolls and the quest
 * calls of the API. Rotation tests change the stored cycle on the cached data to make the plug-in
 * treat quests as old.
 */
package cc.veldator.frpass

import cc.veldator.frpass.quests.QuestType
import org.bukkit.Material
import org.bukkit.Sound
import org.bukkit.entity.EntityType
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.io.File

class QuestTest : ServerTest() {
    /**
     * The four valid ids; in FIXED mode all of them are active, and bad never loads.
     */
    private val ids = setOf("b", "p", "k", "t")

    /**
     * Writes config.yml with only these keys, the mode as given.
     */
    private fun config(mode: String) = File(dataFolder, "config.yml").writeText(
        "config-version: 1\nquest-system:\n  mode: $mode\n  active-quests: 2\n  premium-xp-multiplier: 1.5\n"
    )

    /**
     * Runs before each start, so core/quests already holds a file and no default quest file is
     * written.
     */
    override fun prepare() {
        File(dataFolder, "core/quests").mkdirs()
        config("FIXED")
        File(dataFolder, "core/quests/q.yml").writeText(
            """
            quests:
              b: {type: BREAK_BLOCK, target: STONE, required-amount: 2, reward-xp: 400, extra-rewards: ['give %player% diamond 1']}
              p: {type: PLACE_BLOCK, target: '', required-amount: 2, reward-xp: 10}
              k: {type: KILL_MOB, target: ZOMBIE, required-amount: 1, reward-xp: 10}
              t: {type: PLAYTIME, required-amount: 1, reward-xp: 10}
              bad: {type: FLY, required-amount: 1}
            """.trimIndent()
        )
    }

    /**
     * The !! fails the test if the player is not loaded.
     */
    private fun data(name: String = "Alex") = plugin.playerDataManager.getPlayer(server.player(name).uniqueId)!!

    @Test
    fun progressFromPlay() {
        val alex = server.join("Alex")
        val id = alex.uniqueId
        api.setPremium(id, true)
        api.setGlobalBoost(2.0, 60_000)
        // DIRT does not count for b, whose target is STONE.
        server.breakBlock("Alex", Material.DIRT)
        server.breakBlock("Alex", Material.STONE)
        assertEquals(1, api.getQuestProgress(id, "b"))
        assertFalse(api.isQuestCompleted(id, "b"))
        server.breakBlock("Alex", Material.STONE)
        assertTrue(api.isQuestCompleted(id, "b"))
        // 400 × boost 2 × premium 1.5 = 1200: tier 1 (500) reached, 700 left over.
        assertEquals(1, api.getPlayerLevel(id))
        assertEquals(700, api.getPlayerXp(id))
        assertEquals(listOf("give Alex diamond 1"), server.consoleCommandsRun)
        assertTrue(Sound.ENTITY_PLAYER_LEVELUP in alex.sounds)
        // A completed quest takes no more progress and pays no more XP.
        server.breakBlock("Alex", Material.STONE)
        assertEquals(2, api.getQuestProgress(id, "b"))
        assertEquals(700, api.getPlayerXp(id))

        // Quest p has an empty target, so any block counts: DIRT and TORCH make 2.
        server.placeBlock("Alex", Material.DIRT)
        server.placeBlock("Alex", Material.TORCH)
        server.kill("Alex", EntityType.SKELETON)
        assertEquals(0, api.getQuestProgress(id, "k"))
        server.kill("Alex", EntityType.ZOMBIE)
        assertTrue(api.isQuestCompleted(id, "p"))
        assertTrue(api.isQuestCompleted(id, "k"))
        // p and k pay 10 × 2 × 1.5 = 30 each; 700 plus 60 is 760, tier 2's 750 is spent, 10 is
        // left.
        assertEquals(listOf(2, 10), listOf(api.getPlayerLevel(id), api.getPlayerXp(id)))

        // The timer runs each 1200 ticks; its first run after joining only starts counting.
        server.tick(1201)
        assertEquals(0, api.getQuestProgress(id, "t"))
        server.tick(1200)
        assertTrue(api.isQuestCompleted(id, "t"))
        // Quest t pays 30 in the same way: 10 plus 30 gives 40.
        assertEquals(40, api.getPlayerXp(id))
    }

    @Test
    fun rotation() {
        val id = server.join("Alex").uniqueId
        assertEquals(ids, api.getActiveQuests(id).toSet())
        assertTrue(api.addQuestProgress(server.player("Alex"), "b", 1))
        val cycle = plugin.cycleManager.getCurrentCycle()
        // One cycle behind makes the next join treat the stored quests as from an old cycle.
        data().questCycle = cycle - 1
        server.quit("Alex")
        config("ROTATING")
        restart()

        val alex = server.join("Alex")
        val active = api.getActiveQuests(id)
        // Joining in ROTATING mode picks 2 of the 4, clears progress and stores the current cycle.
        assertEquals(2, active.size)
        assertTrue(ids.containsAll(active))
        assertTrue(data().questProgress.isEmpty())
        assertEquals(cycle, data().questCycle)
        val inactive = (ids - active.toSet()).first()
        // An inactive quest refuses both progress and completion.
        assertFalse(api.addQuestProgress(alex, inactive, 1))
        assertFalse(api.completeQuest(alex, inactive))

        // The timer notices a cycle change while the player is online.
        api.addQuestProgress(alex, active[0], 1)
        data().questCycle = cycle - 1
        server.tick(1201)
        assertEquals(cycle, data().questCycle)
        assertTrue(data().questProgress.isEmpty())

        // Reroll replaces the selected quests by ones not yet active.
        val before = api.getActiveQuests(id)
        api.addQuestProgress(alex, before[1], 1)
        // With 4 quests and both active ones rerolled, the only choices are the other two.
        assertEquals(2, plugin.questManager.rerollQuests(alex, before))
        assertEquals(ids - before.toSet(), api.getActiveQuests(id).toSet())
        assertTrue(data().questProgress.isEmpty())
        // Single rerolls keep giving two distinct active quests.
        repeat(9) {
            plugin.questManager.rerollQuests(alex, api.getActiveQuests(id).take(1))
            assertEquals(2, api.getActiveQuests(id).toSet().size)
        }
    }

    @Test
    fun apiQuestCalls() {
        val alex = server.join("Alex")
        val id = alex.uniqueId
        val q = api.getQuest("b")!!
        assertEquals(QuestType.BREAK_BLOCK to "STONE", q.type to q.target)
        assertEquals(listOf(2, 400), listOf(q.requiredAmount, q.rewardXp))
        // An entry of an unknown type is skipped.
        assertEquals(ids, api.getAllQuests().keys)
        assertNull(api.getQuest("bad"))

        // By type, any target counts.
        api.addQuestProgress(alex, QuestType.BREAK_BLOCK, 1)
        assertEquals(1, api.getQuestProgress(id, "b"))
        // Progress stops at the required amount: adding 5 gives 2, and the quest completes.
        assertTrue(api.addQuestProgress(alex, "p", 5))
        assertEquals(2, api.getQuestProgress(id, "p"))
        assertTrue(api.isQuestCompleted(id, "p"))
        assertFalse(api.addQuestProgress(alex, "p", 1))
        assertFalse(api.addQuestProgress(alex, "nope", 1))
        assertTrue(api.completeQuest(alex, "k"))
        assertFalse(api.completeQuest(alex, "k"))
        assertFalse(api.completeQuest(alex, "nope"))
        // p and k pay 10 each with no boost or premium, giving 20.
        assertEquals(20, api.getPlayerXp(id))
        assertEquals("Quest completed: k (+10 XP)", alex.messages.last())
    }

    @Test
    fun defaultFileWhenFolderEmpty() {
        // With the folder emptied while stopped, the next start writes default_quests.yml with 8
        // quests.
        stop()
        File(dataFolder, "core/quests/q.yml").delete()
        start()
        assertTrue(File(dataFolder, "core/quests/default_quests.yml").exists())
        assertEquals(8, api.getAllQuests().size)
        assertEquals(listOf("give %player% diamond 1"), api.getQuest("mine_diamonds")!!.extraRewards)
    }
}
