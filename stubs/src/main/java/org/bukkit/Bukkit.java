// Stand-in for Bukkit's Bukkit (not on Maven Central): the running stand-in server.
package org.bukkit;

public final class Bukkit {

    static Server server;

    public static Server getServer() {
        return server;
    }
}
