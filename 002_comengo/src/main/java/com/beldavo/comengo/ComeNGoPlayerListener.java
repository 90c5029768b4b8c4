/*
 * Keeps each player's seen-times file, named by UUID, current as players join, quit or are kicked,
 * through the plugin's writeOnlineTime. A join with no file yet counts as a first visit: it writes
 * LastSeen and FirstSeen, greets the player server-wide and adds them to the cached player list.
 * Every join then writes PlayerName, while quit and kick only refresh LastSeen for a player who
 * already has a file.
 */
package com.beldavo.comengo;

import org.bukkit.ChatColor;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ComeNGoPlayerListener implements Listener
{ 
  /**
   * Static, so the plugin given to the most recently constructed listener is the one every
   * instance uses.
   */
  public static ComeNGo plugin;

  public ComeNGoPlayerListener(ComeNGo instance)
  {
    plugin = instance;
  }

  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onPlayerJoin(PlayerJoinEvent event)
  {
    if(plugin.playerFileExists(event.getPlayer().getUniqueId().toString()))
    {
      plugin.writeOnlineTime(event.getPlayer().getUniqueId().toString(), "LastSeen",null);
    }
    else
    {
      plugin.writeOnlineTime(event.getPlayer().getUniqueId().toString(), "LastSeen",null);
      plugin.writeOnlineTime(event.getPlayer().getUniqueId().toString(), "FirstSeen",null);
      plugin.getServer().broadcastMessage(ChatColor.YELLOW + "Welcome " + ChatColor.GREEN + event.getPlayer().getName() + ChatColor.YELLOW + " on this server!");
      // A new player joins the cached list, so the commands find them once offline.
      plugin.allPlayersOnTheWorld.add(event.getPlayer());
    }
    
    // Written on every join, so the stored name follows the player's current name.
    plugin.writeOnlineTime(event.getPlayer().getUniqueId().toString(), "PlayerName",event.getPlayer().getName());
  }
  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onPlayerQuit(PlayerQuitEvent event)
  {
	 
    if(plugin.playerFileExists(event.getPlayer().getUniqueId().toString()))
    {
      plugin.writeOnlineTime(event.getPlayer().getUniqueId().toString(), "LastSeen",null);
    }
  }
  //Wenn der Spieler gekickt wird. 
  @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
  public void onPlayerKick(PlayerKickEvent event)
  {
	  if(plugin.playerFileExists(event.getPlayer().getUniqueId().toString()))
	  {
		  plugin.writeOnlineTime(event.getPlayer().getUniqueId().toString(), "LastSeen",null);
	  }
  }
}
