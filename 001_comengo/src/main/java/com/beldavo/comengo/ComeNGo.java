/*
 * Records when each player first joined and last left, in one properties file per player, and
 * answers lookups about those times. onEnable must run before anything else. It loads the shared
 * language configuration, creates the directory tree, registers the listener and fills the cached
 * player list from the server's offline players. The listener calls writeOnlineTime on join, quit
 * and kick. onCommand hands each command to Commands, which resolves a name with
 * getOfflinePlayerByName and then reads the times back through getFirstSeen and getLastSeen.
 * getOldFirstSeen and getOldLastSeen read the older data directory, where times are stored as
 * epoch milliseconds.
 */
package com.beldavo.comengo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * comenGo for Bukkit.
 */
public class ComeNGo extends JavaPlugin {
	/**
	 * Paths are relative to the server's working directory; mainDirectory is the parent of the
	 * other two and of the config directory that holds the language file.
	 */
	static String mainDirectory = "plugins"
			+ File.separator + "ComeNGo";
	/**
	 * Older data: getOldFirstSeen and getOldLastSeen read epoch-millisecond values from files
	 * here.
	 */
	static String dataDirectory = "plugins"
			+ File.separator + "ComeNGo" + File.separator + "data";
	/**
	 * Current data: one properties file per player, named by UUID string, holding FirstSeen,
	 * LastSeen and PlayerName.
	 */
	static String newDataDirectory = "plugins"
			+ File.separator + "ComeNGo" + File.separator + "newData";
	/**
	 * Shared with Commands, which reads it directly; it stays null until onEnable assigns it.
	 */
	static LanguageConfiguration languageFile;

	/**
	 * Filled in onEnable with players whose name is non-null, and by the listener with each
	 * player on a first join. getOfflinePlayerByName removes an entry when its deleteFromList
	 * flag is true.
	 */
	public List<OfflinePlayer> allPlayersOnTheWorld = new ArrayList<OfflinePlayer>();
	/**
	 * The listener stores this plugin in its static field while it is built, during field
	 * initialisation.
	 */
	private final ComeNGoPlayerListener playerListener = new ComeNGoPlayerListener(
			this);
	public Logger log = Logger.getLogger("Minecraft");

	public void onEnable() {
		// The language file is opened before the listener is registered, because the listener and
		// the commands read it on every use.
		ComeNGo.languageFile = LanguageConfiguration.getInstance();
		ComeNGo.languageFile.setFilePath(mainDirectory
				+ File.separator + "config");
		ComeNGo.languageFile.openConfiguration();

		// This must come before any writeOnlineTime call, which creates files inside newData but
		// not the directory itself.
		this.createNeededDirectories();

		PluginManager pluginManager = getServer().getPluginManager();
		pluginManager.registerEvents(playerListener, this);
		log.info("[ComeNGo] version " + this.getDescription().getVersion()
				+ " loaded.");
		OfflinePlayer[] players = getServer().getOfflinePlayers();
		for (int i = 0; i < players.length; i++) {
			// Entries without a name are left out, because getOfflinePlayerByName calls
			// getName().equalsIgnoreCase on every cached entry.
			if (players[i].getName() != null) {
				this.allPlayersOnTheWorld.add(players[i]);
			}
		}
		log.info("[ComeNGo] Players that are connected on this server: "
				+ this.allPlayersOnTheWorld.size());
		
		for (Player p : getServer().getOnlinePlayers()) {
			// Looks in newData for a file named by the player's name, once for each player online
			// when the plugin enables.
			if (this.playerFileExists(p.getName())) {
				getServer().broadcastMessage(p.getName() + " exists!");
			}
		}
	}

