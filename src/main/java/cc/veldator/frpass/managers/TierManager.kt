/*
 * Loads battlepass tiers from core/tiers.yml into a concurrent map keyed by tier level and answers
 * lookups by level. loadAll copies the bundled default file out when none exists, then rebuilds
 * the map from the "tiers" section. getTier returns null for any level the last load did not
 * produce.
 */
package cc.veldator.frpass.managers

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.model.Tier
import org.bukkit.configuration.file.YamlConfiguration
import java.io.File
import java.util.concurrent.ConcurrentHashMap

class TierManager(private val plugin: FrPass) {
    val tiers = ConcurrentHashMap<Int, Tier>()

    fun loadAll() {
        // Clearing first means a reload drops tiers removed from the file instead of keeping stale
        // ones.
        tiers.clear()
        val file = File(plugin.dataFolder, "core/tiers.yml")
        if (!file.exists()) {
            file.parentFile?.mkdirs()
            plugin.saveResource("core/tiers.yml", false)
        }

        val config = YamlConfiguration.loadConfiguration(file)
        // Without a "tiers" section the map stays empty after the clear.
        val tiersSection = config.getConfigurationSection("tiers") ?: return

        tiersSection.getKeys(false).forEach { key ->
            val level = key.toIntOrNull() ?: return@forEach
            // A missing required-xp defaults to 1000, and values below 1, such as 0 or -5, become
            // 1.
            val reqXp = tiersSection.getInt("$key.required-xp", 1000).coerceAtLeast(1)
            val freeRewards = tiersSection.getStringList("$key.free-rewards")
            val premiumRewards = tiersSection.getStringList("$key.premium-rewards")

            val customIcon = tiersSection.getString("$key.display.material")
            val customName = tiersSection.getString("$key.display.name")
            // Lore and custom model data become null only when their keys are absent, so an
            // explicitly empty lore list stays distinct from no lore.
            val customLore = if (tiersSection.contains("$key.display.lore")) tiersSection.getStringList("$key.display.lore") else null
            val customCmd = if (tiersSection.contains("$key.display.custom-model-data")) tiersSection.getInt("$key.display.custom-model-data") else null

            tiers[level] = Tier(level, reqXp, freeRewards, premiumRewards, customIcon, customName, customLore, customCmd)
        }
        plugin.logger.info("Loaded ${tiers.size} battlepass tiers.")
    }

    fun getTier(level: Int): Tier? = tiers[level]
}
