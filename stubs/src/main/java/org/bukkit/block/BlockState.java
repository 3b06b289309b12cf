// Stand-in for Bukkit's BlockState (not on Maven Central).
package org.bukkit.block;

/**
 * An empty class here, whereas Bukkit's BlockState is an interface with many methods.
 */
public class BlockState {
}
