// Stand-in for the Bukkit API, written for this project: only what the ComeNGo parts call. No part of the plug-in.
package org.bukkit.event.player;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    public PlayerQuitEvent(Player player) {
        super(player);
    }
}
