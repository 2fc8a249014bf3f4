/*
 * Handles the admin command: it checks the admin permission, then dispatches the first argument to
 * opening the editor hub, a full reload through FrPass.reloadAll, or the global boost handled by
 * BoostManager. Every path replies through a configured language message and returns true. Tab
 * completion is offered only to senders with the same permission.
 */
package cc.veldator.frpass.commands

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.managers.BoostManager
import cc.veldator.frpass.utils.TimeUtils
import cc.veldator.frpass.utils.sendMsg
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.TabExecutor
import org.bukkit.entity.Player

/**
 * /frpassadmin: opens the editor, reloads the plugin and runs the global XP boost.
 */
class AdminCommand(private val plugin: FrPass) : TabExecutor {

    /**
     * Always returns true, so Bukkit never prints the command's own usage; wrong input gets the
     * admin-usage message instead.
     */
    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        if (!sender.hasPermission("frpass.admin")) {
            sender.sendMsg("messages.no-permission")
            return true
        }

        // Lowercasing makes subcommands case-insensitive; with no argument at all, getOrNull gives
        // null and the else branch sends the usage message.
        when (args.getOrNull(0)?.lowercase()) {
            "editor" -> {
                // The editor is an inventory menu, so the console is refused.
                if (sender !is Player) {
                    sender.sendMsg("messages.players-only")
                    return true
                }
                plugin.editorManager.openHub(sender)
            }
            "reload" -> {
                plugin.reloadAll()
                sender.sendMsg("messages.reload-success")
            }
            "boost" -> handleBoost(sender, args)
            else -> sender.sendMsg("messages.admin-usage")
        }
        return true
    }

    /**
     * "boost" alone reports the current boost, "boost clear" ends it and "boost <multiplier>
     * <duration>" starts one. A bad number or duration changes nothing.
     */
    private fun handleBoost(sender: CommandSender, args: Array<out String>) {
        val boostManager = plugin.boostManager
        // Null when the console runs the command; it is passed on to the time formatting
        // unchanged.
        val player = sender as? Player
        if (args.size < 2) {
            sender.sendMsg("messages.boost-status",
                "%multiplier%" to boostManager.globalMultiplier.toString(),
                "%time%" to boostManager.formatRemaining(player))
            return
        }
        if (args[1].equals("clear", ignoreCase = true)) {
            boostManager.clear()
            sender.sendMsg("messages.boost-cleared")
            return
        }

        // For "boost 2 30m", multiplier is 2.0 and duration is whatever parseDurationMillis
        // returns for "30m". "boost 2" with no duration leaves duration null and is rejected, as
        // is "boost x 30m".
        val multiplier = args[1].toDoubleOrNull()
        val duration = args.getOrNull(2)?.let { BoostManager.parseDurationMillis(it) }
        if (multiplier == null || duration == null) {
            sender.sendMsg("messages.boost-invalid")
            return
        }
        // The reply reads globalMultiplier back from the manager after activation rather than
        // echoing the typed number.
        boostManager.activate(multiplier, duration)
        // The requested duration, as the time left has already dropped below it (5m would show 4m).
        sender.sendMsg("messages.boost-started",
            "%multiplier%" to boostManager.globalMultiplier.toString(),
            "%time%" to TimeUtils.formatDuration(plugin, player, duration))
    }

    override fun onTabComplete(sender: CommandSender, command: Command, label: String, args: Array<out String>): List<String> {
        if (!sender.hasPermission("frpass.admin")) return emptyList()
        return when (args.size) {
            // Prefix match ignoring case: "RE" offers "reload", and an empty first argument offers
            // all three.
            1 -> listOf("editor", "reload", "boost").filter { it.startsWith(args[0], ignoreCase = true) }
            // The only second-argument suggestion is "clear", and only after "boost".
            2 -> if (args[0].equals("boost", ignoreCase = true)) listOf("clear").filter { it.startsWith(args[1], ignoreCase = true) } else emptyList()
            else -> emptyList()
        }
    }
}
