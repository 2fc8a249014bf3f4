/*
 * Value type holding one player's uuid, name, level and XP.
 */
package cc.veldator.frpass.model

import java.util.UUID

data class LeaderboardEntry(
    val uuid: UUID,
    val name: String,
    val level: Int,
    val xp: Int
)
