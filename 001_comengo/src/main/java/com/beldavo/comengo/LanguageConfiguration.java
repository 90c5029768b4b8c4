package com.beldavo.comengo;

import java.io.File;
import java.io.IOException;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * The language settings for ComeNGo.
 */
public class LanguageConfiguration {
	/**
	 * One shared instance, created on first use and used by the plugin, the listener and the
	 * commands.
	 */
	private static LanguageConfiguration instance = null;
	private String filePath = null;
	private YamlConfiguration ymlFile = null;

	/**
	 * Get the instance of the Configuration object.
	 * 
	 * @return - The Configuration object.
	 */
	static LanguageConfiguration getInstance() {
		if (instance == null) {
			instance = new LanguageConfiguration();
		}

		return instance;
	}

	/**
	 * Set the relative path of the directory holding the YML-file.
	 * 
	 * @param path - The path value.
	 */
	public void setFilePath(String path) {
		this.filePath = path;
	}

	/**
	 * Open the YML-file.
	 */
	public void openConfiguration() {
		// Defaults are written only when the config directory is missing. If the directory exists
		// without language.yml, the loaded config is empty and every key resolves to "".
		File fileHandler = new File(this.filePath);
		// If the directory doesn't exist we create it..
		if (!fileHandler.exists()) {
			fileHandler.mkdirs();
			fileHandler = new File(this.filePath + File.separator + "language.yml");
			this.ymlFile = YamlConfiguration.loadConfiguration(fileHandler);
			this.createDefaultValues();
			try {
				this.ymlFile.save(fileHandler);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// ..now load the language file
		fileHandler = new File(this.filePath + File.separator + "language.yml");
		// Always reloads from disk, so the defaults just saved are read back.
		this.ymlFile = YamlConfiguration.loadConfiguration(fileHandler);
	}

	/**
	 * Get the configuration value of the given index value in the configuration
	 * file.
	 * 
	 * @param key - The key value in the configuration file.
	 * 
	 * @return The string value from the configuration file if exists, "" if not
	 *         found of null was set.
	 */
	public String getConfigValue(String key, String playerName) {
		// Colour tags are replaced before {player}, so a tag inside a player name stays as text.
		String value = this.ymlFile.getString(key);
		if (value != null) {
			value = this.replaceColors(value);
			value = value.replaceAll("\\{player\\}", playerName);
		} else {
			value = "";
		}

		return value;
	}

	/**
	 * Create the default values in the configuration file.
	 */
	private void createDefaultValues() {
		this.ymlFile.set("WELCOME_MESSAGE", "{yellow}Welcome {green}{player}{yellow} on this server!");
		this.ymlFile.set("NO_PERMISSION", "{red}Sorry! You don't have the permission to do that!");
		this.ymlFile.set("NO_PLAYER", "Sorry! Can't find a player with this name!");
		this.ymlFile.set("PLAYER_NAME", "{yellow}{player}");
		// FIRST_JOINED and LAST_ONLINE end with a colour tag because the commands append a space
		// and the date after them, which then shows in green.
		this.ymlFile.set("FIRST_JOINED", "{gray}The first time joined {green}");
		this.ymlFile.set("LAST_ONLINE", "{gray}Last online {green}");
	}

	/**
	 * Replace all color tags with real color code.
	 * 
	 * @param value - The value to search for color tags.
	 * 
	 * @return The value with all the tags replaced with the real color code.
	 */
	private String replaceColors(String value) {
		// Tags must match exactly in lower case with braces; unknown tags stay unchanged. For
		// example, "{red}Sorry" becomes ChatColor.RED's code, "§c", followed by "Sorry".
		String replacedValue = "";

		replacedValue = value.replaceAll("\\{aqua\\}", ChatColor.AQUA.toString());
		replacedValue = replacedValue.replaceAll("\\{black\\}", ChatColor.BLACK.toString());
		replacedValue = replacedValue.replaceAll("\\{blue\\}", ChatColor.BLUE.toString());
		replacedValue = replacedValue.replaceAll("\\{bold\\}", ChatColor.BOLD.toString());
		replacedValue = replacedValue.replaceAll("\\{darkaqua\\}", ChatColor.DARK_AQUA.toString());
		replacedValue = replacedValue.replaceAll("\\{darkblue\\}", ChatColor.DARK_BLUE.toString());
		replacedValue = replacedValue.replaceAll("\\{darkgray\\}", ChatColor.DARK_GRAY.toString());
		replacedValue = replacedValue.replaceAll("\\{darkgreen\\}", ChatColor.DARK_GREEN.toString());
		replacedValue = replacedValue.replaceAll("\\{darkpurple\\}", ChatColor.DARK_PURPLE.toString());
		replacedValue = replacedValue.replaceAll("\\{darkred\\}", ChatColor.DARK_RED.toString());
		replacedValue = replacedValue.replaceAll("\\{gold\\}", ChatColor.GOLD.toString());
		replacedValue = replacedValue.replaceAll("\\{gray\\}", ChatColor.GRAY.toString());
		replacedValue = replacedValue.replaceAll("\\{green\\}", ChatColor.GREEN.toString());
		replacedValue = replacedValue.replaceAll("\\{italic\\}", ChatColor.ITALIC.toString());
		replacedValue = replacedValue.replaceAll("\\{lightpurple\\}", ChatColor.LIGHT_PURPLE.toString());
		replacedValue = replacedValue.replaceAll("\\{magic\\}", ChatColor.MAGIC.toString());
		replacedValue = replacedValue.replaceAll("\\{red\\}", ChatColor.RED.toString());
		replacedValue = replacedValue.replaceAll("\\{reset\\}", ChatColor.RESET.toString());
		replacedValue = replacedValue.replaceAll("\\{strikethrough\\}", ChatColor.STRIKETHROUGH.toString());
		replacedValue = replacedValue.replaceAll("\\{underline\\}", ChatColor.UNDERLINE.toString());
		replacedValue = replacedValue.replaceAll("\\{white\\}", ChatColor.WHITE.toString());
		replacedValue = replacedValue.replaceAll("\\{yellow\\}", ChatColor.YELLOW.toString());

		return replacedValue;
	}

}
