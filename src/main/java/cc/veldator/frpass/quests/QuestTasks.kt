/*
 * Turns game events and a one-minute timer into quest progress. The event handlers pass the
 * material name of each broken or placed block, or the entity type name of a killed mob, as the
 * target with an amount of 1. The timer, run by start and stopped by stop, visits every online
 * player on that player's scheduler. Each visit refreshes the player's quest set for the current
 * cycle and, from the second visit on, credits one PLAYTIME minute; cleanPlayer resets that
 * per-player state.
 */
package cc.veldator.frpass.quests

import cc.veldator.frpass.FrPass
import com.tcoded.folialib.wrapper.task.WrappedTask
import org.bukkit.Bukkit
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.block.BlockBreakEvent
import org.bukkit.event.block.BlockPlaceEvent
import org.bukkit.event.entity.EntityDeathEvent
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/**
 * Feeds play into [QuestManager.handleProgress]: block breaks and places, mob kills (for the
 * killer), and a once-a-minute timer that counts PLAYTIME and checks the quest cycle.
 */
class QuestTasks(private val plugin: FrPass) : Listener {

    /**
     * Players the timer has already seen since they joined. A player's first timer run only
     * starts counting, so a partial minute after joining is never credited.
     */
    private val counting = ConcurrentHashMap.newKeySet<UUID>()
    private var task: WrappedTask? = null

    /**
     * Cancelled events are ignored, so a prevented break counts for nothing.
     */
    @EventHandler(ignoreCancelled = true)
    fun onBlockBreak(event: BlockBreakEvent) {
        plugin.questManager.handleProgress(event.player, QuestType.BREAK_BLOCK, event.block.type.name, 1)
    }

    @EventHandler(ignoreCancelled = true)
    fun onBlockPlace(event: BlockPlaceEvent) {
        plugin.questManager.handleProgress(event.player, QuestType.PLACE_BLOCK, event.block.type.name, 1)
    }

    @EventHandler(ignoreCancelled = true)
    fun onEntityDeath(event: EntityDeathEvent) {
        // Only kills with a killing player count.
        val killer = event.entity.killer ?: return
        plugin.questManager.handleProgress(killer, QuestType.KILL_MOB, event.entityType.name, 1)
    }

    fun start() {
        // Cancelling first means a second start never leaves two timers running.
        stop()
        // The first run comes one minute after start, and then every minute.
        task = plugin.foliaLib.scheduler.runTimerAsync(Runnable {
            for (player in Bukkit.getOnlinePlayers()) {
                // Progress may run reward commands, so it happens on the player's own scheduler.
                plugin.foliaLib.scheduler.runAtEntity(player) { _ ->
                    // The player may have left before the task runs.
                    if (!player.isOnline) return@runAtEntity
                    val data = plugin.playerDataManager.getPlayer(player.uniqueId) ?: return@runAtEntity
                    // A new cycle draws a new set silently.
                    plugin.questManager.refreshActiveQuests(data)
                    // A player who joins at 0:30 is only recorded by the run at 1:00, and the run
                    // at 2:00 credits one minute.
                    if (counting.add(player.uniqueId)) return@runAtEntity
                    plugin.questManager.handleProgress(player, QuestType.PLAYTIME, null, 1)
                }
            }
        }, 1L, 1L, TimeUnit.MINUTES)
    }

    fun stop() {
        task?.cancel()
        task = null
    }

    fun cleanPlayer(uuid: UUID) {
        // The next join then starts again with an uncredited first run.
        counting.remove(uuid)
    }
}