	@Override
	public boolean onCommand(CommandSender sender, Command cmd,
			String commandLabel, String[] args) {

		// Any exception from a command is logged and turned into false, which Bukkit answers by
		// showing the command's usage text.
		try {
			String commandName = cmd.getName();

			// Check if the command is called
			if (commandName.equalsIgnoreCase("firstseen")) {
				return Commands.firstSeen(sender, args, this);
			} else if (commandName.equalsIgnoreCase("lastseen")) {
				return Commands.lastSeen(sender, args, this);
			} else if (commandName.equalsIgnoreCase("seen")) {
				return Commands.seen(sender, args, this);
			} else if (commandName.equalsIgnoreCase("migrate")) {
				return Commands.migrate(sender, this);
			}
			return false;
		} catch (Exception e) {
			log.severe(e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	public void onDisable() {
		log.info("[ComeNGo] version " + this.getDescription().getVersion()
				+ " unloaded.");
	}

	public void createNeededDirectories() {
		File mainDirectoryHandler = new File(ComeNGo.mainDirectory);
		mainDirectoryHandler.mkdir();

		// mkdir creates only the last path element, so the main directory must exist before data
		// and newData are made; on an existing directory mkdir just returns false.
		File dataDirectoryHandler = new File(ComeNGo.dataDirectory);
		dataDirectoryHandler.mkdir();

		File newDataDirectoryHandler = new File(ComeNGo.newDataDirectory);
		newDataDirectoryHandler.mkdir();
	}

	public boolean playerFileExists(String playerName) {
		// UUID.toString yields lowercase hex, so a UUID string passed here matches the file name
		// writeOnlineTime builds after toLowerCase.
		File fileHandler = new File(ComeNGo.newDataDirectory
				+ File.separator + playerName);
		return fileHandler.exists();
	}

	/**
	 * Rewrites the player's file with one property updated. A null propValue stores the current
	 * time. Otherwise propValue is parsed with the same pattern and reformatted, and if it is not
	 * a date it is stored as given. Returns false only on NullPointerException, such as a null
	 * uuid or propertyName; I/O errors are printed and still give true.
	 */
	public boolean writeOnlineTime(String uuid, String propertyName,
			String propValue) {
		try {
			DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss",
					Locale.GERMAN);
			Date date = new Date();
			// Filehandling
			File fileHandler = new File(ComeNGo.newDataDirectory
					+ File.separator + uuid.toLowerCase());
			if (!fileHandler.exists()) {
				try {
					fileHandler.createNewFile();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			// Lesen
			Properties timepropin = new Properties();
			// An empty, newly created file loads as no properties, so the first write carries
			// nothing over.
			try (FileInputStream timedatain = new FileInputStream(fileHandler)) {
				timepropin.load(timedatain);
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			// Schreiben
			Properties timepropout = new Properties();
			String value = dateFormat.format(date);
			if (propValue != null) {
				DateFormat formatter = new SimpleDateFormat(
						"dd.MM.yyyy HH:mm:ss", Locale.GERMAN);
				try {
					Date date2 = formatter.parse(propValue);
					value = dateFormat.format(date2);
				} catch (ParseException e) {
					// For example, propValue "Steve" throws ParseException, so the name itself is
					// stored.
					value = propValue;
				}
			}
			// Opening the output stream truncates the file, which is why it was read fully above;
			// only FirstSeen, LastSeen and PlayerName are carried over, and any other key is
			// dropped.
			try (FileOutputStream outtime = new FileOutputStream(fileHandler)) {
				if (timepropin.containsKey("FirstSeen")) {
					timepropout.put("FirstSeen", timepropin.get("FirstSeen"));
				}
				if (timepropin.containsKey("LastSeen")) {
					timepropout.put("LastSeen", timepropin.get("LastSeen"));
				}
				if (timepropin.containsKey("PlayerName")) {
					timepropout
							.put("PlayerName", timepropin.get("PlayerName"));
				}
				// The new value overwrites any carried-over value under the same key.
				timepropout.put(propertyName, value.replaceAll("\\:", ":"));
				timepropout.store(outtime, "");
				outtime.flush();
			} catch (FileNotFoundException ex) {
				ex.printStackTrace();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		} catch (NullPointerException e) {
			log.severe(e.getMessage());
			return false;
		}

		return true;
	}

	/**
	 * Callers pass a UUID string as name. A missing file is printed and leaves the properties
	 * empty, so the result is then null.
	 */
	public String getFirstSeen(String name) {
		File getseen = new File(ComeNGo.newDataDirectory
				+ File.separator + name);
		Properties getseenprop = new Properties();
		try (FileInputStream getseenin = new FileInputStream(getseen)) {
			getseenprop.load(getseenin);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return getseenprop.getProperty("FirstSeen");
	}

	/**
	 * Works like getFirstSeen but returns LastSeen, or null when it is absent.
	 */
	public String getLastSeen(String name) {
		File getseen = new File(ComeNGo.newDataDirectory
				+ File.separator + name);
		Properties getseenprop = new Properties();
		try (FileInputStream getseenin = new FileInputStream(getseen)) {
			getseenprop.load(getseenin);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return getseenprop.getProperty("LastSeen");
	}

	/**
	 * Reads the older file, whose FirstSeen is in epoch milliseconds and is formatted in the
	 * default locale. A missing key reaches Long.parseLong as null and throws
	 * NumberFormatException to the caller.
	 */
	public String getOldFirstSeen(String name) {
		File getseen = new File(ComeNGo.dataDirectory + File.separator
				+ name);
		Properties getseenprop = new Properties();
		try (FileInputStream getseenin = new FileInputStream(getseen)) {
			getseenprop.load(getseenin);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		Date date = new Date(Long.parseLong(getseenprop
				.getProperty("FirstSeen")));
		return DateFormat.getDateTimeInstance().format(date);
	}

	/**
	 * Counterpart of getOldFirstSeen for LastSeen, with the same format and the same failure on a
	 * missing key.
	 */
	public String getOldLastSeen(String name) {
		File getseen = new File(ComeNGo.dataDirectory + File.separator
				+ name);
		Properties getseenprop = new Properties();
		try (FileInputStream getseenin = new FileInputStream(getseen)) {
			getseenprop.load(getseenin);
		} catch (FileNotFoundException ex) {
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		Date date = new Date(Long.parseLong(getseenprop
				.getProperty("LastSeen")));
		return DateFormat.getDateTimeInstance().format(date);
	}

	/**
	 * Online players are checked first through the server's exact-name lookup, then the cached
	 * list with a case-insensitive exact match. An entry is removed by index and the method returns at once,
	 * so no element is skipped. Returns null when nothing matches or when a lookup throws.
	 */
	public OfflinePlayer getOfflinePlayerByName(String playerName,
			boolean deleteFromList) {
		OfflinePlayer o = null;
		try {
			// A player found online returns here, before the scan, so that player is never removed
			// from the list even when deleteFromList is true.
			o = getServer().getPlayerExact(playerName);
			if (o != null) {
				return o;
			}
			for (int i = 0; i < this.allPlayersOnTheWorld.size(); i++) {
				OfflinePlayer player = this.allPlayersOnTheWorld.get(i);
				if (player.getName().equalsIgnoreCase(playerName) == true) {
					o = player;
					if (deleteFromList == true) {
						allPlayersOnTheWorld.remove(i);
					}
					return o;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return o;
	}
}
