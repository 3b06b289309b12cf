// Stand-in for Bukkit's InventoryClickEvent (not on Maven Central).
package org.bukkit.event.inventory;

import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

/**
 * There is no isCancelled here, whereas Bukkit's click event is cancellable and keeps the flag.
 */
public class InventoryClickEvent {

    private final Inventory inventory;
    private final int rawSlot;
    private final ItemStack currentItem;
    private final Player whoClicked;

    public InventoryClickEvent(Inventory inventory, int rawSlot, ItemStack currentItem, Player whoClicked) {
        this.inventory = inventory;
        this.rawSlot = rawSlot;
        this.currentItem = currentItem;
        this.whoClicked = whoClicked;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public ItemStack getCurrentItem() {
        return currentItem;
    }

    /**
     * Returns Player here, whereas Bukkit's getWhoClicked returns HumanEntity.
     */
    public Player getWhoClicked() {
        return whoClicked;
    }

    /** The stand-in never moves a clicked item, so a cancelled click has nothing to undo. */
    public void setCancelled(boolean cancelled) {
    }
}
