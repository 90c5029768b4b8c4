/*
 * Keeps each player's seen times current by calling the plugin's writeOnlineTime when players
 * join, quit or are kicked, passing null so the current time is stored.
 */
package com.beldavo.comengo;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ComeNGoPlayerListener implements Listener {
 
    /**
     * Static, so every listener shares the plugin set by the most recent constructor call.
     */
    public static ComeNGo plugin;
 
    public ComeNGoPlayerListener(ComeNGo instance) {
        plugin = instance;
    }

    @EventHandler(priority=EventPriority.MONITOR,ignoreCancelled=true)
    public void onPlayerJoin(PlayerJoinEvent event) {
        // A known player only gets LastSeen refreshed. A new player gets both times in two
        // separate calls, so each is stamped on its own. Playername is written last, after both
        // times exist.
        if (plugin.playerFileExists(event.getPlayer().getUniqueId().toString())) {
            plugin.writeOnlineTime(event.getPlayer().getUniqueId().toString(), "LastSeen", null);
        } else {
            plugin.writeOnlineTime(event.getPlayer().getUniqueId().toString(), "LastSeen", null);
            plugin.writeOnlineTime(event.getPlayer().getUniqueId().toString(), "FirstSeen", null);
        }
        plugin.writeOnlineTime(event.getPlayer().getUniqueId().toString(), "Playername", event.getPlayer().getName());
    }
    
    @EventHandler(priority=EventPriority.MONITOR,ignoreCancelled=true)
    public void onPlayerQuit(PlayerQuitEvent event) {
        // Quit and kick only refresh LastSeen for players who already have a file, so they never
        // create one.
        if (plugin.playerFileExists(event.getPlayer().getUniqueId().toString())) {
            plugin.writeOnlineTime(event.getPlayer().getUniqueId().toString(), "LastSeen", null); 
        }
    }
    
    /**
     * With ignoreCancelled set, a kick that another plugin cancels leaves LastSeen unchanged.
     */
    @EventHandler(priority=EventPriority.MONITOR,ignoreCancelled=true)
    public void onPlayerKick(PlayerKickEvent event) {
        if (plugin.playerFileExists(event.getPlayer().getUniqueId().toString())) {
            plugin.writeOnlineTime(event.getPlayer().getUniqueId().toString(), "LastSeen", null); 
        }
    }

}
