// Stand-in for Vault's Economy (not on Maven Central) and the economy plug-in behind it:
// balances kept in memory, each starting at 0.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

public class Economy {

    private final Map<String, Double> balances = new HashMap<>();

    public double getBalance(Player player) {
        return balances.getOrDefault(player.getName(), 0.0);
    }

    public void withdrawPlayer(Player player, double amount) {
        setBalance(player, getBalance(player) - amount);
    }

    public void setBalance(Player player, double amount) {
        Bukkit.getServer().print("[economy] " + player.getName() + " " + getBalance(player) + " -> " + amount);
        balances.put(player.getName(), amount);
    }
}
