// Stand-in for org.bukkit.event.entity.EntityEvent.
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Event;
import org.jetbrains.annotations.NotNull;

public abstract class EntityEvent extends Event {
    protected Entity entity;

    public EntityEvent(@NotNull Entity what) {
        this.entity = what;
    }

    public @NotNull Entity getEntity() {
        return entity;
    }

    public @NotNull EntityType getEntityType() {
        return entity.getType();
    }
}
