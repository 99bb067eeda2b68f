/*
 * Keeps username-to-IP bindings and IP-to-username bans in two maps and stores them in data.yml
 * through SnakeYAML, as one map holding a bindings map and a bans map. load adds the file's
 * entries to what the maps already hold, and save writes the maps as they stand. Changes made
 * through the bind, ban, unban and reset methods, or through the returned live maps, reach the
 * file only when save runs.
 */
package org.tordavel.data;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import org.tordavel.IpLockPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Bindings and bans, kept in data.yml in the plugin's data folder. Not Bukkit's YamlConfiguration:
 * its '.' path separator would split IPs.
 */
public class IpLockData {

    private final IpLockPlugin plugin;
    private final File file;
    // Usernames match ignoring case; IPs match exactly as the listener writes them.
    private final Map<String, String> bindings = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Keyed by the IP text, with the username that tried it as the value; unlike bindings, lookups
     * here are case-sensitive.
     */
    private final Map<String, String> bans = new TreeMap<>();

    public IpLockData(IpLockPlugin plugin) {
        this.plugin = plugin;
        this.file = new File(plugin.getDataFolder(), "data.yml");
    }

    public void load() {
        // No file yet means no data.
        if (!file.exists()) return;
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            Map<String, Map<String, String>> saved = new Yaml().load(in);
            bindings.putAll(saved.get("bindings"));
            bans.putAll(saved.get("bans"));
        } catch (IOException e) {
            // A read failure is logged rather than thrown, so the plugin carries on with the maps
            // as they were.
            plugin.getLogger().warning("Could not read " + file + ": " + e);
        }
    }

    public void save() {
        // Creates the data folder if it is absent; the result is not checked, because a failure
        // shows up as an IOException from the writer.
        file.getParentFile().mkdirs();
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            new Yaml().dump(Map.of("bindings", bindings, "bans", bans), out);
        } catch (IOException e) {
            plugin.getLogger().warning("Could not save " + file + ": " + e);
        }
    }

    public Map<String, String> getAllBindings() {
        // Returns the live map, not a copy.
        return bindings;
    }

    public Map<String, String> getAllBans() {
        return bans;
    }

    public boolean isBanned(String ip) {
        return bans.containsKey(ip);
    }

    public String getBoundIp(String username) {
        return bindings.get(username);
    }

    public void bindUsername(String username, String ip) {
        bindings.put(username, ip);
    }

    public void banIp(String ip, String username) {
        bans.put(ip, username);
    }

    public boolean unbanIp(String ip) {
        return bans.remove(ip) != null;
    }

    public boolean resetBinding(String username) {
        // Removal ignores case, so resetting A clears a binding stored as a; the result is true
        // only when a binding existed.
        return bindings.remove(username) != null;
    }
}
