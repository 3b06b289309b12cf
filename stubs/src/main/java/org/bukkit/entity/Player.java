// Stand-in for Bukkit's Player (not on Maven Central): a player standing in the world "world".
package org.bukkit.entity;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public class Player implements CommandSender {

    private final String name;
    private final Set<String> granted = new HashSet<>();
    private Inventory openInventory;

    public Player(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Grants a node in one world, or in every world for a null world. */
    public void grant(String world, String node) {
        granted.add((world == null ? "" : world) + ":" + node);
    }

    public boolean hasPermission(String node) {
        return granted.contains(":" + node) || granted.contains("world:" + node);
    }

    public void sendMessage(String message) {
        Bukkit.getServer().print("[" + name + "] " + message);
    }

    public Inventory getOpenInventory() {
        // This is null when nothing is open, unlike Bukkit, whose getOpenInventory always gives a
        // view, at least the player's own inventory.
        return openInventory;
    }

    public void openInventory(Inventory inventory) {
        closeInventory();
        openInventory = inventory;
        Bukkit.getServer().print("[" + name + "] opens " + inventory.getName());
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) {
                Bukkit.getServer().print("  " + slot + " " + item);
            }
        }
    }

    public void closeInventory() {
        if (openInventory != null) {
            Bukkit.getServer().callEvent(new InventoryCloseEvent(openInventory));
            openInventory = null;
        }
    }
}
