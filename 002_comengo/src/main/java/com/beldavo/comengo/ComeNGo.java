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

public class ComeNGo extends JavaPlugin 
{
	static String mainDirectory = "plugins" + File.separator + "ComeNGo"; 
	static String dataDirectory = "plugins" + File.separator + "ComeNGo" + File.separator + "data"; 
    static String newDataDirectory = "plugins" + File.separator + "ComeNGo" + File.separator + "newData"; 
	
	List<OfflinePlayer> allPlayersOnTheWorld = new ArrayList<OfflinePlayer>();
     
	private final ComeNGoPlayerListener playerListener = new ComeNGoPlayerListener(this);
	Logger log = Logger.getLogger("Minecraft");

	public void onEnable() 
	{
		createNeededDirectories();
		
		PluginManager pluginManager = getServer().getPluginManager();
		pluginManager.registerEvents(playerListener, this);
		
		
	    log.info("[ComeNGo] version " + this.getDescription().getVersion() + " loaded.");
	    
	    //Listet alle Spieler auf der Welt in eine Liste
	    OfflinePlayer[] players = getServer().getOfflinePlayers();

	    // Entries with a null name are left out, so the equalsIgnoreCase in getOfflinePlayerByName
	    // never sees a null name.
	    for(int i=0;i < players.length;i++)
	    {
	      if(players[i].getName() != null)
	      {
	    	  allPlayersOnTheWorld.add(players[i]);
	      }
	    }
	    
	    log.info("[ComeNGo] Players that are connected on this server: " + allPlayersOnTheWorld.size());    
	    
	    
	    //teste ob es die User bereits im neuen Verzeichnis gibt
	    for(Player p : getServer().getOnlinePlayers())
		{
	    	//teste ob es die Datei bereits gibt
	    	if(playerFileExists(p.getName()))
	    	{
	    		getServer().broadcastMessage(p.getName()+ " exists!");
	    	}
		}

	}
	/**
	 * Any exception from a command is logged and false is returned, so Bukkit shows the command's
	 * usage text.
	 */
	public  boolean onCommand(CommandSender sender, Command cmd, String commandLabel, String[] args) 
	{
		try
		{
			String commandName = cmd.getName();
			if(commandName.equalsIgnoreCase("firstseen"))
				return Commands.firstSeen(sender,args,this);
			else if(commandName.equalsIgnoreCase("lastseen"))
				return Commands.lastSeen(sender,args,this);
			else if(commandName.equalsIgnoreCase("seen"))
				return Commands.seen(sender,args,this);
			else if(commandName.equalsIgnoreCase("migrate"))
				return Commands.migrate(sender,this);
			
			return false;
		}
		catch(Exception e)
		{
			log.severe(e.getMessage());
			e.printStackTrace();
		}
		return false;

	}
	public void onDisable()
	{ 
		log.info("[ComeNGo] version " + this.getDescription().getVersion() + " unloaded.");
	}

	//Erzeugt die Verzeichnisse, falls sie nicht mehr vorhanden sind
	public void createNeededDirectories()
	{
		// mkdir creates only the last path level, so the main directory has to be created before
		// its subdirectories.
		new File(mainDirectory).mkdir();
		new File(dataDirectory).mkdir();
        new File(newDataDirectory).mkdir();
	}
	public boolean playerFileExists(String playerName)
	{
		File fileHandler = new File(newDataDirectory + File.separator + playerName);
        return fileHandler.exists();
	}    

    public boolean writeOnlineTime(String uuid, String propertyName, String propValue)
    {
    try
    {
        // Timestamps are stored as day.month.four-digit-year and 24-hour time. The same pattern is
        // used to parse propValue below, so a value in this form is read back unchanged.
        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMAN);
        Date date = new Date();
        
        // UUID.toString() already gives lowercase hex, so lowercasing leaves UUID file names as
        // they are. That keeps them matching playerFileExists and getFirstSeen, which do not
        // lowercase.
        File fileHandler = new File(newDataDirectory + File.separator + uuid.toLowerCase());
        //es gibt keine Dateien
        if(fileHandler.exists() == false)
        {   
        	try
        	{
        		fileHandler.createNewFile();
        	}
        	catch(IOException ex)
        	{
        		ex.printStackTrace();
        	}
        }

        // Existing values must be read before the output stream below reopens the file, because
        // opening it for output truncates it. Only FirstSeen, LastSeen and PlayerName are copied
        // over; any other key is dropped.
        Properties timepropin = new Properties();
       
        //Bestehende Daten auslesen
        try (FileInputStream timedatain = new FileInputStream(fileHandler))
        {
            timepropin.load(timedatain);
        }
        catch(FileNotFoundException ex)
        {
        	ex.printStackTrace();
        }
        catch(IOException ex)
        {
        	ex.printStackTrace();
        }
        
        //neues Datum schreiben
        Properties timepropout = new Properties();
        
        // With a null propValue the current time is stored.
        String value = dateFormat.format(date);
        
        // A value that parses as a timestamp is reformatted. Anything else is stored verbatim,
        // such as a player name or a migrated date in another format.
        if(propValue != null)
        {
        	DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.GERMAN); 
        	Date date2;
			try
			{
				date2 = formatter.parse(propValue);
				value = dateFormat.format(date2);
			}
			catch (ParseException e)
			{
				value = propValue;
			}
        }
        try (FileOutputStream outtime = new FileOutputStream(fileHandler))
        {
        	if(timepropin.containsKey("FirstSeen"))
        		timepropout.put("FirstSeen", timepropin.get("FirstSeen"));
        	if(timepropin.containsKey("LastSeen"))
        		timepropout.put("LastSeen", timepropin.get("LastSeen"));
        	if(timepropin.containsKey("PlayerName"))
        		timepropout.put("PlayerName", timepropin.get("PlayerName"));
        	
        	timepropout.put(propertyName, value.replaceAll("\\:", ":"));  
        	timepropout.store(outtime, ""); 
        	outtime.flush();
        }
        catch(FileNotFoundException ex)
        {
        	ex.printStackTrace();
        }
        catch(IOException ex)
        {
        	ex.printStackTrace();
        }
        
