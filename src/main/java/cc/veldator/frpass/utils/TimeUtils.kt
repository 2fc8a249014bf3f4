/*
 * Turns a millisecond duration into a localized message for the player, worded in days, hours or
 * minutes.
 */
package cc.veldator.frpass.utils

import cc.veldator.frpass.FrPass
import org.bukkit.entity.Player
import java.time.Duration

object TimeUtils {

    fun formatDuration(plugin: FrPass, player: Player?, millis: Long): String {
        if (millis <= 0) return plugin.langManager.getMessage(player, "time.none")

        val duration = Duration.ofMillis(millis)
        val days = duration.toDays()
        val hours = duration.toHoursPart()
        val minutes = duration.toMinutesPart()

        // The largest nonzero unit picks the message: 90,000,000 ms gives 1 day and 1 hour, and
        // 30,000 ms truncates to 0 minutes but is shown as 1.
        return when {
            days > 0 -> plugin.langManager.getMessage(player, "time.days", "%d%" to days.toString(), "%h%" to hours.toString())
            hours > 0 -> plugin.langManager.getMessage(player, "time.hours", "%h%" to hours.toString(), "%m%" to minutes.toString())
            else -> plugin.langManager.getMessage(player, "time.minutes", "%m%" to minutes.coerceAtLeast(1).toString())
        }
    }
}
