// Stand-in for org.bukkit.entity.EntityType: only the types the project names.
package org.bukkit.entity;

/**
 * Only these constants exist here; Bukkit's enum has many more.
 */
public enum EntityType {
    ZOMBIE, SKELETON, CREEPER, SPIDER, ENDERMAN, COW, PIG, SHEEP, CHICKEN, WITCH, BLAZE, PLAYER
}
