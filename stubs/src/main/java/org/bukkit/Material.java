// Stand-in for org.bukkit.Material: only the materials the project names.
package org.bukkit;

import java.util.Locale;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum Material {
    AIR, STONE, COBBLESTONE, DIRT, GRASS_BLOCK, SAND, GRAVEL, OAK_LOG, OAK_PLANKS, COAL_ORE,
    IRON_ORE, GOLD_ORE, DIAMOND_ORE, EMERALD_ORE, DEEPSLATE, WHEAT, PAPER, BOOK, WRITABLE_BOOK,
    NAME_TAG, OAK_SIGN, CHEST, ENDER_CHEST, CHEST_MINECART, MINECART, HOPPER_MINECART, ITEM_FRAME,
    EXPERIENCE_BOTTLE, EMERALD, EMERALD_BLOCK, REDSTONE_BLOCK, DIAMOND, DIAMOND_SWORD, IRON_SWORD,
    BOW, ARROW, SPECTRAL_ARROW, BARRIER, CLOCK, COMPASS, SUNFLOWER, NETHER_STAR, PLAYER_HEAD,
    GOLD_INGOT, IRON_INGOT, GRAY_STAINED_GLASS_PANE, BLACK_STAINED_GLASS_PANE, WHITE_STAINED_GLASS_PANE,
    LIME_STAINED_GLASS_PANE, RED_STAINED_GLASS_PANE, YELLOW_STAINED_GLASS_PANE, ANVIL, HOPPER, TORCH,
    BEACON, TOTEM_OF_UNDYING, ROTTEN_FLESH, BONE, GUNPOWDER, LEATHER, BEEF, COMMAND_BLOCK,
    KNOWLEDGE_BOOK, MAP, GOLDEN_APPLE, ENCHANTED_BOOK, LIME_DYE, GRAY_DYE, REPEATER, COMPARATOR,
    LEVER, FEATHER, ZOMBIE_HEAD, DIAMOND_PICKAXE, IRON_PICKAXE, WOODEN_PICKAXE, GOLDEN_SWORD, GLASS,
    OAK_SAPLING, TRIPWIRE_HOOK, BOOKSHELF, LECTERN, SPYGLASS, OAK_DOOR, IRON_DOOR;

    public boolean isAir() {
        return this == AIR;
    }

    /**
     * Looks a material up by name: case and a "minecraft:" prefix are ignored, spaces become
     * underscores. Null when no material has that name.
     */
    public static @Nullable Material matchMaterial(@NotNull String name) {
        String key = name.trim().toUpperCase(Locale.ROOT);
        if (key.startsWith("MINECRAFT:")) key = key.substring("MINECRAFT:".length());
        // Only whitespace is replaced here; Bukkit's matchMaterial also removes every character
        // other than letters, digits and underscores, so "diamond!" finds DIAMOND there but
        // nothing here.
        key = key.replaceAll("\\s+", "_");
        for (Material material : values()) {
            if (material.name().equals(key)) return material;
        }
        return null;
    }
}
