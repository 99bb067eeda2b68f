// Stand-in for the Bukkit API.
package org.bukkit.event.player;

import java.net.InetAddress;

import org.bukkit.entity.Player;

public class PlayerLoginEvent {
    public enum Result { KICK_BANNED }

    private final Player player;
    private final InetAddress address;
    // Null while allowed.
    private String kickMessage;

    public PlayerLoginEvent(Player player, InetAddress address) {
        this.player = player;
        this.address = address;
    }

    public Player getPlayer() {
        return player;
    }

    public InetAddress getAddress() {
        return address;
    }

    public void disallow(Result result, String message) {
        // The result is dropped; Bukkit also keeps it for getResult.
        kickMessage = message;
    }

    public String getKickMessage() {
        return kickMessage;
    }
}
