/*
 * Opens the main menu for any player who runs the command or one of its aliases, ignoring all
 * arguments; the console gets a players-only message, and tab completion is always empty.
 */
package cc.veldator.frpass.commands

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.utils.sendMsg
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.TabExecutor
import org.bukkit.entity.Player

/**
 * `/frpass`, its aliases and the dynamic aliases: opens the main menu for a player.
 */
class PassCommand(private val plugin: FrPass) : TabExecutor {

    /**
     * Always returns true, so Bukkit shows no usage text even for the console.
     */
    override fun onCommand(sender: CommandSender, command: Command, label: String, args: Array<out String>): Boolean {
        if (sender !is Player) {
            sender.sendMsg("messages.players-only")
            return true
        }
        plugin.menuManager.openMainMenu(sender)
        return true
    }

    override fun onTabComplete(sender: CommandSender, command: Command, label: String, args: Array<out String>): List<String> {
        return emptyList()
    }
}
