// Stand-in for Bukkit's Material (not on Maven Central): the materials PurchaseCommands uses.
package org.bukkit;

public enum Material {
    SIGN_POST, WALL_SIGN, STAINED_GLASS, STAINED_GLASS_PANE
}
