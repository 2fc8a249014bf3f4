/*
 * Cancels window-click packets that arrive less than 50 ms after the same player's last accepted
 * click, but only while isPluginMenu reports a plugin menu open for that player. register must be
 * called before any packets reach it, and unregister detaches it again. lastClick holds one
 * timestamp per player, and cleanPlayer removes it when the player quits.
 */
package cc.veldator.frpass.listeners

import cc.veldator.frpass.FrPass
import com.github.retrooper.packetevents.PacketEvents
import com.github.retrooper.packetevents.event.PacketListener
import com.github.retrooper.packetevents.event.PacketListenerCommon
import com.github.retrooper.packetevents.event.PacketListenerPriority
import com.github.retrooper.packetevents.event.PacketReceiveEvent
import com.github.retrooper.packetevents.protocol.packettype.PacketType
import org.bukkit.entity.Player
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class MenuPacketListener(
    private val plugin: FrPass
) : PacketListener {

    /**
     * A concurrent map, because packet callbacks can run off the main server thread; it keeps each
     * player's last accepted click time in milliseconds.
     */
    private val lastClick = ConcurrentHashMap<UUID, Long>()
    private var handle: PacketListenerCommon? = null

    fun register() {
        handle = PacketEvents.getAPI().eventManager.registerListener(this, PacketListenerPriority.NORMAL)
    }

    fun unregister() {
        // Calling unregister twice, or before register, does nothing because handle is null then.
        handle?.let {
            PacketEvents.getAPI().eventManager.unregisterListener(it)
            handle = null
        }
    }

    override fun onPacketReceive(event: PacketReceiveEvent) {
        if (event.packetType != PacketType.Play.Client.CLICK_WINDOW) return

        val player = event.getPlayer<Player?>() ?: return

        if (plugin.menuManager.isPluginMenu(player)) {
            val now = System.currentTimeMillis()
            val last = lastClick[player.uniqueId] ?: 0L
            
            // Example: if the last accepted click was at 1000, a click at 1030 is cancelled and
            // leaves the stored time alone, so a click at 1050 passes. A player's first click is
            // compared against 0 and always passes.
            if (now - last < 50L) {
                event.isCancelled = true
                return
            }
            lastClick[player.uniqueId] = now
        }
    }

    fun cleanPlayer(uuid: UUID) {
        lastClick.remove(uuid)
    }
}
