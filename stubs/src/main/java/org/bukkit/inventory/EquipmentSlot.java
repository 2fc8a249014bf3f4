// Stand-in for org.bukkit.inventory.EquipmentSlot.
package org.bukkit.inventory;

public enum EquipmentSlot {
    /**
     * Only the two hands exist here; Bukkit also has the armour slots.
     */
    HAND, OFF_HAND
}
