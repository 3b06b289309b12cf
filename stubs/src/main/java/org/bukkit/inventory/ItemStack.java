// Stand-in for Bukkit's ItemStack (not on Maven Central).
package org.bukkit.inventory;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.material.MaterialData;

public class ItemStack {

    private final Material type;
    private final MaterialData data;
    private ItemMeta meta = new ItemMeta();

    public ItemStack(Material type, int amount, short data) {
        this.type = type;
        this.data = new MaterialData((byte) data);
    }

    public Material getType() {
        return type;
    }

    public MaterialData getData() {
        return data;
    }

    public ItemMeta getItemMeta() {
        return meta;
    }

    public void setItemMeta(ItemMeta meta) {
        this.meta = meta;
    }

    /** Material:data, name and lore, as the stand-in server prints a slot. */
    @Override
    public String toString() {
        return type + ":" + data.getData() + " " + meta;
    }
}
