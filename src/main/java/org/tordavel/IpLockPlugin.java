/*
 * Starts the plugin. It sets the static instance and data, then loads the data before registering
 * the listener and the command, so the handlers always find loaded data. A single IpLockCommand
 * object serves as both executor and tab completer. Disabling only logs, because each change saves
 * immediately.
 */
package org.tordavel;

import org.bukkit.plugin.java.JavaPlugin;
import org.tordavel.data.IpLockData;

public class IpLockPlugin extends JavaPlugin {

    private static IpLockPlugin instance;
    private static IpLockData data;

    @Override
    public void onEnable() {
        instance = this;
        data = new IpLockData(this);
        data.load();
        getLogger().info("IpLock data loaded (" + data.getAllBindings().size() + " bindings, "
                + data.getAllBans().size() + " bans)");

        getServer().getPluginManager().registerEvents(new IpLockListener(), this);
        IpLockCommand commandHandler = new IpLockCommand();
        getCommand("iplock").setExecutor(commandHandler);
        getCommand("iplock").setTabCompleter(commandHandler);
        getLogger().info("IpLock enabled.");
    }

    @Override
    public void onDisable() {
        getLogger().info("IpLock disabled.");
    }

    public static IpLockPlugin getInstance() {
        return instance;
    }

    public static IpLockData getData() {
        return data;
    }
}
