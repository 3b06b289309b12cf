// Stand-in for Vault's Permission (not on Maven Central) and the permission plug-in behind it:
// grants kept on the player.
package net.milkbowl.vault.permission;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Permission {

    public void playerAdd(Player player, String node) {
        playerAdd(null, player, node);
    }

    /** Grants the node in that world, or in every world for a null world. */
    public void playerAdd(String world, Player player, String node) {
        player.grant(world, node);
        Bukkit.getServer().print("[permissions] " + player.getName() + " + " + node + " in " + (world == null ? "all worlds" : world));
    }
}
