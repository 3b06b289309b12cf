/*
 * Sells permissions through a 54-slot chest menu, charging players through the Vault economy and
 * granting nodes through Vault permissions, and can also charge a per-use fee on configured
 * commands. At enable the three YAML files are loaded and the Vault services looked up. OpenStore
 * is then run once without a player so that every recurring price in commands.yml is written to
 * the Recurring table, and onDisable empties that table again. The menu is rebuilt from
 * commands.yml each time a sign, the CommandStore command or a command check calls OpenStore. The
 * click handler reads price, nodes and worlds back from each item's lore by position, so the lore
 * layout built in OpenStore and the indices read in inventoryclick must change together.
 */
package com.bradevio.PurchaseCommands;

import com.avaje.ebean.ExpressionList;
import com.avaje.ebean.SqlUpdate;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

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
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class PurchaseCommands extends JavaPlugin implements Listener {

	/**
	 * Parsed commands.yml; its Command-List section drives every menu item built in OpenStore.
	 */
	private FileConfiguration commandsConfig = null; 
	/**
	 * Parsed RecurringCommands.yml; its Commands section maps a typed command to the permission
	 * node whose per-use cost is charged.
	 */
	private FileConfiguration recurringConfig = null;
	private FileConfiguration defaultConfig = null;
	private File commandsFile = null;
	private File recurringFile = null;
	private File configFile = null;
	/**
	 * Vault permission service set by setupPermissions; grants bought nodes per world or globally.
	 */
	Permission permission = null;
	/**
	 * Scratch entity that OpenStore fills for each new Recurring row.
	 */
	PurchaseCommandsDB db;
	/**
	 * Vault economy used for balance checks and withdrawals.
	 */
	Economy eco;
	Boolean blockCommand = false;
	
	@Override
    public void onEnable(){
        // Runs first so the table exists before OpenStore writes prices into it.
        setupDatabase();
        this.saveDefaultConfig();
        loadCommands();
        loadConfig();
        loadRecurring();
        getLogger().info("Purchase Commands Enabled!");
        getServer().getPluginManager().registerEvents(this, this);
        setupPermissions();
        setupEconomy();
        // Builds the menu with no player and does not open it; its lasting effect is seeding the
        // recurring prices, so it must run after setupDatabase and loadCommands.
        OpenStore(null,false);
    }
	
    /**
     * Opens the store when a sign whose top line is exactly [Command Store] is right-clicked.
     */
    @EventHandler
    public void onPlayerInteract(PlayerInteractEvent e){
    	if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)){
    		Block eventblock = e.getClickedBlock();
    		BlockState state = e.getClickedBlock().getState();
    		if (eventblock.getType() == Material.SIGN_POST || eventblock.getType() == Material.WALL_SIGN){
    			Sign sign = (Sign)state;
    			if ("[Command Store]".equals(sign.getLine(0))){
    				OpenStore(e.getPlayer(), true);
    			}
    		}
    	}
    }
    
    /**
     * Charges the per-use fee for configured commands. The key walk is deep, so nested keys such
     * as name.Command are visited too; looking up Command under those yields null, and the null
     * check skips them.
     */
    @EventHandler
    public void PlayerCommand(PlayerCommandPreprocessEvent event){
    	for (String key : recurringConfig.getConfigurationSection("Commands").getKeys(true)){
    		String command = recurringConfig.getString("Commands."+key+".Command");
    		String fullcommand;
    		try{
    			// Takes the first word, e.g. /fly on gives /fly; with no space indexOf returns -1,
    			// substring throws, and the catch uses the whole message. The message keeps its
    			// leading slash, so configured Command values need it as well.
    			fullcommand = event.getMessage().substring(0, event.getMessage().indexOf(' '));	
    		}
    		catch (StringIndexOutOfBoundsException e){
    			fullcommand = event.getMessage();
    		}
    		if (command != null){
    			if (command.equalsIgnoreCase(fullcommand)){
    				String permissionNode = recurringConfig.getString("Commands."+key+".CommandPermission");
    				if (event.getPlayer().hasPermission(permissionNode)){
    					// A price row exists only once OpenStore has stored one for this node from
    					// a recurring item or pack entry.
    					if (getDatabase().find(PurchaseCommandsDB.class).where().eq("Node", permissionNode).findRowCount() > 0)
    					{
    						Double cost = getDatabase().find(PurchaseCommandsDB.class).where().eq("Node", permissionNode).findList().get(0).getCost();
    						// Example: balance 10 and cost 2.5 leaves 7.5 and the command runs;
    						// balance 2 cancels it.
    						if (eco.getBalance(event.getPlayer()) >= cost){
    							eco.withdrawPlayer(event.getPlayer(), cost);
    							event.getPlayer().sendMessage(ChatColor.GREEN + "[CS] "+cost+ " removed for using the command " + command);
    						}
    						else{
    							event.getPlayer().sendMessage(ChatColor.RED+ "[CS] You don't have enough money to use this command!");
    							event.setCancelled(true);
    						}
    					}
    					else{
    						// No stored price: rebuilds the menu without showing it, which writes
    						// any recurring prices from commands.yml, and this use goes through
    						// without a charge.
    						OpenStore(event.getPlayer(),false);
    					}
    				}
    				else{
    					event.getPlayer().sendMessage(ChatColor.RED+ "[CS] You don't have permission to use this command!");
    					event.setCancelled(true);
    				}
    			}
    		}
    	}
    }
    
	/**
	 * Handles a purchase click. Raw slots 0 to 53 are the 54-slot menu itself, so clicks in the
	 * player's own inventory are ignored. Everything is read back from the lore OpenStore wrote;
	 * each lore line starts with a two-character color code, which is why every read uses
	 * substring(2).
	 */
	@EventHandler
	public void inventoryclick(InventoryClickEvent e){
		if ((e.getInventory().getName().equalsIgnoreCase("Command Store - Click To Buy")) && 
				e.getRawSlot() < 54 && e.getRawSlot() > -1)
		{
			// A click on an empty slot, or on an item without meta or lore, ends in the
			// NullPointerException catch below and does nothing.
			ItemStack itemclicked = e.getCurrentItem();
			Player p = (Player)e.getWhoClicked();
			try{
				ItemMeta meta = itemclicked.getItemMeta();
				String name = meta.getDisplayName();
				Double cost = null;
				boolean hasUnlock = false;
				// Lore with an unlock requirement starts with two extra lines, shifting the cost
				// from index 1 to 3 and the first node from index 3 to 5. The header text must
				// match OpenStore's spelling exactly.
				if (meta.getLore().get(0).substring(2).equalsIgnoreCase("Unlock Permisson:"))
				{
					cost = Double.parseDouble(meta.getLore().get(3).substring(2));
					hasUnlock = true;
				}
				else
				{
					cost = Double.parseDouble(meta.getLore().get(1).substring(2));
					hasUnlock = false;
				}
				// Data value 5 marks an owned item in every builder in OpenStore, so it is refused
				// whatever its material.
				if (itemclicked.getData().getData() == 5){
					p.sendMessage(ChatColor.RED + "[CS] You already have This/These command(s)!");
					e.setCancelled(true);
				}
				else if (itemclicked.getType() == Material.STAINED_GLASS && itemclicked.getData().getData() == 6)
				{
					boolean canBuy = true;
					int startLoc = 3;
					if (hasUnlock)
					{
						startLoc = 5;
						if (!p.hasPermission(meta.getLore().get(1).substring(2)))
						{
							canBuy = false;
						}
					}
					if (canBuy){		
						if (eco.getBalance(p) >= cost)
						{
							List<String> perms = null;
							try{
								// Without a Cost Per Use line, indexOf returns -1 and subList
								// rejects the range with IllegalArgumentException. The catch then
								// ends the list at the Worlds header instead.
								perms = meta.getLore().subList(startLoc,meta.getLore().indexOf(ChatColor.WHITE + "Cost Per Use:"));
							}
							catch (IllegalArgumentException error){
								perms = meta.getLore().subList(startLoc,meta.getLore().indexOf(ChatColor.WHITE + "Worlds:"));
							}
							List<String> worlds = meta.getLore().subList(meta.getLore().indexOf(ChatColor.WHITE + "Worlds:")+1, meta.getLore().size());
							// The full pack price is taken once, even when some nodes are already
							// held; those are skipped below.
							eco.withdrawPlayer(p, cost);
							for (String Permission: perms)
							{
								if (!p.hasPermission(Permission.substring(2)))
								{
									for (String world: worlds)
									{
										// A world entry of all grants the node globally (null
										// world) and stops, so worlds listed before it have
										// already received their own grants.
										if (world.equalsIgnoreCase(ChatColor.WHITE + "all")){
											permission.playerAdd(null, p, Permission.substring(2));
											break;
										}
										else{
											permission.playerAdd(world.substring(2), p, Permission.substring(2));
										}
									}
								}
							}
							// The clicked item is swapped for an owned copy with the same meta,
							// and addItem puts it in the first free slot. OpenStore makes a fresh
							// inventory for each opening, so the swap only lasts until this menu
							// closes.
							Inventory i = e.getInventory();
							i.removeItem(itemclicked);
							ItemStack item = new ItemStack(Material.STAINED_GLASS, 1, (short)5);
							meta.setDisplayName(name);
							item.setItemMeta(meta);
							i.addItem(item);
							p.sendMessage(ChatColor.GREEN + "[CS] Command Pack Purchased!");
							e.setCancelled(true);
							p.closeInventory();
						}
						else{
							p.sendMessage(ChatColor.RED + "[CS] Insufficient Funds!");
							e.setCancelled(true);
						}
						
					}
					else{
						p.sendMessage(ChatColor.RED + "[CS] You Do Not Have Permission To Buy These Commands!");
						e.setCancelled(true);
					}
				}
				else if (itemclicked.getType() == Material.STAINED_GLASS_PANE && itemclicked.getData().getData() == 6)
				{
					boolean canBuy = true;
					int startLoc = 3;
					if (hasUnlock)
					{
						startLoc = 5;
						if (!p.hasPermission(meta.getLore().get(1).substring(2)))
						{
							canBuy = false;
						}
					}
					String perm = meta.getLore().get(startLoc).substring(2);
					if (canBuy){
						// Grants are made before the withdrawal here, the reverse of the pack
						// branch.
						if (!p.hasPermission(perm))
						{
							if (eco.getBalance(p) >= cost)
							{
								List<String> worlds = meta.getLore().subList(meta.getLore().indexOf(ChatColor.WHITE + "Worlds:")+1, meta.getLore().size());
								for (String world: worlds)
								{
									if (world.equalsIgnoreCase(ChatColor.WHITE + "all")){
										permission.playerAdd(null, p, perm);
										break;
									}
									else{
										permission.playerAdd(world.substring(2), p, perm);
									}
								}
								eco.withdrawPlayer(p, cost);
								Inventory i = e.getInventory();
								i.removeItem(itemclicked);
								ItemStack item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short)5);
								item.setItemMeta(meta);
								i.addItem(item);
								p.sendMessage(ChatColor.GREEN + "[CS] Command Purchased!");
								e.setCancelled(true);
								p.closeInventory();
							}
							else{
								p.sendMessage(ChatColor.RED + "[CS] Insufficient Funds!");
								e.setCancelled(true);
							}
						}
						else{
							// Node already held, e.g. from a pack: the item is marked owned with
							// no charge.
							p.sendMessage(ChatColor.RED + "[CS] Command Already Purchased Via Pack.");
							Inventory i = e.getInventory();
							i.removeItem(itemclicked);
							ItemStack item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short)5);
							item.setItemMeta(meta);
							i.addItem(item);
							e.setCancelled(true);
						}
					}
					else
					{
						p.sendMessage(ChatColor.RED + "[CS] You Do Not Have Permission To Buy This Command!");
						e.setCancelled(true);
					}
				}
			}
			catch (NullPointerException nullCatch){
				//Do Nothing
			}
		}
	}	

	/**
	 * Opens the store for CommandStore with no arguments when the sender holds cs.use. In every
	 * other case it echoes the command name and returns false, which makes Bukkit show the usage
	 * text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		Player p = (Player) sender; 
		if (cmd.getName().equalsIgnoreCase("CommandStore") && args.length < 1){
			if (p.hasPermission("cs.use")){
				OpenStore(p,true);
				return true;
			}
		}
		p.sendMessage(cmd.getName());
		return false;
	}
	
	/**
	 * Builds the 54-slot menu with one slot per Command-List key in key order, and upserts
	 * recurring prices into the Recurring table as a side effect. With p null every single-node
	 * item is built as owned and every pack as buyable. The menu is shown only when openInventory
	 * is true.
	 */
	private void OpenStore(Player p, Boolean openInventory){
		Inventory inv = Bukkit.getServer().createInventory(p, 54, "Command Store - Click To Buy");
		// Starts at -1 and is raised before use, so the first key lands in slot 0.
		int count = -1;
		for (String key: commandsConfig.getConfigurationSection("Command-List").getKeys(false)){
			count +=1;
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
			List<String> Worlds = commandsConfig.getStringList("Command-List." + key + ".Worlds");
			String unlock = commandsConfig.getString("Command-List." + key + ".UnlockPerm");
			if (recurring)
			{
				// Inserts when no row holds this node and otherwise updates its cost, so each node
				// keeps one row with the latest CostPerUse.
				ExpressionList<PurchaseCommandsDB> priceList = getDatabase().find(PurchaseCommandsDB.class).where().eq("Node", perm);
				if (priceList.findRowCount() == 0)
				{
					db.setNode(perm);
					db.setCost(recurringPrice);
					getDatabase().save(db);
				}
				else
				{
					SqlUpdate update = getDatabase().createSqlUpdate("UPDATE Recurring SET Cost = :cost WHERE Node = :node");
					update.setParameter("cost", recurringPrice);
					update.setParameter("node", perm);
					update.execute();
				}
			}
			// A player holding the node gets an owned item (data 5), one lacking it a buyable item
			// (data 6). For a player and a key with no Perm, the slot stays empty unless the key
			// is a pack.
			if (p == null || (perm != null && p.hasPermission(perm))){
				item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short)5);
				ItemMeta data = item.getItemMeta();
				data.setDisplayName(name);
				ArrayList<String> lore = new ArrayList<String>();
				// Unlock lines must come first; inventoryclick detects them at index 0 and shifts
				// all later indices by two.
				if (unlock != null){
					lore.add(ChatColor.WHITE + "Unlock Permisson:");
					lore.add(ChatColor.RED+unlock);
				}
				lore.add(ChatColor.WHITE + "Cost:");
				lore.add(ChatColor.GREEN+String.valueOf(price));			
				lore.add(ChatColor.WHITE + "Permission Gained:");
				lore.add(ChatColor.GOLD+perm);
				if (recurring){
					lore.add(ChatColor.WHITE + "Cost Per Use:");
					lore.add(ChatColor.GREEN+""+recurringPrice);
				}
				// Worlds must stay last, because inventoryclick takes every line after this header
				// as a world.
				lore.add(ChatColor.WHITE + "Worlds:");
				for (String e: Worlds){
					lore.add(ChatColor.WHITE+e);
				}
				data.setLore(lore);
				item.setItemMeta(data);
			}
			else if (p == null || (perm != null && p.hasPermission(perm) == false)){
				item = new ItemStack(Material.STAINED_GLASS_PANE, 1, (short)6);
				ItemMeta data = item.getItemMeta();
				data.setDisplayName(name);
				ArrayList<String> lore = new ArrayList<String>();
				if (unlock != null){
					lore.add(ChatColor.WHITE + "Unlock Permisson:");
					lore.add(ChatColor.RED+unlock);
				}
				lore.add(ChatColor.WHITE + "Cost:");
				lore.add(ChatColor.GREEN+String.valueOf(price));			
				lore.add(ChatColor.WHITE + "Permission Gained:");
				lore.add(ChatColor.GOLD+perm);
				if (recurring){
					lore.add(ChatColor.WHITE + "Cost Per Use:");
					lore.add(ChatColor.GREEN+""+recurringPrice);
				}
				lore.add(ChatColor.WHITE + "Worlds:");
				for (String e: Worlds){
					lore.add(ChatColor.WHITE+e);
				}
				data.setLore(lore);
				data.addItemFlags();
				item.setItemMeta(data);
			}
			// A non-empty Perms list makes the key a pack, whose item replaces any single-node
			// item built above.
			if (perms.size() > 0)
			{
				int counter = 0;
				// Prices pair with nodes by position in CostPerUseList. When a node has no price,
				// get throws and the catch skips it, but counter does not advance, so every later
				// node is skipped too.
				if (recurringPack)
				{
					for (String e: perms)
					{
						try{
							Double recurCost = reccuringPrices.get(counter);
							ExpressionList<PurchaseCommandsDB> priceList = getDatabase().find(PurchaseCommandsDB.class).where().eq("Node", e);
							if (priceList.findRowCount() == 0)
							{
								db = new PurchaseCommandsDB();
								db.setNode(e);
								db.setCost(recurCost);
								getDatabase().save(db);
							}
							else
							{
								SqlUpdate update = getDatabase().createSqlUpdate("UPDATE Recurring SET Cost = :cost WHERE Node = :node");
								update.setParameter("cost", recurCost);
								update.setParameter("node", e);
								update.execute();
							}
							counter += 1;
						}
						catch (IndexOutOfBoundsException error){
							//Do Nothing
						}
					}
					counter = 0;
				}
				// Each held node sets this true, but the first missing node builds the buyable
				// pack and breaks. Example: perms a and b, player holds only a; a sets true, then
				// b builds the buyable item and resets it to false.
				boolean HasAllPerm = false;
				for (String e: perms)
				{
					if (p != null && p.hasPermission(e)){
						HasAllPerm = true;
					}
					else
					{
						item = new ItemStack(Material.STAINED_GLASS, 1, (short)6);
						ItemMeta data = item.getItemMeta();
						data.setDisplayName(name);
						ArrayList<String> lore = new ArrayList<String>();
						if (unlock != null)
						{
							lore.add(ChatColor.WHITE + "Unlock Permisson:");
							lore.add(ChatColor.RED + unlock);
						}
						lore.add(ChatColor.WHITE + "Cost:");
						lore.add(ChatColor.GREEN+String.valueOf(price));
						lore.add(ChatColor.WHITE + "Permissions Gained:");		
						for (String e1: perms){
							lore.add(ChatColor.GOLD+e1);
						}
						if (recurringPack){
							lore.add(ChatColor.WHITE + "Cost Per Use:");
							// Lists every per-use price in order, with counter indexing the list
							// in step with the loop.
							for (Double e2:reccuringPrices){
								lore.add(ChatColor.GREEN+String.valueOf(reccuringPrices.get(counter)));
								counter+=1;
							}
						}
						lore.add(ChatColor.WHITE + "Worlds:");
						for (String e1: Worlds){
							lore.add(ChatColor.WHITE+e1);
						}
						counter = 0;
						data.setLore(lore);
						data.addItemFlags();
						item.setItemMeta(data);
						HasAllPerm = false;
						break;
					}
				}
				if (HasAllPerm){
					item = new ItemStack(Material.STAINED_GLASS, 1, (short)5);
					ItemMeta data = item.getItemMeta();
					data.setDisplayName(name);
					ArrayList<String> lore = new ArrayList<String>();
					if (unlock != null)
					{
						lore.add(ChatColor.WHITE + "Unlock Permisson:");
						lore.add(ChatColor.RED + unlock);
					}
					lore.add(ChatColor.WHITE + "Cost:");
					lore.add(ChatColor.GREEN+String.valueOf(price));
					lore.add(ChatColor.WHITE + "Permissions Gained:");
					for (String e1: perms){
						lore.add(ChatColor.GOLD+e1);
					}
					if (recurringPack)
					{
						lore.add(ChatColor.WHITE + "Cost Per Use:");
						for (Double e2:reccuringPrices){
							lore.add(ChatColor.GREEN+String.valueOf(reccuringPrices.get(counter)));
							counter+=1;
						}
					}
					lore.add(ChatColor.WHITE + "Worlds:");
					for (String e: Worlds){
						lore.add(ChatColor.WHITE+e);
					}
					counter = 0;
					data.setLore(lore);
					data.addItemFlags();
					item.setItemMeta(data);	
				}
			}
			// A null item leaves the slot empty.
			inv.setItem(count, item);
		}
		count =-1;
		if (openInventory){
			p.openInventory(inv);
		}
	}
	
	/**
	 * Copies the bundled config.yml into the data folder when it is absent, then loads it;
	 * loadCommands and loadRecurring follow the same pattern for their files.
	 */
	public void loadConfig(){
		configFile = new File(this.getDataFolder(), "config.yml");
		if (!(configFile.exists())) {
            this.saveResource("config.yml", false);
            configFile = new File(this.getDataFolder(), "config.yml"); 
            defaultConfig = YamlConfiguration.loadConfiguration(configFile);
        }
        else { 
        	defaultConfig = YamlConfiguration.loadConfiguration(configFile);
        }
	}
	
	public void loadCommands() {
        commandsFile = new File(this.getDataFolder(), "commands.yml");
        if (!(commandsFile.exists())) {
            this.saveResource("commands.yml", false);
            commandsFile = new File(this.getDataFolder(), "commands.yml"); 
            commandsConfig = YamlConfiguration.loadConfiguration(commandsFile);
        }
        else { 
        	commandsConfig = YamlConfiguration.loadConfiguration(commandsFile);
        }
    }
	
	public void loadRecurring(){
		// The name must match a bundled resource, or saveResource throws on the first start.
		recurringFile = new File(this.getDataFolder(), "RecurringCommands.yml");
        if (!(recurringFile.exists())) {
            this.saveResource("RecurringCommands.yml", false);
            recurringFile = new File(this.getDataFolder(), "RecurringCommands.yml"); 
            recurringConfig = YamlConfiguration.loadConfiguration(recurringFile);
        }
        else { 
        	recurringConfig = YamlConfiguration.loadConfiguration(recurringFile);
        }
	}
	
	/**
	 * Looks up the Vault permission provider and returns whether one was found; the field stays
	 * null otherwise.
	 */
	private boolean setupPermissions(){
	    RegisteredServiceProvider<Permission> permissionProvider = getServer().getServicesManager().getRegistration(Permission.class);
	    if (permissionProvider != null) {
	      permission = permissionProvider.getProvider();
	    }
	    return (permission != null);
	}

	/**
	 * Same lookup as setupPermissions, for the Vault economy provider.
	 */
	private boolean setupEconomy(){
	    RegisteredServiceProvider<Economy> economyProvider = getServer().getServicesManager().getRegistration(net.milkbowl.vault.economy.Economy.class);
	    if (economyProvider != null) {
	      eco = economyProvider.getProvider();
	    }
	    return (eco != null);
	}
    
    /**
     * Probes the table with a row count; a PersistenceException is taken to mean the schema is
     * missing, and installDDL creates it.
     */
    private void setupDatabase(){
	    try {
	        getDatabase().find(PurchaseCommandsDB.class).findRowCount();
	    }
	    catch (PersistenceException Ex) {
	        System.out.println("Purchase Commands is setting up the database...");
	        installDDL();
	    }
	}
    
    @Override
    public List<Class<?>> getDatabaseClasses(){
        List<Class<?>> list = new ArrayList<Class<?>>();
        list.add(PurchaseCommandsDB.class);
        return list;
    }
    
    @Override
    public void onDisable(){
    	db = new PurchaseCommandsDB();
        SqlUpdate update = getDatabase().createSqlUpdate("DELETE FROM Recurring");
        update.execute();
    }
}
