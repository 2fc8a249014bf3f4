package cc.veldator.frpass.managers

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.utils.ConfigMigrator
import java.io.File
import org.bukkit.configuration.file.YamlConfiguration

class ConfigManager(private val plugin: FrPass) {

    /**
     * Reading this before loadAll throws.
     */
    lateinit var config: YamlConfiguration
        private set

    fun loadAll() {
        // Migration runs first so that the file loaded next already has the migrated keys.
        ConfigMigrator(plugin).migrate()
        config = loadConfig("config.yml")
    }

    private fun loadConfig(fileName: String): YamlConfiguration {
        val file = File(plugin.dataFolder, fileName)
        if (!file.exists()) {
            file.parentFile?.mkdirs()
            // saveResource with replace=false is safe - never overwrites existing files
            plugin.saveResource(fileName, false)
        }
        // An unreadable or empty file still yields a configuration, which then falls back on the
        // defaults below.
        val cfg = YamlConfiguration.loadConfiguration(file)

        // Layer bundled defaults as a fallback via YamlConfiguration's defaults mechanism.
        // Keys present in the user's file are never overwritten, yet any keys the user
        // removed or never had still resolve to the bundled defaults.
        plugin.getResource(fileName)?.use {
            val defaults = YamlConfiguration.loadConfiguration(it.reader(Charsets.UTF_8))
            cfg.setDefaults(defaults)
        }
        return cfg
    }

    fun reload() {
        loadAll()
    }
}
