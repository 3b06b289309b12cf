// Stand-in for Bukkit's Action (not on Maven Central).
package org.bukkit.event.block;

/**
 * Only RIGHT_CLICK_BLOCK exists here; Bukkit also has left-click, air and physical actions.
 */
public enum Action {
    RIGHT_CLICK_BLOCK
}
