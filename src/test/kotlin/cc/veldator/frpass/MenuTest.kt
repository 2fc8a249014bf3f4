package cc.veldator.frpass

import cc.veldator.frpass.menus.MenuInventoryHolder
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer
import org.bukkit.Material
import org.bukkit.Sound
import org.bukkit.event.inventory.ClickType
import org.bukkit.inventory.ItemStack
import org.bukkit.inventory.meta.SkullMeta
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import standin.StandinPlayer

class MenuTest : ServerTest() {
    /**
     * Plain text drops colours, so checks compare words only.
     */
    private val plain = PlainTextComponentSerializer.plainText()

    private fun title(p: StandinPlayer) = plain.serialize(p.openInventory.title())
    private fun item(p: StandinPlayer, slot: Int) = p.openInventory.topInventory.getItem(slot)
    private fun type(p: StandinPlayer, slot: Int) = item(p, slot)?.type
    /**
     * Null when the slot is empty or the item has no custom name.
     */
    private fun name(p: StandinPlayer, slot: Int) = item(p, slot)?.itemMeta?.displayName()?.let(plain::serialize)
    /**
     * Lines are joined with "|", and a missing item or lore gives an empty string, so contains
     * checks still work.
     */
    private fun lore(p: StandinPlayer, slot: Int) =
        item(p, slot)?.itemMeta?.lore()?.joinToString("|") { plain.serialize(it) } ?: ""

    /** A click past the 50 ms throttle, which must be accepted. */
    private fun click(p: StandinPlayer, slot: Int) {
        // Sleeping 60 ms keeps each click outside the 50 ms window, so the server must accept it.
        Thread.sleep(60)
        assertTrue(server.click(p.name, slot))
    }

