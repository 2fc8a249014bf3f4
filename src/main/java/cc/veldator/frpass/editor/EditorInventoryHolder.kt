package cc.veldator.frpass.editor

import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder

/**
 * Inventory holder for all editor menus.
 */
open class EditorInventoryHolder(
    val type: EditorManager.MenuType,
    /** Page number for list views, the edited quest or tier data for edit views. */
    val data: Any
) : InventoryHolder {
    /**
     * The holder only tags editor menus; asking it for its inventory always throws.
     */
    override fun getInventory(): Inventory = throw IllegalStateException("Editor GUI")
}
