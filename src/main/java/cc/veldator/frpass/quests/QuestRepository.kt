/*
 * Locates, validates and writes quest YAML files under the plugin's core/quests folder, creating
 * that folder whenever it is requested. findQuestFile parses each .yml file in turn until one
 * contains a "quests.<id>" section. saveConfig calls frSync.suppress() just before saving.
 */
package cc.veldator.frpass.quests

import cc.veldator.frpass.FrPass
import org.bukkit.configuration.file.YamlConfiguration
import java.io.File

class QuestRepository(
    private val plugin: FrPass,
) {
    fun getFolder(): File =
        File(plugin.dataFolder, "core/quests").apply {
            if (!exists()) mkdirs()
        }

    fun listQuestFiles(): List<File> =
        getFolder().listFiles()?.filter { it.extension.equals("yml", true) } ?: emptyList()

    fun findQuestFile(questId: String?): File? {
        // A null or blank id returns null without reading any file.
        if (questId.isNullOrBlank()) return null
        return listQuestFiles().firstOrNull { file ->
            val yaml = YamlConfiguration.loadConfiguration(file)
            // If several files define the same id, the first one listed wins, and listFiles gives
            // no guaranteed order.
            yaml.contains("quests.$questId")
        }
    }

    // Rejects file names that would resolve outside the quests folder.
    fun resolveSafeFile(fileName: String): File {
        val baseDir = getFolder().toPath().toAbsolutePath().normalize()
        val targetFile = File(getFolder(), fileName)
        val target = targetFile.toPath().toAbsolutePath().normalize()
        // normalize() collapses "..", so "../x.yml" resolves to a sibling of baseDir and fails
        // this element-wise prefix check.
        if (!target.startsWith(baseDir)) {
            throw SecurityException("Security violation: path traversal detected (${targetFile.path})")
        }
        return targetFile
    }

    fun saveConfig(
        file: File,
        config: YamlConfiguration,
    ) {
        if (!file.exists()) {
            file.createNewFile()
        }
        plugin.frSync.suppress()
        config.save(file)
    }
}
