/*
 * Builds the premium ticket item from config.yml, hands it out, and reacts to a main-hand right
 * click with it. Each click compares the held item with a freshly built ticket, so the ticket's
 * look follows the current config. On a match, a player without premium gets the premium flag, the
 * player is saved, and one ticket leaves the hand.
 */
package cc.veldator.frpass.managers

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.utils.ItemBuilder
import cc.veldator.frpass.utils.sendMsg
import org.bukkit.Material
import org.bukkit.entity.Player
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.Action
import org.bukkit.event.player.PlayerInteractEvent
import org.bukkit.inventory.EquipmentSlot
import org.bukkit.inventory.ItemStack

/**
 * Premium tickets: an item from the "ticket" section of config.yml that unlocks the premium
 * track when right-clicked.
 */
class TicketManager(private val plugin: FrPass) : Listener {

    /**
     * Built without a player, so every ticket is alike and is recognised with isSimilar.
     */
    fun buildTicket(): ItemStack {
        val config = plugin.configManager.config
        return ItemBuilder.fromIdentifier(config.getString("ticket.material", "PAPER"), Material.PAPER)
            .setName(config.getString("ticket.name", "&6&lPremium Pass Ticket")!!)
            .setLore(config.getStringList("ticket.lore"))
            .setCustomModelData(config.getInt("ticket.custom-model-data", 0))
            .build()
    }

    fun giveTicket(player: Player, amount: Int) {
        val ticket = buildTicket()
        // Set after building, since the built stack holds a single item.
        ticket.amount = amount
        player.inventory.addItem(ticket)
    }

    @EventHandler
    fun onInteract(event: PlayerInteractEvent) {
        if (event.action != Action.RIGHT_CLICK_AIR && event.action != Action.RIGHT_CLICK_BLOCK) return
        // The off-hand copy of the event is ignored, so one click is handled once.
        if (event.hand != EquipmentSlot.HAND) return
        val item = event.item ?: return
        // isSimilar ignores the stack size, so a whole stack of tickets matches.
        if (!item.isSimilar(buildTicket())) return

        val player = event.player
        val data = plugin.playerDataManager.getPlayer(player.uniqueId) ?: return
        // A player who already has premium keeps the ticket.
        if (data.premium) {
            player.sendMsg("messages.ticket-already-premium")
            return
        }
        data.premium = true
        plugin.playerDataManager.savePlayer(player.uniqueId)
        // A stack shrinks by one through a clone, and a single ticket empties the hand.
        player.inventory.setItemInMainHand(if (item.amount > 1) item.clone().apply { amount -= 1 } else null)
        player.sendMsg("messages.ticket-used")
    }
}
