// Stand-in for org.bukkit.entity.LivingEntity.
package org.bukkit.entity;

import org.jetbrains.annotations.Nullable;

public interface LivingEntity extends Entity {
    /** The player who killed this entity, if any. */
    @Nullable Player getKiller();
}
