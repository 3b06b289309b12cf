// Stand-in for Bukkit's JavaPlugin (not on Maven Central): what PurchaseCommands calls, with a real
// Ebean database on SQLite.
package org.bukkit.plugin.java;

import com.avaje.ebean.EbeanServer;
import com.avaje.ebean.EbeanServerFactory;
import com.avaje.ebean.config.ServerConfig;
import com.avaje.ebean.config.dbplatform.SQLitePlatform;
import com.avaje.ebeaninternal.api.SpiEbeanServer;
import com.avaje.ebeaninternal.server.ddl.DdlGenerator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.sqlite.SQLiteDataSource;

public abstract class JavaPlugin {

    private Server server;
    private File dataFolder;
    private URLClassLoader loader;
    private Logger logger;
    private EbeanServer database;

    /** Called by the server before onLoad; makes the database when plugin.yml says database: true. */
    public void initialize(Server server, String name, File dataFolder, URLClassLoader loader, boolean useDatabase) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.loader = loader;
        // A plain logger under the plug-in's name, without the "[name]" prefix that Bukkit's
        // PluginLogger puts on each record.
        logger = Logger.getLogger(name);
        if (useDatabase) {
            dataFolder.mkdirs();
            ServerConfig config = new ServerConfig();
            config.setName(name);
            config.setDefaultServer(false);
            config.setRegister(false);
            config.setClasses(getDatabaseClasses());
            SQLitePlatform platform = new SQLitePlatform();
            platform.getDbDdlSyntax().setIdentity("");
            config.setDatabasePlatform(platform);
            SQLiteDataSource source = new SQLiteDataSource();
            source.setUrl("jdbc:sqlite:" + new File(dataFolder, name + ".db"));
            config.setDataSource(source);
            ClassLoader previous = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(loader);
            try {
                database = EbeanServerFactory.create(config);
            } finally {
                Thread.currentThread().setContextClassLoader(previous);
            }
        }
    }

    public void onLoad() {
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    /** A file of the plug-in's jar, or null. */
    public InputStream getResource(String name) {
        URL url = loader.findResource(name);
        try {
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Copies a file of the plug-in's jar into the data folder, unless it is there and not to be replaced. */
    public void saveResource(String name, boolean replace) {
        File file = new File(dataFolder, name);
        // An existing file is kept silently here, while Bukkit's saveResource logs a warning in
        // that case.
        if (file.exists() && !replace) {
            return;
        }
        dataFolder.mkdirs();
        // There is no check for a name missing from the jar, where Bukkit throws
        // IllegalArgumentException, and folders in the name are not made, as Bukkit makes them.
        try (InputStream in = getResource(name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public EbeanServer getDatabase() {
        return database;
    }

    /** Creates the tables of getDatabaseClasses(). */
    public void installDDL() {
        DdlGenerator generator = ((SpiEbeanServer) database).getDdlGenerator();
        generator.runScript(false, generator.generateCreateDdl());
    }

    public List<Class<?>> getDatabaseClasses() {
        return new ArrayList<>();
    }
}
