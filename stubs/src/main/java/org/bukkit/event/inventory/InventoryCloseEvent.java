// Stand-in for Bukkit's InventoryCloseEvent (not on Maven Central).
package org.bukkit.event.inventory;

import org.bukkit.inventory.Inventory;

/**
 * Bukkit's close event also gives the closing player; this one only gives the inventory.
 */
public class InventoryCloseEvent {

    private final Inventory inventory;

    public InventoryCloseEvent(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
