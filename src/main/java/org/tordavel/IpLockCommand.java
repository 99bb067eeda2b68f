/*
 * Runs the admin-only /iplock command and its tab completion. A sender without the iplock.admin
 * permission gets nothing from either one. The first argument is matched case-insensitively and
 * sends control to list, bans, unban or reset. Each of these reads the shared IpLockData through
 * IpLockPlugin.getData() and answers "not ready" when that returns null. Unban and reset write to
 * disk only when the data call reports that something was removed.
 */
package org.tordavel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.tordavel.data.IpLockData;

public class IpLockCommand implements CommandExecutor, TabCompleter {

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission check comes before the argument check, so a non-admin never sees the
        // usage text.
        if (!sender.hasPermission("iplock.admin")) {
            sender.sendMessage("§cYou don't have permission to use this command.");
            return true;
        }

        if (args.length == 0) {
            sendUsage(sender);
            return true;
        }

        // Lowercasing lets "LIST" or "Unban" match. Any unknown word shows the usage lines. The
        // method always returns true, so Bukkit never prints the plugin.yml usage string on top of
        // these messages.
        switch (args[0].toLowerCase()) {
            case "list" -> list(sender);
            case "bans" -> bans(sender);
            case "unban" -> {
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /iplock unban <ip>");
                    return true;
                }
                // Only args[1] is used, so any further arguments are silently ignored.
                unban(sender, args[1]);
            }
            case "reset" -> {
                if (args.length < 2) {
                    sender.sendMessage("§cUsage: /iplock reset <username>");
                    return true;
                }
                reset(sender, args[1]);
            }
            default -> sendUsage(sender);
        }

        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Returning an empty list hides even the subcommand names from senders without permission.
        if (!sender.hasPermission("iplock.admin")) return List.of();

        if (args.length == 1) {
            List<String> completions = new ArrayList<>(List.of("list", "bans", "unban", "reset"));
            // Keeps the names that start with the lowercased typed prefix. For example, "re"
            // leaves only "reset", and an empty first argument keeps all four.
            completions.removeIf(s -> !s.startsWith(args[0].toLowerCase()));
            return completions;
        }

        IpLockData data = IpLockPlugin.getData();
        // Before the plugin has set up its data there is nothing to suggest, so completion returns
        // an empty list.
        if (data == null) return List.of();

        if (args.length == 2) {
            return switch (args[0].toLowerCase()) {
                // Ban keys are matched case-sensitively against the raw argument. Binding keys are
                // compared with both sides lowercased, so "no" still suggests "Notch".
                case "unban" -> data.getAllBans().keySet().stream()
                        .filter(s -> s.startsWith(args[1]))
                        .toList();
                case "reset" -> data.getAllBindings().keySet().stream()
                        .filter(s -> s.toLowerCase().startsWith(args[1].toLowerCase()))
                        .toList();
                default -> List.of();
            };
        }

        // A third or later argument gets no suggestions.
        return List.of();
    }

    private void list(CommandSender sender) {
        IpLockData data = IpLockPlugin.getData();
        if (data == null) { sender.sendMessage("§cIpLock not ready."); return; }
        Map<String, String> bindings = data.getAllBindings();
        if (bindings.isEmpty()) {
            sender.sendMessage("§7No IP bindings registered.");
            return;
        }
        sender.sendMessage("§6=== IP Bindings (" + bindings.size() + ") ===");
        // Lines come out in whatever order the map from getAllBindings iterates.
        bindings.forEach((user, ip) ->
            sender.sendMessage("§e  " + user + "  §7->  §f" + ip)
        );
    }

    private void bans(CommandSender sender) {
        IpLockData data = IpLockPlugin.getData();
        if (data == null) { sender.sendMessage("§cIpLock not ready."); return; }
        Map<String, String> bans = data.getAllBans();
        if (bans.isEmpty()) {
            sender.sendMessage("§7No banned IPs.");
            return;
        }
        sender.sendMessage("§6=== Banned IPs (" + bans.size() + ") ===");
        // The ban map is keyed by IP, and its value is the username that was attempted from that
        // IP.
        bans.forEach((ip, user) ->
            sender.sendMessage("§c  " + ip + "  §7(tried: §e" + user + "§7)")
        );
    }

    private void unban(CommandSender sender, String ip) {
        IpLockData data = IpLockPlugin.getData();
        if (data == null) { sender.sendMessage("§cIpLock not ready."); return; }
        // The data is saved only when unbanIp reports a removal, so an unknown IP leaves the
        // stored file untouched.
        if (data.unbanIp(ip)) {
            data.save();
            sender.sendMessage("§aUnbanned IP: " + ip);
        } else {
            sender.sendMessage("§cIP not in ban list: " + ip);
        }
    }

    private void reset(CommandSender sender, String username) {
        IpLockData data = IpLockPlugin.getData();
        if (data == null) { sender.sendMessage("§cIpLock not ready."); return; }
        // Same pattern as unban: save and confirm only when resetBinding returns true.
        if (data.resetBinding(username)) {
            data.save();
            sender.sendMessage("§aReset IP binding for: " + username);
        } else {
            sender.sendMessage("§cNo binding found for: " + username);
        }
    }

    private void sendUsage(CommandSender sender) {
        sender.sendMessage("§6IpLock commands:");
        sender.sendMessage("§e  /iplock list §7— show all bindings");
        sender.sendMessage("§e  /iplock bans §7— show all banned IPs");
        sender.sendMessage("§e  /iplock unban <ip> §7— remove an IP ban");
        sender.sendMessage("§e  /iplock reset <username> §7— delete a username's binding");
    }
}
