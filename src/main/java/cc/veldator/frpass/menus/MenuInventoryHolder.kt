/*
 * Marks inventories as this plugin's menus and carries their menu type and page. Its getInventory
 * always throws instead of returning an inventory.
 */
package cc.veldator.frpass.menus

import org.bukkit.inventory.Inventory
import org.bukkit.inventory.InventoryHolder

class MenuInventoryHolder(
    val type: MenuManager.MenuType,
    val page: Int
) : InventoryHolder {
    override fun getInventory(): Inventory {
        throw IllegalStateException("FrPass Menu GUI")
    }
}
