// Stand-in for Bukkit's Inventory (not on Maven Central): a titled row of slots.
package org.bukkit.inventory;

public class Inventory {

    private final String name;
    private final ItemStack[] items;

    public Inventory(int size, String name) {
        this.name = name;
        items = new ItemStack[size];
    }

    public String getName() {
        return name;
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : null;
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    /** Empties the first slot holding an item like each one given. */
    public void removeItem(ItemStack... remove) {
        for (ItemStack item : remove) {
            for (int slot = 0; slot < items.length; slot++) {
                if (items[slot] != null && items[slot].toString().equals(item.toString())) {
                    items[slot] = null;
                    break;
                }
            }
        }
    }

    /** Puts each item given into the first empty slot. */
    public void addItem(ItemStack... add) {
        for (ItemStack item : add) {
            for (int slot = 0; slot < items.length; slot++) {
                if (items[slot] == null) {
                    items[slot] = item;
                    break;
                }
            }
        }
    }
}
