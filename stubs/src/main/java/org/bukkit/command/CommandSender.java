// Stand-in for Bukkit's CommandSender (not on Maven Central).
package org.bukkit.command;

/**
 * Has no methods here, unlike Bukkit's, which can send messages.
 */
public interface CommandSender {
}
