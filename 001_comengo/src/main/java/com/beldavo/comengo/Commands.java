/*
 * Implements the migrate, firstseen, lastseen and seen commands dispatched from ComeNGo.onCommand.
 * Each lookup command needs exactly one argument. It then checks its permission, resolves the name
 * through playerFound and getOfflinePlayerByName, and reads the times from the player's UUID-named
 * file. The boolean result follows Bukkit's convention: false only for a wrong argument count, so
 * usage is shown, and true otherwise, even after a permission or not-found message.
 */
package com.beldavo.comengo;

import java.io.File;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Commands {

	/**
	 * Starts the migration.
	 */
	public static boolean migrate(CommandSender sender, ComeNGo plugin) {
		// No argument check here; extra arguments are ignored and the result is always true.
		if (!Commands.checkPermission(sender, "comengo.migrate")) {
			sender.sendMessage(ComeNGo.languageFile.getConfigValue("NO_PERMISSION", sender.getName()));
		} else {
			File dir = new File(ComeNGo.dataDirectory);
			// Every entry of the old data directory is handed to Migration in a single call.
			File[] files = dir.listFiles();
			Migration migration = new Migration(plugin);
			migration.migrate(files);
		}
		return true;
	}

	/**
	 * Complete firstseen command.
	 */
	public static boolean firstSeen(CommandSender sender, String[] args,
			ComeNGo plugin) {
		if (Commands.argumentsOK(args, 1)) {
			if (!Commands.checkPermission(sender, "comengo.firstseen")) {
				sender.sendMessage(ComeNGo.languageFile.getConfigValue("NO_PERMISSION", sender.getName()));
			} else {
				// playerFound runs the same lookup first; both calls pass deleteFromList false, so
				// the cached list is unchanged between them.
				if (Commands.playerFound(plugin, sender, args[0])) {
					OfflinePlayer player = plugin.getOfflinePlayerByName(
							args[0], false);

					String uuid = player.getUniqueId().toString();

					// With no file for the UUID, the sender gets no reply at all.
					if (plugin.playerFileExists(uuid)) {
						String firstSeen = plugin.getFirstSeen(uuid);

						sender.sendMessage(ComeNGo.languageFile.getConfigValue("PLAYER_NAME", player.getName()));
						// The time is appended after a space; if the file lacks FirstSeen it is
						// null, and string concatenation then prints "null".
						sender.sendMessage(ComeNGo.languageFile.getConfigValue("FIRST_JOINED", player.getName()) + " " + firstSeen);
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Complete lastseen command.
	 */
	public static boolean lastSeen(CommandSender sender, String[] args,
			ComeNGo plugin) {
		if (Commands.argumentsOK(args, 1)) {
			if (!Commands.checkPermission(sender, "comengo.lastseen")) {
				sender.sendMessage(ComeNGo.languageFile.getConfigValue("NO_PERMISSION", sender.getName()));
			} else {
				if (Commands.playerFound(plugin, sender, args[0])) {
					OfflinePlayer player = plugin.getOfflinePlayerByName(
							args[0], false);

					String uuid = player.getUniqueId().toString();

					if (plugin.playerFileExists(uuid)) {
						String lastSeen = plugin.getLastSeen(uuid);

						sender.sendMessage(ComeNGo.languageFile.getConfigValue("PLAYER_NAME", player.getName()));
						sender.sendMessage(ComeNGo.languageFile.getConfigValue("LAST_ONLINE", player.getName()) + " " + lastSeen);
					}
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Complete seen command.
	 */
	public static boolean seen(CommandSender sender, String[] args,
			ComeNGo plugin) {
		if (Commands.argumentsOK(args, 1)) {
			if (!Commands.checkPermission(sender, "comengo.seen")) {
				sender.sendMessage(ComeNGo.languageFile.getConfigValue("NO_PERMISSION", sender.getName()));
			} else {
				if (Commands.playerFound(plugin, sender, args[0])) {
					OfflinePlayer player = plugin.getOfflinePlayerByName(
							args[0], false);

					String uuid = player.getUniqueId().toString();

					if (plugin.playerFileExists(uuid)) {
						String firstSeen = plugin.getFirstSeen(uuid);
						// Each getter opens and loads the file separately.
						String lastSeen = plugin.getLastSeen(uuid);

						sender.sendMessage(ComeNGo.languageFile.getConfigValue("PLAYER_NAME", player.getName()));
						sender.sendMessage(ComeNGo.languageFile.getConfigValue("FIRST_JOINED", player.getName()) + " " + firstSeen);
						sender.sendMessage(ComeNGo.languageFile.getConfigValue("LAST_ONLINE", player.getName()) + " " + lastSeen);

					}
				}
			}
			return true;
		} else {
			return false;
		}

	}

	// - Following methods are helpers for the commands.

	/**
	 * Checks if the player exists at all. Not if they are online. So can be
	 * used on logoff players as well.
	 */
	public static boolean playerFound(ComeNGo plugin, CommandSender _sender,
			String _playerName) {
		OfflinePlayer player = plugin.getOfflinePlayerByName(_playerName, false);
		// A null name also counts as not found, the same rule onEnable uses when it fills the
		// list.
		if (player == null || player.getName() == null) {
			_sender.sendMessage(ComeNGo.languageFile.getConfigValue("NO_PLAYER", _sender.getName()));
			return false;
		}
		return true;
	}

	/**
	 * Checks if the arguments are ok.
	 */
	public static boolean argumentsOK(String[] args, int _length) {
		// Exact length only: for example, with _length 1 both zero and two arguments fail.
		if (args.length == _length) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the sender has the given permission.
	 */
	public static boolean checkPermission(CommandSender _sender,
			String _permissionName) {
		return _sender.hasPermission(_permissionName);
	}
}
