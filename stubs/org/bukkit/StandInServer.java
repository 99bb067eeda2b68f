// Stand-in for the server: enables the plugin that plugin.yml names and turns console lines into
// logins and commands.
package org.bukkit;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {
    private final List<Listener> listeners = new ArrayList<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final JavaPlugin plugin;
    private List<String> out;

    public StandInServer(File pluginsFolder) throws Exception {
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        for (Object command : ((Map<?, ?>) description.get("commands")).keySet()) {
            commands.put((String) command, new PluginCommand());
        }
        String name = (String) description.get("name");
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(pluginsFolder, name), commands);
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        StandInServer server = new StandInServer(new File("plugins"));
        Scanner in = new Scanner(System.in);
        String line = "";
        while (!line.equals("stop")) {
            line = in.hasNextLine() ? in.nextLine() : "stop";
            server.run(line).forEach(System.out::println);
        }
    }

    /** Runs a console line and returns what it prints. */
    public List<String> run(String line) {
        out = new ArrayList<>();
        String[] words = line.split(" ", -1);
        // The console has every permission; a player named with "as" has none.
        Player sender = new Sender("CONSOLE", true);
        if (words[0].equals("as") && words.length > 2) {
            sender = new Sender(words[1], false);
            words = Arrays.copyOfRange(words, 2, words.length);
        }
        boolean tab = words[0].equals("tab") && words.length > 1;
        if (tab) words = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = commands.get(words[0]);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        try {
            if (line.equals("stop")) plugin.onDisable();
            else if (words[0].equals("login") && words.length == 3) login(words[1], words[2]);
            else if (command == null) out.add("Unknown command: " + line);
            else if (tab) out.addAll(command.tabComplete(sender, words[0], args));
            else command.execute(sender, words[0], args);
        } catch (Exception e) {
            out.add("Error: " + e);
        }
        return out;
    }

    private void login(String name, String ip) throws Exception {
        PlayerLoginEvent event = new PlayerLoginEvent(new Sender(name, false), InetAddress.getByName(ip));
        for (Listener listener : listeners) {
            for (Method method : listener.getClass().getMethods()) {
                // Calls every matching handler in getMethods order and ignores priority, unlike
                // Bukkit, which runs handlers sorted by EventPriority.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    method.invoke(listener, event);
                }
            }
        }
        String kick = event.getKickMessage();
        out.add(name + (kick == null ? " logged in" : " kicked: " + kick));
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // The plugin argument is ignored, so nothing ties the listener to its plugin as Bukkit
        // does.
        listeners.add(listener);
    }

    private class Sender implements Player {
        private final String name;
        private final boolean permitted;

        Sender(String name, boolean permitted) {
            this.name = name;
            this.permitted = permitted;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public void sendMessage(String message) {
            out.add(message);
        }

        @Override
        public boolean hasPermission(String permission) {
            // Every permission gets the same fixed answer; Bukkit checks the named permission.
            return permitted;
        }
    }
}