        // Returns true even when creating, reading or writing the file failed. It returns false
        // only on a NullPointerException, such as a null uuid or propertyName.
        return true;
    }
    catch(NullPointerException e)
    {
    	log.severe(e.getMessage());
    }
    return false;
        
    }
    public String getFirstSeen(String name)
    {
        File getseen = new File(newDataDirectory + File.separator + name);
        Properties getseenprop = new Properties();
        try (FileInputStream getseenin = new FileInputStream(getseen))
        {
          getseenprop.load(getseenin);
        }
        catch(FileNotFoundException ex)
        {
        	ex.printStackTrace();
        }
        catch(IOException ex)
        {
        	ex.printStackTrace();
        }
        // If the file is missing or unreadable, the properties stay empty and this returns null.
        return getseenprop.getProperty("FirstSeen");
    }

    public String getLastSeen(String name) 
    {
    	File getseen = new File(newDataDirectory + File.separator + name);
        Properties getseenprop = new Properties();
        try (FileInputStream getseenin = new FileInputStream(getseen))
        {
        	getseenprop.load(getseenin);
        }
        catch(FileNotFoundException ex)
        {
        	ex.printStackTrace();
        }
        catch(IOException ex)
        {
        	ex.printStackTrace();
        }
        return getseenprop.getProperty("LastSeen");
    }
    /**
     * Old-format files hold FirstSeen as epoch milliseconds. A missing file or key makes
     * Long.parseLong throw NumberFormatException. The result uses the JVM's default locale, so it
     * may not parse with the German pattern; writeOnlineTime then stores it as text.
     */
    public String getOldFirstSeen(String name)
    {
        File getseen = new File(dataDirectory + File.separator + name);
        Properties getseenprop = new Properties();
        try (FileInputStream getseenin = new FileInputStream(getseen))
        {
          getseenprop.load(getseenin);
        }
        catch(FileNotFoundException ex)
        {
        	ex.printStackTrace();
        }
        catch(IOException ex)
        {
        	ex.printStackTrace();
        }
        Date date=new Date(Long.parseLong(getseenprop.getProperty("FirstSeen")));
        return DateFormat.getDateTimeInstance().format(date);
    }
    public String getOldLastSeen(String name)
    {
        File getseen = new File(dataDirectory + File.separator + name);
        Properties getseenprop = new Properties();
        try (FileInputStream getseenin = new FileInputStream(getseen))
        {
          getseenprop.load(getseenin);
        }
        catch(FileNotFoundException ex)
        {
        	ex.printStackTrace();
        }
        catch(IOException ex)
        {
        	ex.printStackTrace();
        }
        Date date=new Date(Long.parseLong(getseenprop.getProperty("LastSeen")));
        return DateFormat.getDateTimeInstance().format(date);
    }

    /**
     * Online players are checked first by exact name, then the list is searched
     * case-insensitively. With deleteFromList the match is removed so later lookups skip it.
     * Returns null when nothing matches or an exception occurs.
     */
    public OfflinePlayer getOfflinePlayerByName(String playerName,boolean deleteFromList)
    {
    	OfflinePlayer o = null;
    	
    	try
    	{
    		o = getServer().getPlayerExact(playerName);
    		
    		if(o == null) //jetzt auf der Liste suchen
    		{
    			for(int i=0;i < allPlayersOnTheWorld.size();++i)
    			{
    				OfflinePlayer player = allPlayersOnTheWorld.get(i);
    				
    				if(player.getName().equalsIgnoreCase(playerName))
    				{
    					o = player;
    					
    					if(deleteFromList == true)
    						allPlayersOnTheWorld.remove(i);
    					
    					break;
    				}
    			}	
    		}

    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    	return o;
    
    }
}
