package cc.veldator.frpass.managers

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.utils.TimeUtils
import java.time.Duration
import java.time.Instant
import java.time.ZoneId
import java.time.LocalDate
import org.bukkit.entity.Player

/**
 * Manages the cycle-based quest rotation.
 * Cycles can be DAILY (calendar day) or WEEKLY (blocks of 7 days counted from the epoch day).
 */
class CycleManager(private val plugin: FrPass) {

    /**
     * Any value other than WEEKLY, including a missing or invalid one, means daily.
     */
    private val isWeekly: Boolean
        get() = plugin.configManager.config.getString("quest-system.rotate-interval", "DAILY")
            ?.uppercase() == "WEEKLY"

    fun getCurrentCycle(): Int {
        // Uses the server's time zone, so the cycle changes at local midnight.
        val now = Instant.now().atZone(ZoneId.systemDefault())
        val day = now.toLocalDate().toEpochDay()
        return if (isWeekly) {
            (day / 7).toInt()
        } else {
            day.toInt()
        }
    }

    /* Returns true if the current mode is ROTATING (rotating quests enabled). */
    fun isRotating(): Boolean {
        val mode = plugin.configManager.config.getString("quest-system.mode", "ROTATING")?.uppercase()
        return mode == "ROTATING"
    }

    fun getRemainingMillis(): Long {
        val zone = ZoneId.systemDefault()
        val now = Instant.now().atZone(zone)
        val today = now.toLocalDate()
        val epochDay = today.toEpochDay()
        val nextEpochDay = if (isWeekly) {
            // next week start (epochDay mod 7 resets to 0 at week boundary)
            ((epochDay / 7) + 1) * 7
        } else {
            epochDay + 1
        }
        // atStartOfDay with a zone gives a valid instant even on days when clocks change.
        val nextReset = LocalDate.ofEpochDay(nextEpochDay).atStartOfDay(zone)
        return Duration.between(now, nextReset).toMillis().coerceAtLeast(0)
    }

    fun formatRemaining(player: Player?): String {
        // In non-rotating mode the "time.none" text is shown instead of a countdown.
        if (!isRotating()) {
            return plugin.langManager.getMessage(player, "time.none")
        }
        return TimeUtils.formatDuration(plugin, player, getRemainingMillis())
    }
}
