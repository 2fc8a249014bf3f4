/*
 * Registers the aliases listed under settings.command-aliases as extra commands that forward to
 * the plugin. Each call of registerAliases brings the command map in line with the current list,
 * using registeredCommands to know what earlier calls added, and failures at any step are
 * swallowed.
 */
package cc.veldator.frpass.utils

import cc.veldator.frpass.FrPass
import org.bukkit.Bukkit
import org.bukkit.command.Command
import org.bukkit.command.CommandMap
import org.bukkit.command.SimpleCommandMap

object CommandAliasUtil {

    private val reservedNames = setOf("frpass", "pass", "battlepass", "frpassadmin")
    /**
     * Maps each alias to the command this object registered for it; an alias whose registration
     * threw is never stored, so the next call tries it again.
     */
    private val registeredCommands = mutableMapOf<String, DynamicPassCommand>()

    private fun getCommandMap(): CommandMap? = try {
        Bukkit.getCommandMap()
    } catch (_: Throwable) {
        null
    }

    /**
     * Finds the map's knownCommands field by reflection, searching each superclass upward, and
     * gives null if no field is found or any reflective step throws.
     */
    private fun getKnownCommands(commandMap: CommandMap): MutableMap<String, Command>? {
        return try {
            var clazz: Class<*>? = commandMap::class.java
            while (clazz != null) {
                try {
                    val field = clazz.getDeclaredField("knownCommands")
                    field.isAccessible = true
                    @Suppress("UNCHECKED_CAST")
                    return field.get(commandMap) as? MutableMap<String, Command>
                } catch (_: NoSuchFieldException) {
                    clazz = clazz.superclass
                }
            }
            if (commandMap is SimpleCommandMap) {
                val field = SimpleCommandMap::class.java.getDeclaredField("knownCommands")
                field.isAccessible = true
                @Suppress("UNCHECKED_CAST")
                return field.get(commandMap) as? MutableMap<String, Command>
            }
            null
        } catch (_: Throwable) { null }
    }

    fun registerAliases(plugin: FrPass) {
        val commandMap = getCommandMap() ?: return
        val knownCommands = getKnownCommands(commandMap)
        val fallbackPrefix = plugin.name.lowercase()
        // Normalised so that " /Quest " becomes "quest"; blank entries and the plugin's own
        // command names are dropped.
        val aliases = plugin.configManager.config.getStringList("settings.command-aliases")
            .map { it.trim().removePrefix("/").lowercase() }
            .filter { it.isNotEmpty() && it !in reservedNames }
            .distinct()
            .toSet()

        val toRemove = registeredCommands.keys.filter { it !in aliases }
        for (alias in toRemove) {
            val dyn = registeredCommands.remove(alias) ?: continue
            dyn.unregister(commandMap)
            // The two-argument remove deletes the bare and prefixed keys only while they still
            // point at this object, so a command of another plugin under the same name stays in
            // place.
            knownCommands?.remove(alias, dyn)
            knownCommands?.remove("$fallbackPrefix:$alias", dyn)
        }

        for (alias in aliases) {
            // Aliases already registered for this plug-in instance are kept, so repeated calls do
            // not register duplicates; one left by an earlier (disabled) instance is registered anew.
            if (registeredCommands[alias]?.plugin === plugin) continue
            try {
                val dynCmd = DynamicPassCommand(alias, plugin)
                commandMap.register(fallbackPrefix, dynCmd)
                registeredCommands[alias] = dynCmd
            } catch (_: Throwable) {}
        }
    }
}
