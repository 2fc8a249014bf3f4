package cc.veldator.frpass.utils

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.menus.MenuManager
import org.bukkit.configuration.file.YamlConfiguration
import java.io.File
import java.io.InputStreamReader

/**
 * Patches older user files with settings added in newer releases.
 *
 * The bundled defaults are loaded as a template: every key the user file
 * lacks is merged in along with its comments, while values the user already
 * set are never touched.
 */
internal class ConfigMigrator(private val plugin: FrPass) {

    fun migrate() {
        val configFile = File(plugin.dataFolder, "config.yml")
        // With no user file there is nothing to patch.
        if (!configFile.exists()) return

        // Merging only runs when the bundled config.yml has a newer version.
        val bundled = loadBundled("config.yml") ?: return
        val current = YamlConfiguration.loadConfiguration(configFile)
            .getInt("config-version", 0)
        // A missing config-version counts as 0 on both sides.
        if (current >= bundled.getInt("config-version", 0)) return

        for (name in MenuManager.MENU_FILES) {
            merge(File(plugin.dataFolder, "menus/$name"), "menus/$name")
        }

        merge(configFile, "config.yml")

        // The user file takes the bundled version, so a key the user removes later stays removed.
        val user = YamlConfiguration.loadConfiguration(configFile)
        user.set("config-version", bundled.getInt("config-version", 0))
        user.save(configFile)
    }

    private fun merge(file: File, resource: String) {
        if (!file.exists()) return

        val bundled = loadBundled(resource) ?: return

        val user = YamlConfiguration.loadConfiguration(file)
        var added = 0

        for (key in bundled.getKeys(true)) {
            // Sections are skipped because getKeys(true) also lists their leaf keys. Existing user
            // keys are never overwritten, whatever their value.
            if (bundled.isConfigurationSection(key) || user.contains(key)) continue
            user.set(key, bundled.get(key))
            // Carry the bundled defaults' comments over along with the value.
            user.setComments(key, bundled.getComments(key))
            user.setInlineComments(key, bundled.getInlineComments(key))
            added++
        }
        // The file is rewritten only when at least one key was added.
        if (added == 0) return

        user.save(file)
        plugin.logger.info("Added $added new default setting(s) to ${file.name}.")
    }

    private fun loadBundled(resource: String): YamlConfiguration? {
        val stream = plugin.getResource(resource) ?: return null
        // Read as UTF-8 explicitly; the stream is closed by use.
        return stream.use { YamlConfiguration.loadConfiguration(InputStreamReader(it, Charsets.UTF_8)) }
    }
}
