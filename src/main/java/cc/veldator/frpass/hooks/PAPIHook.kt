/*
 * Substitutes PlaceholderAPI placeholders in a player's text, and returns the text unchanged when
 * that plugin is disabled or no player is given.
 */
package cc.veldator.frpass.hooks

import me.clip.placeholderapi.PlaceholderAPI
import org.bukkit.Bukkit
import org.bukkit.entity.Player

object PAPIHook {
    fun isAvailable(): Boolean =
        Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")

    fun setPlaceholders(player: Player?, text: String): String {
        if (!isAvailable() || player == null) return text
        return PlaceholderAPI.setPlaceholders(player, text)
    }
}
