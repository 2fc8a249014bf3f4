package cc.veldator.frpass.utils

import cc.veldator.frpass.FrPass
import net.kyori.adventure.text.Component
import org.bukkit.command.CommandSender
import org.bukkit.entity.Player

fun Player.msg(path: String, vararg placeholders: Pair<String, String>): String {
    return FrPass.instance.langManager.getMessage(this, path, *placeholders)
}

/**
 * Players get the player-aware lookup. Console and other senders use the overload without a
 * player.
 */
fun CommandSender.msg(path: String, vararg placeholders: Pair<String, String>): String {
    return if (this is Player) {
        FrPass.instance.langManager.getMessage(this, path, *placeholders)
    } else {
        FrPass.instance.langManager.getMessage(path, *placeholders)
    }
}

fun CommandSender.sendMsg(path: String, vararg placeholders: Pair<String, String>) {
    val component: Component = if (this is Player) {
        FrPass.instance.langManager.getComponent(this, path, *placeholders)
    } else {
        FrPass.instance.langManager.getComponent(path, *placeholders)
    }
    this.sendMessage(component)
}

/**
 * For text not tied to any sender; always resolved without player context.
 */
fun langMsg(path: String, vararg placeholders: Pair<String, String>): String {
    return FrPass.instance.langManager.getMessage(path, *placeholders)
}

/**
 * For code that holds a possibly absent player; null resolves without player context. The JVM
 * name keeps it apart from the Player.msg extension, which compiles to the same signature.
 */
@JvmName("msgFor")
fun msg(player: Player?, path: String, vararg placeholders: Pair<String, String>): String {
    return FrPass.instance.langManager.getMessage(player, path, *placeholders)
}
