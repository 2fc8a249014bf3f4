/*
 * Plays a configured sound to one online player by matching the trimmed, uppercased name to a
 * Sound constant, ignoring blank or unknown names.
 */
package cc.veldator.frpass.utils

import org.bukkit.Sound
import org.bukkit.entity.Player

object SoundUtils {

    fun play(player: Player, soundName: String?, volume: Float = 1.0f, pitch: Float = 1.0f) {
        if (soundName.isNullOrBlank() || !player.isOnline) return
        try {
            val normalized = soundName.trim().uppercase()
            val sound = Sound.valueOf(normalized)
            player.playSound(player.location, sound, volume, pitch)
        } catch (ignored: Exception) {
        }
    }
}
