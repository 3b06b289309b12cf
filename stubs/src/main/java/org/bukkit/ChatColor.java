// Stand-in for Bukkit's ChatColor (not on Maven Central): the colours PurchaseCommands uses.
package org.bukkit;

/**
 * Only four colours exist here, while Bukkit has many more; toString gives the same section-sign
 * code.
 */
public enum ChatColor {
    WHITE('f'), RED('c'), GREEN('a'), GOLD('6');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
