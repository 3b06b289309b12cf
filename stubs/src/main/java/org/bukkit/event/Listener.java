// Stand-in for Bukkit's Listener (not on Maven Central).
package org.bukkit.event;

public interface Listener {
}
