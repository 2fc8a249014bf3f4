/*
 * Sets up and clears per-player state as players join and leave. On join it loads the player's
 * data and tells operators about an available update. Unless settings.notify-unclaimed-on-join is
 * false, it also schedules a reminder about unclaimed rewards. On quit it unloads the data and
 * clears that player's entries in quest tasks, the click throttle, open menus, reroll sessions and
 * editor sessions.
 */
package cc.veldator.frpass.listeners

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.utils.sendMsg
import org.bukkit.event.EventHandler
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent

class PlayerConnectionListener(
    private val plugin: FrPass
) : Listener {

    @EventHandler
    fun onJoin(event: PlayerJoinEvent) {
        val player = event.player
        plugin.playerDataManager.loadPlayer(player.uniqueId)
        
        if (player.isOp && plugin.updateChecker.updateAvailable) {
            player.sendMsg("messages.update-available", "%link%" to plugin.updateChecker.downloadLink)
        }

        // Defaults to true when the key is missing from the config.
        val notifyOnJoin = plugin.configManager.config.getBoolean("settings.notify-unclaimed-on-join", true)
        if (notifyOnJoin) {
            // Runs on the player's entity scheduler after 60 ticks, which is about three seconds
            // at 20 ticks per second.
            plugin.foliaLib.scheduler.runAtEntityLater(player, Runnable {
                // The player may have left during the delay, so the reminder is skipped in that
                // case.
                if (!player.isOnline) return@Runnable
                val unclaimedCount = plugin.playerDataManager.getUnclaimedRewardCount(player.uniqueId)
                if (unclaimedCount > 0) {
                    player.sendMsg("messages.unclaimed-rewards-reminder", "%amount%" to unclaimedCount.toString())
                }
            }, 60L)
        }

    }

    @EventHandler
    fun onQuit(event: PlayerQuitEvent) {
        val player = event.player
        plugin.playerDataManager.unloadPlayer(player.uniqueId)
        plugin.questTasks.cleanPlayer(player.uniqueId)
        // menuPacketListener is nullable, so the safe call skips the throttle cleanup when it is
        // absent.
        plugin.menuPacketListener?.cleanPlayer(player.uniqueId)
        plugin.menuManager.removeOpenMenu(player)
        plugin.menuManager.stopRerollSession(player)
        plugin.editorManager.closeEditorMenu(player)
        plugin.editorManager.endSession(player)
    }
}
