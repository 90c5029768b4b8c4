/*
 * Keeps each player's data file current from join, quit and kick events, all handled at MONITOR
 * priority and skipped when cancelled. A join with no file counts as a first visit: it writes
 * LastSeen and FirstSeen, greets the server and adds the player to the plugin's cached list. Every
 * join then records the current name as PlayerName.
 */
package com.beldavo.comengo;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * comenGo player listener
 */
public class ComeNGoPlayerListener implements Listener {

	/**
	 * Static, so every handler uses the plugin passed to the most recently built listener.
	 */
	public static ComeNGo plugin;

	public ComeNGoPlayerListener(ComeNGo instance) {
		plugin = instance;
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onPlayerJoin(PlayerJoinEvent event) {
		LanguageConfiguration languageFile = LanguageConfiguration.getInstance();
		// The check must come before the writes, because the first writeOnlineTime call creates
		// the file.
		if (plugin.playerFileExists(event.getPlayer().getUniqueId().toString()) == false) {
			plugin.writeOnlineTime(event.getPlayer().getUniqueId().toString(),
					"LastSeen", null);
			plugin.writeOnlineTime(event.getPlayer().getUniqueId().toString(),
					"FirstSeen", null);

			plugin.log.info(languageFile.getConfigValue("WELCOME_MESSAGE", event.getPlayer().getName()));
			plugin.getServer().broadcastMessage(languageFile.getConfigValue("WELCOME_MESSAGE", event.getPlayer().getName()));
			// A new player joins the cached list, so the commands find them once offline.
			plugin.allPlayersOnTheWorld.add(event.getPlayer());
		} else {
			plugin.writeOnlineTime(event.getPlayer().getUniqueId().toString(),
					"LastSeen", null);
		}
		// A name does not parse as a date, so writeOnlineTime stores it verbatim; this keeps the
		// stored name current when the player's name changes.
		plugin.writeOnlineTime(event.getPlayer().getUniqueId().toString(),
				"PlayerName", event.getPlayer().getName());
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onPlayerQuit(PlayerQuitEvent event) {
		// Write out last seen timestamp
		if (plugin.playerFileExists(event.getPlayer().getUniqueId().toString()) == true) {

			// Only players who already have a file are updated, so a quit never creates one.
			plugin.writeOnlineTime(event.getPlayer().getUniqueId().toString(),
					"LastSeen", null);
		}
	}

	@EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
	public void onPlayerKick(PlayerKickEvent event) {
		// Write out last seen timestamp
		if (plugin.playerFileExists(event.getPlayer().getUniqueId().toString()) == true) {

			// Same rule as onPlayerQuit: no file is created here.
			plugin.writeOnlineTime(event.getPlayer().getUniqueId().toString(),
					"LastSeen", null);
		}
	}

}
