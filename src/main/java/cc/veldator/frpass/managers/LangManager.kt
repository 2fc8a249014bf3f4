/*
 * Loads the language file chosen in config.yml and turns its messages into coloured strings or
 * components. load must run before any lookup, and again after the setting changes. It copies a
 * bundled language file out on first use, reads the file on disk, and backs it with bundled
 * defaults. A lookup reads the key, replaces each placeholder pair in order, then colours the
 * text, optionally for a player.
 */
package cc.veldator.frpass.managers

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.utils.ColorUtils
import net.kyori.adventure.text.Component
import org.bukkit.configuration.file.YamlConfiguration
import org.bukkit.entity.Player
import java.io.File

class LangManager(private val plugin: FrPass) {

    private var lang = YamlConfiguration()

    fun load() {
        // Both the setting's default and the elvis give en_US when the key is absent.
        val language = plugin.configManager.config.getString("settings.language", "en_US") ?: "en_US"
        val resource = "lang/$language.yml"
        val file = File(plugin.dataFolder, resource)
        val bundled = plugin.getResource(resource)
        // Only a language the jar ships is written out; other files are expected from the user.
        if (!file.exists() && bundled != null) {
            file.parentFile?.mkdirs()
            plugin.saveResource(resource, false)
        }
        val loaded = YamlConfiguration.loadConfiguration(file)
        // Keys missing from the user's file fall back to the bundled file, or to en_US.
        (bundled ?: plugin.getResource("lang/en_US.yml"))?.use {
            loaded.setDefaults(YamlConfiguration.loadConfiguration(it.reader(Charsets.UTF_8)))
        }
        // The new configuration replaces the old one only once it is fully built.
        lang = loaded
    }

    /**
     * A missing key gives the path itself, so the gap shows in game.
     */
    private fun raw(path: String, placeholders: Array<out Pair<String, String>>): String {
        var text = lang.getString(path) ?: path
        // Plain text replacement in the given order: "%level%" to "3" turns "Level %level%" into
        // "Level 3".
        for ((key, value) in placeholders) text = text.replace(key, value)
        return text
    }

    fun getMessage(path: String, vararg placeholders: Pair<String, String>): String =
        getMessage(null, path, *placeholders)

    fun getMessage(player: Player?, path: String, vararg placeholders: Pair<String, String>): String =
        ColorUtils.colorize(player, raw(path, placeholders))

    fun getComponent(path: String, vararg placeholders: Pair<String, String>): Component =
        getComponent(null, path, *placeholders)

    fun getComponent(player: Player?, path: String, vararg placeholders: Pair<String, String>): Component =
        ColorUtils.toComponent(player, raw(path, placeholders))
}
