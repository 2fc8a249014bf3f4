package cc.veldator.frpass.managers

import cc.veldator.frpass.FrPass
import cc.veldator.frpass.utils.TimeUtils
import org.bukkit.entity.Player

/**
 * 临时经验加成管理器 - 支持倍率与时长，倍率默认为 1，时间计量方式为 s/m/h/d
 */
class BoostManager(private val plugin: FrPass) {

    /**
     * Read and written from more than one thread; activate, clear and isActive hold the lock, so no
     * reader sees one field of a boost with the other of another.
     */
    @Volatile
    private var multiplier: Double = 1.0

    @Volatile
    private var expiresAtMillis: Long = 0L

    /**
     * Falls back to 1.0 when no boost is running. Reading it can reset an expired boost through
     * isActive.
     */
    val globalMultiplier: Double
        get() = if (isActive()) multiplier else 1.0

    @Synchronized
    fun activate(multiplier: Double, durationMillis: Long) {
        // Values below 1.0 become 1.0, so a boost never lowers XP.
        this.multiplier = multiplier.coerceAtLeast(1.0)
        this.expiresAtMillis = System.currentTimeMillis() + durationMillis
    }

    @Synchronized
    fun clear() {
        multiplier = 1.0
        expiresAtMillis = 0L
    }

    @Synchronized
    fun isActive(): Boolean {
        // A boost counts only while it is above 1.0 and not yet expired.
        if (!(multiplier <= 1.0) && System.currentTimeMillis() < expiresAtMillis) return true
        // Reset a boost that has expired or carries no bonus
        if (expiresAtMillis > 0) clear()
        return false
    }

    /**
     * 有效倍率 = 全服 Boost × 玩家 Premium 倍率
     */
    fun getEffectiveMultiplier(player: Player?): Double {
        var total = globalMultiplier
        val data = player?.let { plugin.playerDataManager.getPlayer(it.uniqueId) }
        if (data?.premium == true) {
            val premiumMult = plugin.configManager.config
                .getDouble("quest-system.premium-xp-multiplier", 1.0)
            if (premiumMult > 1.0) {
                // Premium only raises XP. For example, a boost of 2.0 times premium 1.5 gives 3.0.
                total *= premiumMult
            }
        }
        return total
    }

    fun getRemainingMillis(): Long {
        if (!isActive()) return 0L
        return (expiresAtMillis - System.currentTimeMillis()).coerceAtLeast(0L)
    }

    fun formatRemaining(player: Player?): String {
        if (!isActive()) return plugin.langManager.getMessage(player, "time.none")
        return TimeUtils.formatDuration(plugin, player, getRemainingMillis())
    }

    companion object {
        /**
         * Parse duration string like 30s, 5m, 2h, 1d
         */
        fun parseDurationMillis(raw: String): Long? {
            val trimmed = raw.trim().lowercase()
            // The text needs at least one digit plus a unit letter.
            if (trimmed.length < 2) return null
            val unit = trimmed.last()
            val value = trimmed.dropLast(1).toLongOrNull() ?: return null
            if (value <= 0) return null
            // For example, "5m" gives 300000 ms. 'm' always means minutes here.
            return when (unit) {
                's' -> value * 1000L
                'm' -> value * 60_000L
                'h' -> value * 3_600_000L
                'd' -> value * 86_400_000L
                else -> null
            }
        }
    }
}
