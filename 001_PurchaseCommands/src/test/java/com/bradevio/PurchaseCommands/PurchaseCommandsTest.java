/*
 * Tests the plugin end to end by feeding the Server a script of typed lines and checking the
 * printed log, the copied files and the SQLite database. Each test builds its script from lines
 * such as "perm alice cs.use", "money alice 40", "alice /commandstore" or "alice click 0", and
 * checks the output with contains. The tests expect permissions and money set earlier in a script
 * to affect the commands typed later in it.
 */
package com.bradevio.PurchaseCommands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Version 001 on the stand-in server, driven by typed lines as a user drives it. */
class PurchaseCommandsTest {

    /**
     * JUnit gives each test a new empty folder here, so one test's copied files and database never
     * reach another; runs within a single test share it.
     */
    @TempDir
    File plugins;

    /**
     * Joins the lines with newlines into one script and returns everything printed while it ran;
     * run() with no lines gives an empty script, which the tests use to check only start-up
     * effects.
     */
    private String run(String... lines) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The PrintStream autoflushes, so every line is in the buffer by the time run returns.
        new Server(new PrintStream(out, true)).run(new File("target/classes"), plugins, new StringReader(String.join("\n", lines)));
        return out.toString();
    }

    /**
     * Reads the Recurring table from the database file the plugin keeps in its data folder under
     * plugins; try-with-resources closes the connection.
     */
    private int recurringRows() throws Exception {
        try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + plugins + "/PurchaseCommands/PurchaseCommands.db")) {
            return db.createStatement().executeQuery("select count(*) from Recurring").getInt(1);
        }
    }

    @Test
    void enableCopiesDefaultsAndCreatesTable() throws Exception {
        run();
        assertTrue(new File(plugins, "PurchaseCommands/commands.yml").exists());
        assertTrue(new File(plugins, "PurchaseCommands/RecurringCommands.yml").exists());
        assertEquals(0, recurringRows());
        // Deleting commands.yml and running again checks that a missing default is copied back on
        // any start, not only on the first.
        assertTrue(new File(plugins, "PurchaseCommands/commands.yml").delete());
        run();
        assertTrue(new File(plugins, "PurchaseCommands/commands.yml").exists());
    }

    @Test
    void commandStoreNeedsPermissionAndListsEntries() throws Exception {
        // The first /commandstore comes before cs.use is granted, so only the second may open the
        // store.
        String out = run("alice /commandstore", "perm alice cs.use", "alice /commandstore");
        assertTrue(out.contains("[alice] CommandStore\n"));
        // Splitting on the phrase counts its occurrences, e.g. one occurrence inside the text
        // gives two pieces, hence the minus one.
        assertEquals(1, out.split("opens Command Store - Click To Buy").length - 1);
        // Each slot prints as material:data, the display name, then the lore joined with " | ".
        assertTrue(out.contains("  0 STAINED_GLASS_PANE:6 Heal | Cost: | 50.0 | Permission Gained: | essentials.heal | Cost Per Use: | 5.0\n"));
        assertTrue(out.contains("  2 STAINED_GLASS:6 Home Pack | Cost: | 150.0 | Permissions Gained: | essentials.home | essentials.sethome\n"));
        assertEquals(1, recurringRows());
    }

    @Test
    void signOpensStore() throws Exception {
        assertFalse(run("alice sign [Shop]").contains("opens Command Store"));
        assertTrue(run("alice sign [Command Store]").contains("[alice] opens Command Store - Click To Buy"));
    }

    @Test
    void buyCommandNeedsFunds() throws Exception {
        // 40 is under the 50.0 cost, so the first click is refused; at 60 the second succeeds and
        // leaves 10.0.
        String out = run("perm alice cs.use", "money alice 40", "alice /commandstore", "alice click 0",
                "money alice 60", "alice click 0");
        assertTrue(out.contains("[alice] [CS] Insufficient Funds!"));
        // In this version the withdrawal is expected before the permission grant.
        assertTrue(out.contains("[economy] alice 60.0 -> 10.0\n[permissions] alice + essentials.heal in all worlds\n[alice] [CS] Command Purchased!"));
    }

    @Test
    void buyPackGrantsEveryPermission() throws Exception {
        String[] buy = {"perm alice cs.use", "money alice 150", "alice /commandstore", "alice click 2"};
        // A balance equal to the 150.0 cost is enough and leaves 0.0.
        String bought = "[economy] alice 150.0 -> 0.0\n[permissions] alice + essentials.home in all worlds\n"
                + "[permissions] alice + essentials.sethome in all worlds\n[alice] [CS] Command Pack Purchased!";
        assertTrue(run(buy).contains(bought));
        Path commands = plugins.toPath().resolve("PurchaseCommands/commands.yml");
        // The edited file stays in plugins for the second run, while the new Server starts with
        // fresh balances and grants, so the same purchase output is expected with a recurring
        // pack.
        Files.writeString(commands, Files.readString(commands).replace("RecurringPack: false", "RecurringPack: true")
                .replace("CostPerUseList: []", "CostPerUseList: [2, 1]"));
        assertTrue(run(buy).contains(bought));
    }

    @Test
    void recurringCommandChargedPerUse() throws Exception {
        // With essentials.heal and no money the first /heal is cancelled; at 8 the 5.0 per-use
        // cost leaves 3.0 and the command goes on.
        String out = run("perm alice cs.use", "alice /commandstore", "alice close", "perm alice essentials.heal",
                "alice /heal", "money alice 8", "alice /heal");
        assertTrue(out.contains("[alice] [CS] You don't have enough money to use this command!\n[server] alice /heal: cancelled"));
        assertTrue(out.contains("[economy] alice 8.0 -> 3.0\n[server] alice /heal: went on"));
    }

    @Test
    void purchaseRefusals() throws Exception {
        // Clicking Heal while already holding essentials.heal, then Fly without cs.vip, then Fly
        // with cs.vip and essentials.fly gives the three refusals checked below.
        String out = run("perm alice cs.use", "perm alice essentials.heal", "money alice 500", "alice /commandstore",
                "alice click 0", "alice click 1", "perm alice cs.vip", "perm alice essentials.fly", "alice click 1");
        assertTrue(out.contains("[alice] [CS] You already have This/These command(s)!"));
        assertTrue(out.contains("[alice] [CS] You Do Not Have Permission To Buy This Command!"));
        assertTrue(out.contains("[alice] [CS] Command Already Purchased Via Pack."));
        // None of the refusals may touch the 500 balance.
        assertFalse(out.contains("500.0 ->"));
    }
}
