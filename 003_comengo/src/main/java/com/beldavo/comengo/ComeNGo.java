/*
 * Records when each player was first and last seen, keeping one Java properties file per player
 * UUID under the newData directory, and answers the firstseen, lastseen and seen commands from
 * those files. The player listener calls playerFileExists and writeOnlineTime on join, quit and
 * kick. The commands read the stored values back through getFirstSeen and getLastSeen. The migrate
 * command converts older files from the data directory into UUID-named files; those older files
 * are named by player name and hold millisecond timestamps.
 */
package com.beldavo.comengo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ComeNGo extends JavaPlugin {

    /**
     * Paths are relative to the server's working directory. The helpers append File.separator and
     * a file name to them.
     */
    static String mainDirectory = "plugins" + File.separator + "ComeNGo";
    static String dataDirectory = "plugins" + File.separator + "ComeNGo" + File.separator + "data";
    static String newDataDirectory = "plugins" + File.separator + "ComeNGo" + File.separator + "newData";
    private final ComeNGoPlayerListener playerListener = new ComeNGoPlayerListener(this);
    public Logger log = Logger.getLogger("Minecraft");

    @Override
    public void onEnable() {
        // Directories are made before the listener is registered, so the first join event can
        // already create its file in newData.
        this.createNeededDirectories();
        PluginManager pm = this.getServer().getPluginManager();
        pm.registerEvents(this.playerListener, this);
        log.info("[ComeNGo] version " + this.getDescription().getVersion() + " loaded.");
        for (Player p : getServer().getOnlinePlayers()) {
            if (this.playerFileExists(p.getName())) {
                getServer().broadcastMessage(p.getName() + " exists!");
            }
        }
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) {
        String commandName = cmd.getName();
        if (commandName.equalsIgnoreCase("firstseen")) {
            // Returning false makes Bukkit reply with the command's usage text, so a wrong
            // argument count gets the usage rather than an error.
            if (args.length != 1) {
                return false;
            } else {
                try {
                    // getOfflinePlayer(String) finds online and offline players by their exact
                    // name; nothing is sent for a name that has no file.
                    if (this.playerFileExists(getServer().getOfflinePlayer(args[0]).getUniqueId().toString())) {
                        sender.sendMessage(this.getFirstSeen(getServer().getOfflinePlayer(args[0]).getUniqueId().toString()));
                    }
                    return true;
                } catch (NullPointerException e) {
                    log.severe(e.getMessage());
                    return false;
                }
            }
        } else if (commandName.equalsIgnoreCase("lastseen")) {
            if (args.length != 1) {
                return false;
            } else {
                try {
                    if (this.playerFileExists(getServer().getOfflinePlayer(args[0]).getUniqueId().toString())) {
                        sender.sendMessage(this.getLastSeen(getServer().getOfflinePlayer(args[0]).getUniqueId().toString()));
                    }
                    return true;
                } catch (NullPointerException e) {
                    log.severe(e.getMessage());
                    return false;
                }
            }
        } else if (commandName.equalsIgnoreCase("seen")) {
            if (args.length != 1) {
                return false;
            } else {
                try {
                    if (this.playerFileExists(getServer().getOfflinePlayer(args[0]).getUniqueId().toString())) {
                        // seen sends the two stored values as separate messages, first-seen before
                        // last-seen, and each call reopens and reloads the file.
                        sender.sendMessage(this.getFirstSeen(getServer().getOfflinePlayer(args[0]).getUniqueId().toString()));
                        sender.sendMessage(this.getLastSeen(getServer().getOfflinePlayer(args[0]).getUniqueId().toString()));
                    }
                    return true;
                } catch (NullPointerException e) {
                    log.severe(e.getMessage());
                    return false;
                }
            }
        } else if (commandName.equalsIgnoreCase("migrate")) {
            if (args.length != 0) {
                return false;
            } else {
                try {
                    File dir = new File(dataDirectory);
                    // listFiles returns null when the directory is missing or unreadable, and in
                    // that case the command succeeds with nothing migrated.
                    File[] files = dir.listFiles();
                    String playerName, firstSeen, lastSeen, uuid;
                    OfflinePlayer player;
                    if (files != null) {
            
                        for (int i = 0; i < files.length; i++) {
                            if (files[i].isFile()) {
                                // Old files are named by player name, so the name is resolved to
                                // an OfflinePlayer to get the UUID used as the new file name.
                                playerName = files[i].getName();
                                player = getServer().getOfflinePlayer(playerName);
                                uuid = player.getUniqueId().toString();
                                // A file with no FirstSeen or LastSeen key throws here; it is
                                // logged and the loop goes on with the next file.
                                try {
                                    firstSeen = this.getOldFirstSeen(playerName);
                                    lastSeen = this.getOldLastSeen(playerName);
                                } catch (NumberFormatException e) {
                                    log.severe(e.getMessage());
                                    continue;
                                }
                                // Each of the three calls reloads and rewrites the new file.
                                // Playername is written last because writeOnlineTime carries over
                                // only FirstSeen and LastSeen, so writing it earlier would have it
                                // dropped.
                                this.writeOnlineTime(uuid, "FirstSeen", firstSeen);
                                this.writeOnlineTime(uuid, "LastSeen", lastSeen);
                                this.writeOnlineTime(uuid, "Playername", player.getName());
                            }
                        }
                        return true;
                    }
                    return true;
                } catch (Exception e) {
                    log.severe(e.getMessage());e.printStackTrace();
                    return false;
                }          
            }
        }
        return false;
    }
    
    @Override
    public void onDisable() {
        log.info("[ComeNGo] version " + this.getDescription().getVersion() + " unloaded.");
    }

    public void createNeededDirectories() {
        // mkdir creates only one level, so the main directory has to be made before data and
        // newData inside it. Existing directories are left as they are.
        new File(mainDirectory).mkdir();
        new File(dataDirectory).mkdir();
        new File(newDataDirectory).mkdir();
    }

    /**
     * The argument is used as the file name in newData, so it has to match the UUID string the
     * files are written under.
     */
    public boolean playerFileExists(String playerName) {
        File fileHandler = new File(newDataDirectory + File.separator + playerName);
        return fileHandler.exists();
    }
    
    /**
     * The UUID string is lower-cased, which leaves UUID.toString() output unchanged, so it still
     * matches playerFileExists.
     */
    public boolean writeOnlineTime(String uuid, String propertyName, String propValue) {
        try {
            DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
            Date date = new Date();
            File fileHandler = new File(newDataDirectory + File.separator + uuid.toLowerCase());
            // A missing file is created empty first so the read below can open it. An empty file
            // loads as an empty property set.
            if (!fileHandler.exists()) {
                try {
                    fileHandler.createNewFile();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            // The whole old content is loaded before the FileOutputStream below is opened, because
            // opening that stream truncates the file.
            Properties timepropin = new Properties();
            try (FileInputStream timedatain = new FileInputStream(fileHandler)) {
                timepropin.load(timedatain);
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            Properties timepropout = new Properties();
            // A null propValue means now, stored as day.month.year hour:minute:second in 24-hour
            // form. Any other value, such as a player name or a migrated date, is stored as given.
            String value = dateFormat.format(date);
            if (propValue != null)
                value  = propValue;
            try (FileOutputStream outtime = new FileOutputStream(fileHandler)) {
                // Only FirstSeen and LastSeen are copied over, so any other key, Playername
                // included, survives only while it is the key being written. A later LastSeen
                // write leaves just the two times.
                if (timepropin.containsKey("FirstSeen")) {
                    timepropout.put("FirstSeen", timepropin.get("FirstSeen"));
                }
                if (timepropin.containsKey("LastSeen")) {
                    timepropout.put("LastSeen", timepropin.get("LastSeen"));
                }
                // Put after the copies, so the new value replaces an old FirstSeen or LastSeen
                // with the same key.
                timepropout.put(propertyName, value);
                timepropout.store(outtime, "");
                outtime.flush();
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            // True is returned even when the read or write above failed, since those IOExceptions
            // are only printed. False comes only from a NullPointerException, such as one from a
            // null uuid or propertyName.
            return true;
        } catch (NullPointerException e) {
            log.severe(e.getMessage());
            return false;
        }
    }
    
    /**
     * Returns null when the file has no FirstSeen key. A missing file is printed and also yields
     * null, since the property set stays empty.
     */
    public String getFirstSeen(String name) {
        File getseen = new File(newDataDirectory + File.separator + name);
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
     * Same lookup as getFirstSeen for the LastSeen key, with the same null results for a missing
     * file or key.
     */
    public String getLastSeen(String name) {
        File getseen = new File(newDataDirectory + File.separator + name);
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
    
    public String getOldFirstSeen(String name) {
        File getseen = new File(dataDirectory + File.separator + name);
        Properties getseenprop = new Properties();
        try (FileInputStream getseenin = new FileInputStream(getseen)) {
            getseenprop.load(getseenin);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Old files store milliseconds since the epoch. The value becomes a Date formatted in the
        // JVM's default locale and time zone, which differs from the dd.MM.yyyy format
        // writeOnlineTime uses. A missing file or key passes null to parseLong, which throws
        // NumberFormatException to the caller.
        Date date = new Date(Long.parseLong(getseenprop.getProperty("FirstSeen")));
        return DateFormat.getDateTimeInstance().format(date);
    }

    public String getOldLastSeen(String name) {
        File getseen = new File(dataDirectory + File.separator + name);
        Properties getseenprop = new Properties();
        try (FileInputStream getseenin = new FileInputStream(getseen)) {
            getseenprop.load(getseenin);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        // Same conversion as getOldFirstSeen, applied to the LastSeen key.
        Date date = new Date(Long.parseLong(getseenprop.getProperty("LastSeen")));
        return DateFormat.getDateTimeInstance().format(date);
    }
}
