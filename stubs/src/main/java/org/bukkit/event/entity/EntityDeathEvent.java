// Stand-in for org.bukkit.event.entity.EntityDeathEvent.
package org.bukkit.event.entity;

import java.util.List;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

/**
 * No dropped experience is kept here, unlike Bukkit's event.
 */
public class EntityDeathEvent extends EntityEvent {
    private final List<ItemStack> drops;

    public EntityDeathEvent(@NotNull LivingEntity entity, @NotNull List<ItemStack> drops) {
        super(entity);
        this.drops = drops;
    }

    @Override
    public @NotNull LivingEntity getEntity() {
        return (LivingEntity) entity;
    }

    public @NotNull List<ItemStack> getDrops() {
        return drops;
    }
}
