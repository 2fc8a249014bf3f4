/*
 * A command registered under a configured alias name that passes execution and tab completion on
 * to the plugin's passCommand handler, and presents itself as that plugin's command. While
 * passCommand is null, execution returns false and completion gives an empty list.
 */
package cc.veldator.frpass.utils

import cc.veldator.frpass.FrPass
import org.bukkit.command.Command
import org.bukkit.command.CommandSender
import org.bukkit.command.PluginIdentifiableCommand
import org.bukkit.plugin.Plugin

class DynamicPassCommand(
    name: String,
    private val plugin: FrPass,
    aliases: List<String> = emptyList()
) : Command(
    name,
    "Dynamic FrPass command alias",
    "/$name",
    aliases
), PluginIdentifiableCommand {

    override fun getPlugin(): Plugin = plugin

    override fun execute(sender: CommandSender, commandLabel: String, args: Array<String>): Boolean {
        return plugin.passCommand?.onCommand(sender, this, commandLabel, args) ?: false
    }

    override fun tabComplete(sender: CommandSender, alias: String, args: Array<String>): List<String> {
        return plugin.passCommand?.onTabComplete(sender, this, alias, args) ?: emptyList()
    }
}
