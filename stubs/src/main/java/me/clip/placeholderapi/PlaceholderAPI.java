// Stand-in for PlaceholderAPI (me.clip.placeholderapi.PlaceholderAPI): fills %player_name% and
// %player_uuid%; other placeholders stay as written.
package me.clip.placeholderapi;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PlaceholderAPI {
    private PlaceholderAPI() {
    }

    /**
     * Only %player_name% and %player_uuid% are replaced here, whereas PlaceholderAPI expands every
     * placeholder of its registered expansions.
     */
    public static @NotNull String setPlaceholders(@Nullable OfflinePlayer player, @NotNull String text) {
        if (player == null) return text;
        String name = player.getName();
        return text.replace("%player_name%", name == null ? "" : name)
            .replace("%player_uuid%", player.getUniqueId().toString());
    }

    public static @NotNull String setPlaceholders(@Nullable Player player, @NotNull String text) {
        return setPlaceholders((OfflinePlayer) player, text);
    }
}