    @Test
    fun passCommandOpensMainMenuAndButtonsNavigate() {
        val p = server.join("Alex")
        assertTrue(server.command(p, "frpass"))
        assertEquals("Battle Pass", title(p))
        // Each triple is a main-menu button, the title it opens and the slot of that menu's back
        // button; the leaderboard's is at 27, the others at 45.
        for ((button, menu, back) in listOf(Triple(11, "Quests (1/1)", 45), Triple(13, "Battle Pass (1/2)", 45),
            Triple(15, "Leaderboard", 27))) {
            click(p, button)
            assertEquals(menu, title(p))
            click(p, back)
            assertEquals("Battle Pass", title(p))
        }
        // Slot 22 closes the menu, so the open inventory is no longer a plug-in menu.
        click(p, 22)
        assertFalse(p.openInventory.topInventory.holder is MenuInventoryHolder)
        assertFalse(plugin.menuManager.isPluginMenu(p))

        // bp is an alias of frpass.
        server.command(p, "bp")
        assertEquals("Battle Pass", title(p))
        server.command(server.console, "frpass")
        assertEquals(listOf("Only players can use this command."), server.console.messages)

        // With leaderboard.menu-enabled off the button is background and its slot does nothing.
        plugin.configManager.config.set("leaderboard.menu-enabled", false)
        // The flag is set in memory without a reload, yet the rebuilt menu follows it.
        server.command(p, "frpass")
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, type(p, 15))
        click(p, 15)
        assertEquals("Battle Pass", title(p))
    }

    @Test
    fun passMenuShowsTiersAndClaims() {
        val p = server.join("Alex")
        api.setLevel(p.uniqueId, 2)
        api.openPassMenu(p)
        // At level 2, tier 1 (slot 9) is unlocked and unclaimed, tier 3 (slot 11) is locked, and
        // the premium row from slot 27 is locked without premium.
        assertEquals(Material.CHEST_MINECART, type(p, 9))
        assertEquals(Material.HOPPER_MINECART, type(p, 11))
        assertEquals(Material.HOPPER_MINECART, type(p, 27))
        assertTrue(lore(p, 27).contains("Requires the premium pass"))
        // Slot 4 counts the free rewards of tiers 1 and 2.
        assertTrue(lore(p, 4).contains("Unclaimed rewards: 2"))

        click(p, 27)
        assertEquals("This reward requires the premium pass.", p.messages.last())
        click(p, 9)
        // Claiming runs the tier's console command with the player's name filled in, plays the
        // sound and turns the slot to MINECART.
        assertEquals(listOf("give Alex diamond 1"), server.consoleCommandsRun)
        assertEquals("You claimed the rewards of tier 1.", p.messages.last())
        assertEquals(listOf(Sound.ENTITY_EXPERIENCE_ORB_PICKUP), p.sounds)
        assertEquals(Material.MINECART, type(p, 9))
        assertTrue(lore(p, 4).contains("Unclaimed rewards: 1"))
        click(p, 9)
        assertEquals("You already claimed this reward.", p.messages.last())
        click(p, 11)
        assertEquals("You have not unlocked this tier yet.", p.messages.last())
        // Refused claims ran no command, so only the first one shows.
        assertEquals(1, server.consoleCommandsRun.size)

        api.setPremium(p.uniqueId, true)
        api.openPassMenu(p)
        assertEquals(Material.CHEST_MINECART, type(p, 27))
        // Premium adds the premium rewards of tiers 1 and 2: 1 plus 2 gives 3.
        assertTrue(lore(p, 4).contains("Unclaimed rewards: 3"))
        click(p, 27)
        assertEquals("give Alex diamond 3", server.consoleCommandsRun.last())
        assertEquals(Material.MINECART, type(p, 27))
        assertTrue(lore(p, 4).contains("Unclaimed rewards: 2"))

        // Page 2 holds tier 10; its slot claims tier 10, not tier 1.
        api.setLevel(p.uniqueId, 10)
        // On page 1 the previous button at 48 is background; 50 goes forward.
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, type(p, 48))
        click(p, 50)
        assertEquals("Battle Pass (2/2)", title(p))
        // Tier 1 sits at slot 9 and tier 3 at slot 11, so a page holds 9 tiers, and tier 10 opens
        // page 2 at slot 9.
        assertEquals("Tier 10 (Milestone) (Free)", name(p, 9))
        // On the last page the next button is background too.
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, type(p, 50))
        click(p, 9)
        assertEquals("give Alex diamond_block 1", server.consoleCommandsRun.last())
        click(p, 48)
        assertEquals("Battle Pass (1/2)", title(p))

        // The claims are saved.
        restart()
        val again = server.join("Alex")
        api.openPassMenu(again)
        // After restart both tier 1 claims stay, while tier 2 at slot 10 can still be claimed.
        assertEquals(Material.MINECART, type(again, 9))
        assertEquals(Material.MINECART, type(again, 27))
        assertEquals(Material.CHEST_MINECART, type(again, 10))
    }

    @Test
    fun questsMenuShowsQuestsAndRerolls() {
        val p = server.join("Alex")
        val active = api.getActiveQuests(p.uniqueId)
        api.addQuestProgress(p, active[0], 3)
        api.openQuestsMenu(p)
        // Quests are laid out from slot 19 in active order.
        active.forEachIndexed { i, id -> assertEquals(api.getQuest(id)!!.displayName, name(p, 19 + i)) }
        assertTrue(lore(p, 19).contains("Progress: 3/${api.getQuest(active[0])!!.requiredAmount}"))
        assertEquals(Material.CLOCK, type(p, 4))
        // The default mode shows a reset clock at slot 4.
        assertTrue(lore(p, 4).matches(Regex("New quests in: \\d+h \\d+m")))

        // Slot 49 starts a reroll selection of at most 3.
        click(p, 49)
        assertTrue(lore(p, 49).contains("Selected: 0/3"))
        // The fourth pick is refused; clicking 21 again then deselects it, leaving 2 of 3.
        for (slot in listOf(19, 20, 21, 22)) click(p, slot)
        assertEquals("You can select at most 3 quests to reroll.", p.messages.last())
        click(p, 21)
        assertTrue(lore(p, 49).contains("Selected: 2/3"))
        assertTrue(lore(p, 19).contains("Selected for reroll"))
        assertTrue(lore(p, 21).contains("Click to select for reroll"))
        // Slot 49 again confirms: the first two quests are replaced, the rest keep their places,
        // the old progress goes and the session ends.
        click(p, 49)
        assertEquals("Rerolled 2 quest(s).", p.messages.last())
        val now = api.getActiveQuests(p.uniqueId)
        assertEquals(active.drop(2), now.drop(2))
        assertTrue(now.take(2).none { it in active })
        assertEquals(0, api.getQuestProgress(p.uniqueId, active[0]))
        assertFalse(plugin.menuManager.isRerollSessionActive(p))

        // Eight active quests on seven slots make two pages.
        plugin.playerDataManager.getPlayer(p.uniqueId)!!.activeQuests += api.getAllQuests().keys - now.toSet()
        api.openQuestsMenu(p)
        assertEquals("Quests (1/2)", title(p))
        click(p, 50)
        assertEquals("Quests (2/2)", title(p))
        val last = api.getActiveQuests(p.uniqueId)[7]
        assertEquals(api.getQuest(last)!!.displayName, name(p, 19))
        click(p, 48)
        assertEquals("Quests (1/2)", title(p))

        // Outside ROTATING mode there is no reset timer.
        plugin.configManager.config.set("quest-system.mode", "STATIC")
        // The mode is also read when the menu is built.
        api.openQuestsMenu(p)
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, type(p, 4))
    }

    @Test
    fun leaderboardRanksPlayersAsHeads() {
        val a = server.join("Alex")
        val b = server.join("Bea")
        server.join("Cid")
        api.setLevel(a.uniqueId, 2)
        api.setLevel(b.uniqueId, 5)
        server.tick(20)
        api.openLeaderboardMenu(a)
        // Heads start at slot 11 by rank: Bea at tier 5, then Alex at 2; Cid at level 0 is left
        // out, so slot 13 stays empty.
        assertEquals("#1 Bea", name(a, 11))
        assertEquals("#2 Alex", name(a, 12))
        assertEquals("Tier: 5|XP: 0", lore(a, 11))
        assertEquals(Material.PLAYER_HEAD, type(a, 12))
        assertEquals(b.uniqueId, (item(a, 11)!!.itemMeta as SkullMeta).owningPlayer!!.uniqueId)
        assertNull(item(a, 13))
    }

    @Test
    fun noItemLeavesMenuAndFastClickIsDropped() {
        val p = server.join("Alex")
        p.inventory.addItem(ItemStack(Material.DIAMOND))
        server.command(p, "frpass")
        // The click is cancelled: the emerald stays on the cursor and the slot keeps its pane.
        assertTrue(server.click(p.name, 0, ClickType.LEFT, ItemStack(Material.EMERALD)))
        assertEquals(Material.EMERALD, p.itemOnCursor.type)
        assertEquals(Material.BLACK_STAINED_GLASS_PANE, type(p, 0))
        // A click on the own inventory (raw 54 = hotbar 0 under a 27-slot menu) is cancelled too.
        Thread.sleep(60)
        // Shift-left would move the diamond into the menu; it stays in the hotbar.
        assertTrue(server.click(p.name, 54, ClickType.SHIFT_LEFT))
        assertEquals(Material.DIAMOND, p.inventory.getItem(0)!!.type)
        assertEquals(Material.EMERALD, p.itemOnCursor.type)

        server.command(p, "frpass")
        click(p, 13)
        // Sent right after the throttled click with no sleep, so it falls within 50 ms and is
        // dropped, leaving the page unchanged.
        assertFalse(server.click(p.name, 45))
        assertEquals("Battle Pass (1/2)", title(p))
        click(p, 45)
        assertEquals("Battle Pass", title(p))
    }

    @Test
    fun apiOpensEachMenu() {
        val p = server.join("Alex")
        api.openMainMenu(p)
        assertEquals("Battle Pass", title(p))
        api.openQuestsMenu(p)
        assertEquals("Quests (1/1)", title(p))
        api.openPassMenu(p, 2)
        assertEquals("Battle Pass (2/2)", title(p))
        // A page past the last opens the last page, 2.
        api.openPassMenu(p, 9)
        assertEquals("Battle Pass (2/2)", title(p))
        api.openLeaderboardMenu(p)
        assertEquals("Leaderboard", title(p))
    }
}
