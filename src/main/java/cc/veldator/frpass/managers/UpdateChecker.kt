/*
 * Checks once, off the server thread, whether the text served at the configured url differs from
 * the plugin's version. It records the result in two volatile fields that other threads can read.
 * Any difference counts as an update, whether the served version is newer or older.
 */
package cc.veldator.frpass.managers

import cc.veldator.frpass.FrPass
import java.net.HttpURLConnection
import java.net.URI

/**
 * Reads the latest version as plain text from update-checker.url; a blank url means no check.
 */
class UpdateChecker(private val plugin: FrPass) {

    @Volatile
    var updateAvailable = false

    @Volatile
    var downloadLink = ""

    fun check() {
        val url = plugin.configManager.config.getString("update-checker.url", "").orEmpty().trim()
        if (url.isEmpty()) return

        // Runs off the server thread; a failed request only logs a warning.
        plugin.foliaLib.scheduler.runAsync {
            try {
                val connection = URI(url).toURL().openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.readTimeout = 5000
                val latest = connection.inputStream.bufferedReader().use { it.readText() }.trim()
                connection.disconnect()
                if (latest != plugin.description.version) {
                    downloadLink = plugin.configManager.config.getString("update-checker.download-link", "").orEmpty()
                    // The link is written before the flag, so a reader that sees true also sees
                    // the link.
                    updateAvailable = true
                }
            } catch (e: Exception) {
                plugin.logger.warning("Update check failed: ${e.message}")
            }
        }
    }
}
