// Stand-in for a Bukkit server (none is served by a reachable registry): it loads one plug-in jar
// as a server does, hands it the Vault stand-ins and plays typed lines as players' actions.
// Start: java -jar stubs/target/server.jar <plug-in jar>
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {

    private final PrintStream out;
    private final Economy economy = new Economy();
    private final Permission permission = new Permission();
    private final Map<String, Player> players = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    public Server(PrintStream out) {
        this.out = out;
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        new Server(System.out).run(new File(args[0]), new File("plugins"), new InputStreamReader(System.in));
        System.exit(0);
    }

    /** Loads the plug-in (a jar, or a folder of classes), plays the lines, then disables it. */
    public void run(File pluginFile, File pluginsFolder, Reader input) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {pluginFile.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.initialize(this, name, new File(pluginsFolder, name), loader, Boolean.TRUE.equals(description.get("database")));
        plugin.onLoad();
        plugin.onEnable();
        BufferedReader lines = new BufferedReader(input);
        for (String line = lines.readLine(); line != null && !line.trim().equals("stop"); line = lines.readLine()) {
            try {
                play(plugin, (Map<?, ?>) description.get("commands"), line.trim());
            } catch (RuntimeException e) {
                print("error: " + e);
            }
        }
        plugin.onDisable();
    }

    private void play(JavaPlugin plugin, Map<?, ?> commands, String line) {
        String[] words = line.split(" ", 3);
        if (words[0].equals("money")) {
            economy.setBalance(player(words[1]), Double.parseDouble(words[2]));
        } else if (words[0].equals("perm")) {
            permission.playerAdd(null, player(words[1]), words[2]);
        } else if (words[1].startsWith("/")) {
            Player player = player(words[0]);
            String message = line.substring(words[0].length() + 1);
            PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
            callEvent(event);
            String[] args = message.substring(1).split(" ");
            String known = commands == null ? null : commands.keySet().stream().map(Object::toString)
                    .filter(args[0]::equalsIgnoreCase).findFirst().orElse(null);
            if (event.isCancelled()) {
                print("[server] " + player.getName() + " " + message + ": cancelled");
            } else if (known == null) {
                print("[server] " + player.getName() + " " + message + ": went on");
            } else {
                print("[server] " + player.getName() + " " + message + ": to onCommand");
                // The result of onCommand is dropped, so false never brings up the usage message
                // as in Bukkit, and plugin.yml aliases are not matched.
                plugin.onCommand(player, new Command(known), args[0], Arrays.copyOfRange(args, 1, args.length));
            }
        } else if (words[1].equals("sign")) {
            Block sign = new Block(Material.WALL_SIGN, new Sign(words.length > 2 ? words[2] : ""));
            callEvent(new PlayerInteractEvent(player(words[0]), Action.RIGHT_CLICK_BLOCK, sign));
        } else if (words[1].equals("click")) {
            Player player = player(words[0]);
            Inventory inventory = player.getOpenInventory();
            int slot = Integer.parseInt(words[2]);
            if (inventory == null) {
                print("[server] " + player.getName() + " has no inventory open");
            } else {
                callEvent(new InventoryClickEvent(inventory, slot, inventory.getItem(slot), player));
            }
        } else if (words[1].equals("close")) {
            player(words[0]).closeInventory();
        } else {
            print("[server] unknown line: " + line);
        }
    }

    private Player player(String name) {
        return players.computeIfAbsent(name, Player::new);
    }

    /** Prints a line, colour codes removed. */
    public void print(String line) {
        out.println(line.replaceAll("\u00a7.", ""));
    }

    /** Hands the event to each registered @EventHandler method that takes its type. */
    public void callEvent(Object event) {
        // Handlers run in registration order, and their priority and ignoreCancelled are not
        // looked at, unlike Bukkit, which orders them by EventPriority.
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (InvocationTargetException e) {
                        print("error: " + e.getCause() + " in " + method.getName());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
    }

    public Inventory createInventory(Player owner, int size, String title) {
        // The owner is dropped, where Bukkit keeps it as the inventory's holder.
        return new Inventory(size, title);
    }

    /** The plug-in manager's part: registerEvents. */
    public Server getPluginManager() {
        // The server itself stands in here, not a separate PluginManager as in Bukkit.
        return this;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        listeners.add(listener);
    }

    /** The services manager's part: the Vault stand-ins, by type. */
    public Server getServicesManager() {
        // Likewise the server itself, not a separate ServicesManager.
        return this;
    }

    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        Object provider = service == Economy.class ? economy : service == Permission.class ? permission : null;
        return provider == null ? null : new RegisteredServiceProvider<>(service.cast(provider));
    }
}
