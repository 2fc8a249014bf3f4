/*
 * Drives the admin editor as Alex through inventory clicks and chat replies, then checks the saved
 * quests and tiers through the API and in the YAML files on disk. The helpers share one pattern:
 * click a field to ask for input, chat the reply, and tick so the reply is handled before the next
 * step.
 */
package cc.veldator.frpass

import cc.veldator.frpass.editor.EditorInventoryHolder
import cc.veldator.frpass.editor.QuestEditorData
import cc.veldator.frpass.quests.QuestType
import org.bukkit.Material
import org.bukkit.event.inventory.ClickType
import org.bukkit.event.inventory.ClickType.*
import org.bukkit.inventory.ItemStack
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.bukkit.configuration.file.YamlConfiguration
import java.io.File

class EditorTest : ServerTest() {
    private val alex get() = server.player("Alex")

    /**
     * Joins Alex with the join flag set, runs the editor command, then clicks the given slots in
     * order, so a test starts on the page those slots lead to.
     */
    private fun open(vararg slots: Int) {
        server.join("Alex", true)
        server.command(alex, "frpassadmin editor")
        slots.forEach { click(it) }
    }

    private fun click(slot: Int, type: ClickType = LEFT, cursor: ItemStack? = null) =
        assertTrue(server.click("Alex", slot, type, cursor))

    /**
     * Each reply gets its own click on the field, so a rejected or cancelled reply can be followed
     * by another on the same field.
     */
    private fun set(slot: Int, vararg replies: String) = replies.forEach {
        click(slot); server.chat("Alex", it); server.tick()
    }

    /**
     * Only the latest message is checked, so a call must follow directly the step that sent the
     * text.
     */
    private fun said(text: String) = assertTrue(alex.messages.last().contains(text), alex.messages.last())

    private fun yml(name: String) = YamlConfiguration.loadConfiguration(File(dataFolder, name))

    @Test
    fun createQuest() {
        // 11 then 49 starts a new, empty quest; 11 then 10 opens the first existing one instead.
        open(11, 49)
        set(11, "Bad Id!"); said("Invalid id")
        set(11, "Mine Gold")
        set(12, "Gold Rush")
        // One left click steps the type forward once from the first entry, which gives the
        // PLACE_BLOCK asserted below (questEditRules shows left goes forward and right goes back).
        click(13)
        set(14, "gold_ore")
        set(15, "abc"); said("valid number")
        set(15, "cancel"); said("cancelled")
        set(15, "12")
        set(21, "250")
        click(22, cursor = ItemStack(Material.DIAMOND))
        set(23, "give %player% gold_ingot 3")
        click(49); said("mine_gold saved")
        // The id reply "Mine Gold" is stored as mine_gold and the target "gold_ore" as GOLD_ORE,
        // while "Bad Id!" was refused.
        val q = api.getQuest("mine_gold")!!
        assertEquals(listOf(QuestType.PLACE_BLOCK, "Gold Rush", "GOLD_ORE", 12, 250, "DIAMOND", listOf("give %player% gold_ingot 3")),
            listOf(q.type, q.displayName, q.target, q.requiredAmount, q.rewardXp, q.material, q.extraRewards))
        assertEquals(250, yml("core/quests/custom_quests.yml").getInt("quests.mine_gold.reward-xp"))
    }

    @Test
    fun editDuplicateAndDeleteQuest() {
        open(11, 10)
        // An existing quest's id field stays locked.
        click(11); said("cannot be changed")
        set(12, "Stone Breaker")
        click(49)
        assertEquals("Stone Breaker", api.getQuest("break_stone")!!.displayName)
        // A quest loaded from default_quests.yml is written back to that file, not to
        // custom_quests.yml.
        assertEquals("Stone Breaker", yml("core/quests/default_quests.yml").getString("quests.break_stone.display-name"))
        // A right click on a list entry duplicates it as break_stone_copy and opens the copy, so
        // 49 saves it.
        click(10, RIGHT)
        click(49); said("break_stone_copy saved")
        assertEquals("Stone Breaker", api.getQuest("break_stone_copy")!!.displayName)
        click(11, SHIFT_RIGHT); said("break_stone_copy deleted")
        assertNull(api.getQuest("break_stone_copy"))
        assertFalse(yml("core/quests/custom_quests.yml").contains("quests.break_stone_copy"))
    }

    @Test
    fun tierEditor() {
        open(15, 49)
        set(11, "12")
        set(13, "2500")
        set(12, "Gold Tier")
        click(14, cursor = ItemStack(Material.GOLD_INGOT))
        set(21, "give %player% gold_ingot 5")
        set(23, "give %player% diamond 5")
        click(49); said("Tier 12 saved")
        val t = api.getTier(12)!!
        assertEquals(listOf(2500, "Gold Tier", "GOLD_INGOT", listOf("give %player% gold_ingot 5"), listOf("give %player% diamond 5")),
            listOf(t.requiredXp, t.customName, t.customIcon, t.freeRewards, t.premiumRewards))
        assertEquals(2500, yml("core/tiers.yml").getInt("tiers.12.required-xp"))
        // Opens tier 1 and right-clicks its XP field once: 500 becomes 600, so one right click
        // adds 100.
        click(10); click(13, RIGHT); click(49)
        assertEquals(600, api.getTier(1)!!.requiredXp)
        // Slot 53 deletes the open tier from memory and from tiers.yml.
        click(10); click(53); said("Tier 1 deleted")
        assertNull(api.getTier(1))
        assertFalse(yml("core/tiers.yml").contains("tiers.1"))
    }

    @Test
    fun questEditRules() {
        open(11, 49)
        click(49); said("Set an id")
        // A lambda, so every call reads the editor state now held by the open inventory's holder.
        val data = { (alex.openInventory.topInventory.holder as EditorInventoryHolder).data as QuestEditorData }
        click(13, RIGHT)
        assertEquals(QuestType.entries.last(), data().type)
        click(13)
        assertEquals(QuestType.entries.first(), data().type)
        // Three lowering clicks end at 1, so the amount does not go below 1.
        click(15, RIGHT); click(15, SHIFT_RIGHT); click(15, SHIFT_RIGHT)
        assertEquals(1, data().requiredAmount)
        set(11, "x"); click(45)
        assertNull(api.getQuest("x"))
    }
}
