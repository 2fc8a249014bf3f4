package cc.veldator.frpass.utils

import cc.veldator.frpass.hooks.PAPIHook
import net.kyori.adventure.text.Component
import net.kyori.adventure.text.format.TextDecoration
import net.kyori.adventure.text.minimessage.MiniMessage
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer
import org.bukkit.entity.Player
import java.util.regex.Pattern

/**
 * Color processing utility class supporting:
 * - PAPI placeholders (`%placeholder%`)
 * - MiniMessage syntax (`<red>`, `<gradient:#FF0000:#00FF00>`, etc.)
 * - Legacy color codes (`&a`, `§c`, `&#FF0000`)
 *
 * All entry points produce output compatible with the legacy `§` color code
 * system. The [toComponent] method additionally supports Adventure Components
 * for items and menus.
 */
object ColorUtils {

    private val HEX_PATTERN: Pattern = Pattern.compile("&#([A-Fa-f0-9]{6})")

    private val LEGACY_AMPERSAND_PATTERN: Pattern = Pattern.compile("&([0-9a-fk-orA-FK-OR])")

    /**
     * Matches tags such as `<red>`, `</bold>` or `<gradient:#FF0000:#00FF00>`. It only decides
     * whether the MiniMessage pass runs, so any plain `<word>` in the text also triggers it.
     */
    private val MINI_MESSAGE_PATTERN: Pattern = Pattern.compile("<(?:/?[a-zA-Z0-9_#]+|[a-zA-Z0-9_#]+:[^>]+)>")

    private val miniMessage: MiniMessage = MiniMessage.miniMessage()

    /** Writes hex colours as `§x§R§R§G§G§B§B`, the same form colorize gives `&#RRGGBB`. */
    private val legacySection: LegacyComponentSerializer = LegacyComponentSerializer.builder()
        .character('§').hexColors().useUnusualXRepeatedCharacterHexFormat().build()

    /**
     * Keys are lowercase only; callers lowercase the code character before looking it up.
     */
    private val legacyToMiniMessage: Map<Char, String> = mapOf(
        '0' to "<black>",
        '1' to "<dark_blue>",
        '2' to "<dark_green>",
        '3' to "<dark_aqua>",
        '4' to "<dark_red>",
        '5' to "<dark_purple>",
        '6' to "<gold>",
        '7' to "<gray>",
        '8' to "<dark_gray>",
        '9' to "<blue>",
        'a' to "<green>",
        'b' to "<aqua>",
        'c' to "<red>",
        'd' to "<light_purple>",
        'e' to "<yellow>",
        'f' to "<white>",
        'k' to "<obfuscated>",
        'l' to "<bold>",
        'm' to "<strikethrough>",
        'n' to "<underlined>",
        'o' to "<italic>",
        'r' to "<reset>",
    )

    /**
     * Apply PAPI placeholders and color processing for a specific player.
     *
     * @param player The player context
     * @param text   Input text (supports `%placeholder%`, `<MiniMessage>`,
     *               `&color`, `§color`, `&#RRGGBB`)
     * @return Text with all processing applied and `§` color codes
     */
    fun colorize(player: Player?, text: String): String {
        var result = PAPIHook.setPlaceholders(player, text)

        val hasMiniMessage = MINI_MESSAGE_PATTERN.matcher(result).find()
        // If MiniMessage parsing throws, the text keeps its placeholder-resolved form and
        // continues through the legacy steps below.
        if (hasMiniMessage) {
            try {
                val component = deserializeMiniMessage(result)
                result = legacySection.serialize(component)
            } catch (_: Exception) {}
        }

        if (result.contains("&#")) {
            val matcher = HEX_PATTERN.matcher(result)
            val sb = StringBuffer()
            while (matcher.find()) {
                val hex = matcher.group(1)
                // Each hex digit gets its own section sign, e.g. `&#FF0000` becomes
                // `§x§F§F§0§0§0§0`.
                matcher.appendReplacement(
                    sb, "§x" +
                            "§" + hex[0] + "§" + hex[1] + "§" + hex[2] +
                            "§" + hex[3] + "§" + hex[4] + "§" + hex[5]
                )
            }
            matcher.appendTail(sb)
            result = sb.toString()
        }

        // This runs after the hex step, so `&#` sequences are already consumed. Only recognised
        // code characters are replaced, and a lone `&` stays literal.
        if (result.contains('&')) {
            result = LEGACY_AMPERSAND_PATTERN.matcher(result).replaceAll("§$1")
        }

        return result
    }

    /**
     * Apply color processing without a player context.
     */
    fun colorize(text: String): String = colorize(null, text)

    /** Apply color processing to a list of strings for a specific player. */
    fun colorize(player: Player?, list: List<String>): List<String> =
        list.map { colorize(player, it) }

    /** Apply color processing to a list of strings without a player context. */
    fun colorize(list: List<String>): List<String> = colorize(null, list)

    /**
     * Convert text to a Component, supporting MiniMessage, PAPI placeholders,
     * and legacy color codes.
     */
    fun toComponent(player: Player?, text: String): Component {
        val papiResult = PAPIHook.setPlaceholders(player, text)

        val hasMiniMessage = MINI_MESSAGE_PATTERN.matcher(papiResult).find()
        if (hasMiniMessage) {
            try {
                // A successful MiniMessage parse is returned directly, without the legacy round
                // trip.
                return deserializeMiniMessage(papiResult)
            } catch (_: Exception) {}
        }

        // colorize gets the raw text and resolves placeholders itself.
        val colored = colorize(player, text)
        return legacySection.deserialize(colored)
    }

    /**
     * Convert text to a Component for item names/lore.
     * Automatically removes the default italic decoration.
     */
    fun toItemComponent(player: Player?, text: String): Component =
        toComponent(player, text)
            .decorationIfAbsent(TextDecoration.ITALIC, TextDecoration.State.FALSE)

    /**
     * Convert a list of strings to Components for item lore.
     * Removes the default italic decoration from all lines.
     */
    fun toItemComponents(player: Player?, list: List<String>): List<Component> =
        list.map { toItemComponent(player, it) }

    /**
     * Deserialize MiniMessage strings, mapping legacy codes when needed.
     */
    private fun deserializeMiniMessage(input: String): Component {
        // Turning `§` into `&` lets both legacy prefixes go through the one mapping below.
        var normalized = input.replace('\u00A7', '&')

        if (normalized.contains("&#")) {
            // `&#FF0000` becomes the MiniMessage hex tag `<#FF0000>`. This must happen before the
            // loop, which only handles single-character codes.
            normalized = HEX_PATTERN.matcher(normalized).replaceAll("<#$1>")
        }

        if (normalized.contains('&')) {
            val sb = StringBuilder(normalized.length)
            var i = 0
            while (i < normalized.length) {
                if (normalized[i] == '&' && i + 1 < normalized.length) {
                    // Lowercasing makes `&A` map like `&a`. A trailing `&` or an unknown code is
                    // copied through unchanged.
                    val next = Character.toLowerCase(normalized[i + 1])
                    val tag = legacyToMiniMessage[next]
                    if (tag != null) {
                        sb.append(tag)
                        i += 2
                        continue
                    }
                }
                sb.append(normalized[i])
                i++
            }
            normalized = sb.toString()
        }

        return miniMessage.deserialize(normalized)
    }
}
