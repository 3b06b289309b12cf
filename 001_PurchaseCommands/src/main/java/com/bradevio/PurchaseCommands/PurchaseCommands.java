/*
 * Sells permission nodes to players through a 54-slot chest menu and charges per use for some
 * commands, using Vault for money and permissions and the plugin's Ebean table for per-use prices.
 * OpenStore builds the menu from commands.yml, one slot per entry, and writes each recurring
 * node's per-use cost into the table as it goes. The click handler reads the price and nodes back
 * out of the clicked item's lore, so the lore layout written in OpenStore is the contract between
 * the two. The command listener then looks up that stored cost whenever a player runs a command
 * listed in RecurringCommands.yml. Both YAML files and the database must be ready, and the Vault
 * providers found, before any handler runs.
 */
package com.bradevio.PurchaseCommands;

import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.SqlUpdate;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.PersistenceException;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class PurchaseCommands extends JavaPlugin implements Listener {

    /**
     * Both YAML configs are replaced wholesale by reloadCustomConfig; handlers read them on every
     * event.
     */
    private FileConfiguration commandsConfig = null;
    private FileConfiguration recurringConfig = null;
    private File commandsFile = null;
    private File recurringFile = null;
    /**
     * Vault services, looked up once in onEnable; purchases and per-use charges call them
     * directly.
     */
    Permission permission = null;
    PurchaseCommandsDB db;
    Economy eco;
    Boolean blockCommand = false;
    /**
     * Menus opened by OpenStore, so a click is handled only for these and not for another
     * inventory that happens to share the title; each is dropped again when it closes.
     */
    private final Set<Inventory> storeInventories = new HashSet<Inventory>();

    @Override
    public void onEnable() {
        // The table is checked and created first, then the bundled YAML files are copied if
        // missing, so the reload that follows reads real files rather than empty ones.
        setupDatabase();
        this.saveDefaultConfig();
        reloadCustomConfig();
        getLogger().info("Purchase Commands Enabled!");

        getServer().getPluginManager().registerEvents(this, this);

        setupPermissions();
        setupEconomy();
    }

    @Override
    public void onLoad() {
        // Runs before onEnable, so on a first start the files may not exist yet; onEnable reloads
        // again after copying them.
        reloadCustomConfig();
    }

    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent e) {
        if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            Block eventblock = e.getClickedBlock();
            final BlockState state = e.getClickedBlock().getState();
            // Only a sign whose first line is exactly "[Command Store]" (case-sensitive) opens the
            // menu; any other block is ignored.
            if (eventblock.getType() == Material.SIGN_POST || eventblock.getType() == Material.WALL_SIGN) {
                Sign sign = (Sign) state;
                if ("[Command Store]".equals(sign.getLine(0))) {
                    OpenStore(e.getPlayer());
                }
            }
        }
    }

    @EventHandler
    public void PlayerCommand(PlayerCommandPreprocessEvent event) {
        // Each key under Commands pairs a Command string with a CommandPermission node; every
        // entry is checked against the typed command.
        for (String key : recurringConfig.getConfigurationSection("Commands").getKeys(false)) {
            String command = recurringConfig.getString("Commands." + key + ".Command");
            String fullcommand;
            try {
                // Takes the first word including its slash, e.g. "/home set" gives "/home"; with
                // no space indexOf returns -1, substring throws, and the whole message is used
                // instead.
                fullcommand = event.getMessage().substring(0, event.getMessage().indexOf(' '));
            } catch (StringIndexOutOfBoundsException e) {
                fullcommand = event.getMessage();
            }
            if (command.equalsIgnoreCase(fullcommand)) {
                String permissionNode = recurringConfig.getString("Commands." + key + ".CommandPermission");
                // Players without the node are not charged here and the command passes through
                // untouched.
                if (event.getPlayer().hasPermission(permissionNode)) {
                    // The per-use cost comes from the row OpenStore wrote for this node; when no
                    // row exists the command is cancelled with the permission message.
                    if (this.getDatabase().find(PurchaseCommandsDB.class).where().eq("Node", permissionNode).findRowCount() > 0) {
                        Double cost = this.getDatabase().find(PurchaseCommandsDB.class).where().eq("Node", permissionNode).findList().get(0).getCost();
                        // Cancelling the event stops the command from running, so the player is
                        // charged only when the command goes ahead.
                        if (eco.getBalance(event.getPlayer()) >= cost) {
                            eco.withdrawPlayer(event.getPlayer(), cost);
                        } else {
                            event.getPlayer().sendMessage(ChatColor.RED + "[CS] You don't have enough money to use this command!");
                            event.setCancelled(true);
                        }
                    } else {
                        event.getPlayer().sendMessage(ChatColor.RED + "[CS] You don't have permission to use this command!");
                        event.setCancelled(true);
                    }
                }
            }
        }
    }

    @EventHandler
    public void onInventoryClose(InventoryCloseEvent e) {
        storeInventories.remove(e.getInventory());
    }

    @EventHandler
    public void inventoryclick(InventoryClickEvent e) {
        // Raw slots 0 to 53 are the menu's own 54 slots; clicks in the player's inventory below
        // have higher raw slots and are ignored.
        if (storeInventories.contains(e.getInventory()) && e.getInventory().getName().equalsIgnoreCase("Command Store - Click To Buy") && e.getRawSlot() < 54 && e.getRawSlot() > -1) {
            ItemStack itemclicked = e.getCurrentItem();
            Player p = (Player) e.getWhoClicked();
            try {
                // Lore is read by position as written in OpenStore; each line starts with a
                // two-character colour code, which substring(2) strips.
                ItemMeta meta = itemclicked.getItemMeta();
                String name = meta.getDisplayName();
                Double cost = null;
                Boolean hasUnlock = false;
                // Without an unlock node the lore is Cost:, price, Gained:, nodes..., so the price
                // is at index 1; with one it is Unlock Permisson:, node, Cost:, price, Gained:,
                // nodes..., putting the price at index 3 and the unlock node at index 1. The label
                // must match OpenStore's spelling exactly.
                if (meta.getLore().get(0).substring(2).equalsIgnoreCase("Unlock Permisson:")) {
                    cost = Double.parseDouble(meta.getLore().get(3).substring(2));
                    hasUnlock = true;
                } else {
                    cost = Double.parseDouble(meta.getLore().get(1).substring(2));
                    hasUnlock = false;
                }
                // OpenStore gives damage value 5 to entries the player already holds and 6 to ones
                // still for sale, for both the pack and single-node materials.
                if (itemclicked.getData().getData() == 5) {
                    p.sendMessage(ChatColor.RED + "[CS] You already have This/These command(s)!");
                    e.setCancelled(true);
                } else if (itemclicked.getType() == Material.STAINED_GLASS && itemclicked.getData().getData() == 6) {
                    boolean canBuy = true;
                    // First node's lore index: 3 without an unlock line, 5 with one, e.g. with
                    // unlock "vip" the node list starts after the two extra lines.
                    int startLoc = 3;
                    if (hasUnlock) {
                        startLoc = 5;
                        if (!p.hasPermission(meta.getLore().get(1).substring(2))) {
                            canBuy = false;
                        }
                    }
                    if (canBuy) {
                        if (eco.getBalance(p) >= cost) {
                            // For recurring packs this range also holds the Cost Per Use lines,
                            // but the gold-prefix test below keeps only the node lines.
                            List<String> perms = meta.getLore().subList(startLoc, meta.getLore().size());
                            eco.withdrawPlayer(p, cost);
                            for (String Permission : perms) {
                                // Nodes the player already has are skipped, so a pack partly owned
                                // still costs the full price and grants only the missing ones.
                                if (Permission.startsWith(ChatColor.GOLD.toString()) && !p.hasPermission(Permission.substring(2))) {
                                    permission.playerAdd(p, Permission.substring(2));
                                }
                            }
                            // The bought item is swapped for a damage-5 copy with the same lore;
                            // addItem places it in the first free slot, which may differ from the
                            // one clicked.
                            Inventory i = e.getInventory();
                            i.removeItem(itemclicked);
                            ItemStack item = new ItemStack(Material.STAINED_GLASS, 1, (short) 5);
                            meta.setDisplayName(name);
                            item.setItemMeta(meta);
                            i.addItem(item);

                            p.sendMessage(ChatColor.GREEN + "[CS] Command Pack Purchased!");
                            e.setCancelled(true);
                            // Closing fires onInventoryClose, which removes this menu from
                            // storeInventories.
                            p.closeInventory();
                        } else {
                            p.sendMessage(ChatColor.RED + "[CS] Insufficient Funds!");
                            e.setCancelled(true);
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + "[CS] You Do Not Have Permission To Buy These Commands!");
                        e.setCancelled(true);
                    }
                } else if (itemclicked.getType() == Material.STAINED_GLASS_PANE && itemclicked.getData().getData() == 6) {
                    boolean canBuy = true;
                    int startLoc = 3;
                    if (hasUnlock) {
                        startLoc = 5;
                        if (!p.hasPermission(meta.getLore().get(1).substring(2))) {
                            canBuy = false;
                        }
                    }
                    // A single entry has one node, at the first node index.
                    String perm = meta.getLore().get(startLoc).substring(2);
                    if (canBuy) {
                        // The node may already have come from a pack; then the entry is only
                        // marked owned, with no charge.
                        if (p.hasPermission(perm)) {
                            p.sendMessage(ChatColor.RED + "[CS] Command Already Purchased Via Pack.");
                            Inventory i = e.getInventory();
                            i.removeItem(itemclicked);
                            ItemStack item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5);
                            item.setItemMeta(meta);
                            i.addItem(item);
                            e.setCancelled(true);
                        } else if (eco.getBalance(p) >= cost) {
                            eco.withdrawPlayer(p, cost);
                            permission.playerAdd(p, perm);
                            Inventory i = e.getInventory();
                            i.removeItem(itemclicked);
                            ItemStack item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5);
                            item.setItemMeta(meta);
                            i.addItem(item);

                            p.sendMessage(ChatColor.GREEN + "[CS] Command Purchased!");
                            e.setCancelled(true);
                            p.closeInventory();
                        } else {
                            p.sendMessage(ChatColor.RED + "[CS] Insufficient Funds!");
                            e.setCancelled(true);
                        }
                    } else {
                        p.sendMessage(ChatColor.RED + "[CS] You Do Not Have Permission To Buy This Command!");
                        e.setCancelled(true);
                    }
                }
            } catch (NullPointerException e1) {
            }
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        Player p = (Player) sender;
        // /CommandStore with no arguments and cs.use opens the menu; everything else echoes the
        // command name and returns false, which Bukkit answers with the command's usage text.
        if (cmd.getName().equalsIgnoreCase("CommandStore") && args.length < 1) {
            if (p.hasPermission("cs.use")) {
                OpenStore(p);
                return true;
            }
        }
        p.sendMessage(cmd.getName());
        return false;
    }

    private void OpenStore(Player p) {
        // The title must stay equal to the one inventoryclick compares against, or clicks in the
        // menu are ignored.
        Inventory inv = Bukkit.getServer().createInventory(p, 54, "Command Store - Click To Buy");
        int count = -1;
        // Keys fill slots in config order starting at 0, so the entry order in commands.yml is the
        // slot order.
        for (String key : commandsConfig.getConfigurationSection("Command-List").getKeys(false)) {
            count++;
            // A fresh entity per key, used only if this key's single node needs a new price row.
            db = new PurchaseCommandsDB();
            ItemStack item = null;
            String perm = commandsConfig.getString("Command-List." + key + ".Perm");
            List<String> perms = commandsConfig.getStringList("Command-List." + key + ".Perms");
            String name = commandsConfig.getString("Command-List." + key + ".Name");
            Double price = commandsConfig.getDouble("Command-List." + key + ".Cost");
            Boolean recurring = commandsConfig.getBoolean("Command-List." + key + ".Recurring");
            Boolean recurringPack = commandsConfig.getBoolean("Command-List." + key + ".RecurringPack");
            Double recurringPrice = commandsConfig.getDouble("Command-List." + key + ".CostPerUse");
            List<Double> reccuringPrices = commandsConfig.getDoubleList("Command-List." + key + ".CostPerUseList");
            String unlock = commandsConfig.getString("Command-List." + key + ".UnlockPerm");
            // Opening the menu also syncs the price table: a node with no row gets one inserted,
            // otherwise its Cost is overwritten with CostPerUse, so config edits take effect the
            // next time anyone opens the store.
            if (recurring) {
                ExpressionList<PurchaseCommandsDB> priceList = this.getDatabase().find(PurchaseCommandsDB.class).where().eq("Node", perm);
                if (priceList.findRowCount() == 0) {
                    db.setNode(perm);
                    db.setCost(recurringPrice);
                    this.getDatabase().save(db);
                } else {
                    SqlUpdate update = getDatabase().createSqlUpdate("UPDATE Recurring SET Cost = :cost WHERE Node = :node")
                            .setParameter("cost", recurringPrice)
                            .setParameter("node", perm);
                    update.execute();
                }
            }
            // A single-node entry shows damage 5 when the player already has the node and 6 when
            // it can be bought; with no Perm set no item is built here.
            if (perm != null && p.hasPermission(perm)) {
                item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 5);
                ItemMeta data = item.getItemMeta();
                data.setDisplayName(name);
                ArrayList<String> lore = new ArrayList<String>();
                if (unlock != null) {
                    lore.add(ChatColor.WHITE + "Unlock Permisson:");
                    lore.add(ChatColor.RED + unlock);
                }
                lore.add(ChatColor.WHITE + "Cost:");
                lore.add(ChatColor.GREEN + String.valueOf(price));
                lore.add(ChatColor.WHITE + "Permission Gained:");
                lore.add(ChatColor.GOLD + perm);
                if (recurring) {
                    lore.add(ChatColor.WHITE + "Cost Per Use:");
                    lore.add(ChatColor.GREEN + "" + recurringPrice);
                }
                data.setLore(lore);
                item.setItemMeta(data);
            } else if (perm != null && !p.hasPermission(perm)) {
                item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) 6);
                ItemMeta data = item.getItemMeta();
                data.setDisplayName(name);
                ArrayList<String> lore = new ArrayList<String>();
                if (unlock != null) {
                    lore.add(ChatColor.WHITE + "Unlock Permisson:");
                    lore.add(ChatColor.RED + unlock);
                }
                lore.add(ChatColor.WHITE + "Cost:");
                lore.add(ChatColor.GREEN + String.valueOf(price));
                lore.add(ChatColor.WHITE + "Permission Gained:");
                lore.add(ChatColor.GOLD + perm);
                if (recurring) {
                    lore.add(ChatColor.WHITE + "Cost Per Use:");
                    lore.add(ChatColor.GREEN + "" + recurringPrice);
                }
                data.setLore(lore);
                data.addItemFlags();
                item.setItemMeta(data);
            }
            // A non-empty Perms list makes the entry a pack and replaces any single-node item
            // built above for the same key.
            if (perms.size() > 0) {
                int counter = 0;
                // CostPerUseList is matched to Perms by position: the first price goes with the
                // first node, and so on.
                if (recurringPack) {
                    for (String e : perms) {
                        try {
                            Double recurCost = reccuringPrices.get(counter);
                            ExpressionList<PurchaseCommandsDB> priceList = this.getDatabase().find(PurchaseCommandsDB.class).where().eq("Node", e);
                            if (priceList.findRowCount() == 0) {
                                db = new PurchaseCommandsDB();
                                db.setNode(e);
                                db.setCost(recurCost);
                                this.getDatabase().save(db);
                            } else {
                                SqlUpdate update = getDatabase().createSqlUpdate("UPDATE Recurring SET Cost = :cost WHERE Node = :node")
                                        .setParameter("cost", recurCost)
                                        .setParameter("node", e);
                                update.execute();
                            }
                            counter++;
                        } catch (ArrayIndexOutOfBoundsException e1) {
                        }
                    }
                    counter = 0;
                }
                // Ends true only when the loop completes without a missing node; e.g. with Perms
                // [a, b] and only a held, the first pass sets true, the second builds the buyable
                // item, sets false and breaks.
                Boolean HasAllPerm = false;
                for (String e : perms) {
                    if (!p.hasPermission(e)) {
                        item = new ItemStack(Material.STAINED_GLASS, 1, (short) 6);
                        ItemMeta data = item.getItemMeta();
                        data.setDisplayName(name);
                        ArrayList<String> lore = new ArrayList<String>();
                        if (unlock != null) {
                            lore.add(ChatColor.WHITE + "Unlock Permisson:");
                            lore.add(ChatColor.RED + unlock);
                        }
                        lore.add(ChatColor.WHITE + "Cost:");
                        lore.add(ChatColor.GREEN + String.valueOf(price));
                        lore.add(ChatColor.WHITE + "Permissions Gained:");
                        // For recurring packs each node line is followed by its per-use label and
                        // price, so nodes are not contiguous in the lore; the click handler relies
                        // on the gold prefix to tell them apart.
                        for (String e1 : perms) {
                            lore.add(ChatColor.GOLD + e1);
                            if (recurringPack) {
                                lore.add(ChatColor.WHITE + "Cost Per Use:");
                                lore.add(ChatColor.GREEN + String.valueOf(reccuringPrices.get(counter)));
                                counter++;
                            }
                        }
                        // Reset because the same counter indexes CostPerUseList again for the
                        // owned-pack branch.
                        counter = 0;
                        data.setLore(lore);
                        data.addItemFlags();
                        item.setItemMeta(data);
                        HasAllPerm = false;
                        break;
                    }
                    HasAllPerm = true;
                }
                if (HasAllPerm) {
                    item = new ItemStack(Material.STAINED_GLASS, 1, (short) 5);
                    ItemMeta data = item.getItemMeta();
                    data.setDisplayName(name);
                    ArrayList<String> lore = new ArrayList<String>();
                    if (unlock != null) {
                        lore.add(ChatColor.WHITE + "Unlock Permisson:");
                        lore.add(ChatColor.RED + unlock);
                    }
                    lore.add(ChatColor.WHITE + "Cost:");
                    lore.add(ChatColor.GREEN + String.valueOf(price));
                    lore.add(ChatColor.WHITE + "Permissions Gained:");
                    for (String e1 : perms) {
                        lore.add(ChatColor.GOLD + e1);
                        if (recurringPack) {
                            lore.add(ChatColor.WHITE + "Cost Per Use:");
                            lore.add(ChatColor.GREEN + String.valueOf(reccuringPrices.get(counter)));
                            counter++;
                        }
                    }
                    counter = 0;
                    data.setLore(lore);
                    data.addItemFlags();
                    item.setItemMeta(data);
                }
            }
            // An entry with neither Perm nor Perms leaves a null item, so its slot stays empty.
            inv.setItem(count, item);
        }
        count = -1;

        // Registered before opening so the first click in the new menu is already recognised.
        storeInventories.add(inv);
        p.openInventory(inv);
    }

    public void reloadCustomConfig() {
        // Both configs are read from the plugin's data folder; the bundled file is attached as
        // defaults only inside the null check.
        commandsFile = new File(getDataFolder(), "commands.yml");
        commandsConfig = YamlConfiguration.loadConfiguration(commandsFile);

        if (commandsConfig == null) {
            Reader defConfigStream = null;
            try {
                defConfigStream = new InputStreamReader(this.getResource("commands.yml"), "UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (defConfigStream != null) {
                YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
                commandsConfig.setDefaults(defConfig);
            }
        }

        recurringFile = new File(getDataFolder(), "RecurringCommands.yml");
        recurringConfig = YamlConfiguration.loadConfiguration(recurringFile);

        if (commandsConfig == null) {
            Reader defConfigStream = null;
            try {
                defConfigStream = new InputStreamReader(this.getResource("RecurringCommands.yml"), "UTF8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (defConfigStream != null) {
                YamlConfiguration defConfig = YamlConfiguration.loadConfiguration(defConfigStream);
                recurringConfig.setDefaults(defConfig);
            }
        }
    }

    /**
     * Overrides JavaPlugin's version, so only these two files are copied, and saveResource with
     * false never overwrites an existing copy.
     */
    public void saveDefaultConfig() {
        if (commandsFile == null) {
            commandsFile = new File(getDataFolder(), "commands.yml");
        }
        if (!commandsFile.exists()) {
            saveResource("commands.yml", false);
        }
        if (recurringFile == null) {
            recurringFile = new File(getDataFolder(), "RecurringCommands.yml");
        }
        if (!recurringFile.exists()) {
            saveResource("RecurringCommands.yml", false);
        }
    }

    private boolean setupPermissions() {
        // Finds whichever plugin registered Vault's Permission service; the field stays null when
        // none did.
        RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.permission.Permission.class);
        if (permissionProvider != null) {
            permission = permissionProvider.getProvider();
        }
        return (permission != null);
    }

    private boolean setupEconomy() {
        RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
        if (economyProvider != null) {
            eco = economyProvider.getProvider();
        }
        return (eco != null);
    }

    /**
     * A cheap count query probes for the table; the PersistenceException it throws when the table
     * is missing triggers creation of the schema.
     */
    private void setupDatabase() {
        try {
            this.getDatabase().find(PurchaseCommandsDB.class).findRowCount();
        } catch (PersistenceException Ex) {
            System.out.println("Purchase Commands is setting up the database...");
            installDDL();
        }
    }

    @Override
    public List<Class<?>> getDatabaseClasses() {
        List<Class<?>> list = new ArrayList<Class<?>>();
        list.add(PurchaseCommandsDB.class);
        return list;
    }
}
