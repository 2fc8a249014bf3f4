/*
 * Writes tier edits to core/tiers.yml in the plugin data folder, with each tier under
 * tiers.<level>. Each save or delete loads the YAML, changes one tier section and calls
 * frSync.suppress() before writing the file. It then reloads every tier through
 * tierManager.loadAll(). If any exception is thrown, the error is logged and the method returns
 * false.
 */
package cc.veldator.frpass.editor

import cc.veldator.frpass.FrPass
import java.io.File
import org.bukkit.configuration.file.YamlConfiguration

class TierStorage(private val plugin: FrPass) {

    /**
     * Creates the core folder so that saveResource and save can write the file.
     */
    private fun getTiersFile(): File = File(plugin.dataFolder, "core/tiers.yml").apply {
        parentFile?.mkdirs()
    }

    fun saveTier(editorData: TierEditorData): Boolean {
        return try {
            val tier = editorData.toTier()
            val file = getTiersFile()
            // If no tiers file exists, the bundled default is written first, so the edited tier is
            // added to it. The false flag never overwrites an existing file.
            if (!file.exists()) {
                plugin.saveResource("core/tiers.yml", false)
            }

            val config = YamlConfiguration.loadConfiguration(file)
            // If an edit moves a tier from level 5 to 7, tiers.5 is removed so the tier is not
            // kept twice.
            if (editorData.originalLevel != null && editorData.originalLevel != tier.level) {
                config.set("tiers.${editorData.originalLevel}", null)
            }

            val path = "tiers.${tier.level}"
            config.set("$path.required-xp", tier.requiredXp)
            config.set("$path.free-rewards", tier.freeRewards)
            config.set("$path.premium-rewards", tier.premiumRewards)
            // A null icon, name or model data clears that key.
            config.set("$path.display.material", tier.customIcon)
            config.set("$path.display.name", tier.customName)
            config.set("$path.display.custom-model-data", tier.customModelData)

            // When all three display keys were cleared, the empty display section is removed too.
            config.getConfigurationSection("$path.display")?.let {
                if (it.getKeys(false).isEmpty()) {
                    config.set("$path.display", null)
                }
            }

            plugin.frSync.suppress()
            config.save(file)
            plugin.tierManager.loadAll()
            true
        } catch (e: Exception) {
            plugin.logger.severe("Failed to save tier ${editorData.level}: ${e.message}")
            false
        }
    }

    fun deleteTier(level: Int): Boolean {
        return try {
            val file = getTiersFile()
            // Unlike saveTier, a missing file is not created from the default, and the delete
            // reports failure.
            if (!file.exists()) return false
            val config = YamlConfiguration.loadConfiguration(file)
            config.set("tiers.$level", null)
            plugin.frSync.suppress()
            config.save(file)
            plugin.tierManager.loadAll()
            true
        } catch (e: Exception) {
            plugin.logger.severe("Failed to delete tier $level: ${e.message}")
            false
        }
    }
}
