/*
 * Ties each username to the first IP it logs in from and refuses logins that break that rule. The
 * handler runs at LOWEST priority, so it acts before other handlers of the login event. A banned
 * IP is refused before any binding lookup. An unknown username is bound and saved. A known
 * username from a different IP gets that IP banned, saved and kicked. If the data is not ready,
 * the login is logged and allowed through unchecked.
 */
package org.tordavel;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerLoginEvent;
import org.tordavel.data.IpLockData;

public class IpLockListener implements Listener {

    @EventHandler(priority = EventPriority.LOWEST)
    public void onPlayerLogin(PlayerLoginEvent event) {
        IpLockData data = IpLockPlugin.getData();
        if (data == null) {
            IpLockPlugin.getInstance().getLogger()
                    .warning("IpLock data not ready, skipping check for " + event.getPlayer().getName());
            return;
        }

        String username = event.getPlayer().getName();
        // The IP is the textual host address, and bindings and bans compare these strings by exact
        // equality.
        String ip = event.getAddress().getHostAddress();

        // Checking bans first stops a banned IP from creating a fresh binding under a new
        // username.
        if (data.isBanned(ip)) {
            event.disallow(PlayerLoginEvent.Result.KICK_BANNED,
                    "You tried taking over someone account, contact admins to lift ban");
            return;
        }

        String boundIp = data.getBoundIp(username);

        if (boundIp == null) {
            // First login for this username — bind to this IP
            data.bindUsername(username, ip);
            data.save();
            IpLockPlugin.getInstance().getLogger().info("Registered binding: " + username + " -> " + ip);
        } else if (!boundIp.equals(ip)) {
            // IP mismatch — ban the connecting IP
            data.banIp(ip, username);
            data.save();
            IpLockPlugin.getInstance().getLogger()
                    .warning("IP mismatch for " + username + " (expected " + boundIp + ", got " + ip + ") — IP banned");
            event.disallow(PlayerLoginEvent.Result.KICK_BANNED,
                    "You tried taking over someone account, contact admins to lift ban");
        }
        // else: IP matches — allow
    }
}
