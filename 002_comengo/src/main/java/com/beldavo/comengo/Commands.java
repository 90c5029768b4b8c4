/*
 * Static command handlers that the plugin's onCommand dispatches to. Each seen-style command
 * checks for exactly one argument, then the permission, then resolves the name through the
 * plugin's cached lookup, and prints times read from the file named by that player's UUID. migrate
 * instead passes every file in the old data directory to Migration, which copies them into the
 * UUID-keyed store.
 */
package com.beldavo.comengo;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public class Commands
{
	public static boolean migrate(CommandSender sender,ComeNGo plugin)
	{
		if(!checkPermission(sender,"comengo.migrate"))
		{
			sender.sendMessage("Sorry! You don't have the permission to do that!");
		}
		else
		{
			File dir = new File(ComeNGo.dataDirectory);
			File[] files = dir.listFiles();
			
			Migration migration = new Migration(plugin);
		
			migration.migrate(files);
		}
		
		// True is returned even when permission is denied, so the denial message is the only
		// reply.
		return true;
	}
	public static boolean firstSeen(CommandSender sender, String[] args,ComeNGo plugin)
	{
		// With any argument count other than one, false is returned before any check or message.
		if(!argumentsOK(args,1))
			return false;
			
		if(!checkPermission(sender,"comengo.firstseen"))
		{
			sender.sendMessage("Sorry! You don't have the permission to do that!");
		}
		else if (playerFound(plugin,sender,args[0]))
		{
			// Passing false keeps the match in the cached list, so repeated queries still find an
			// offline player.
			OfflinePlayer player = plugin.getOfflinePlayerByName(args[0],false);
			
			String uuid = player.getUniqueId().toString();

			// A player who is found but has no file under their UUID gets no reply at all.
			if(plugin.playerFileExists(uuid))
			{

				String firstSeen = plugin.getFirstSeen(uuid);
	        		
				 sender.sendMessage(ChatColor.YELLOW + player.getName());
				 sender.sendMessage(ChatColor.GRAY + "The first time joined " + ChatColor.GREEN + firstSeen);
			  }
		  }
	        return true;
	        
	}	
	
	public static boolean lastSeen(CommandSender sender,String[] args,ComeNGo plugin)
	{
		
		if(!argumentsOK(args,1))
			return false;
			
		if(!checkPermission(sender,"comengo.lastseen"))
		{
			sender.sendMessage("Sorry! You don't have the permission to do that!");
		}
		else if(playerFound(plugin,sender,args[0]))
		{
			OfflinePlayer player = plugin.getOfflinePlayerByName(args[0],false);
			
			String uuid = player.getUniqueId().toString();

			if(plugin.playerFileExists(uuid))
			{
				String lastSeen = plugin.getLastSeen(uuid);
			 
				sender.sendMessage(ChatColor.YELLOW + player.getName());
				sender.sendMessage(ChatColor.GRAY + "Last online " + ChatColor.GREEN + lastSeen);
			}
		}
		
		return true;
	}

	public static boolean seen(CommandSender sender, String[] args,ComeNGo plugin)
	{
		if(!argumentsOK(args,1))
			return false;
			
		if(!checkPermission(sender,"comengo.seen"))
		{
			sender.sendMessage("Sorry! You don't have the permission to do that!");
		}
		else if(playerFound(plugin,sender,args[0]))
		{
			OfflinePlayer player = plugin.getOfflinePlayerByName(args[0],false);
			
			String uuid = player.getUniqueId().toString();

			if(plugin.playerFileExists(uuid))
			{
				// Each getter reloads the file, so it is read twice here.
				String firstSeen = plugin.getFirstSeen(uuid);
				String lastSeen = plugin.getLastSeen(uuid);
	        		
				 sender.sendMessage(ChatColor.YELLOW + player.getName());
				 sender.sendMessage(ChatColor.GRAY + "The first time joined " + ChatColor.GREEN + firstSeen);
				 sender.sendMessage(ChatColor.GRAY + "Last online " + ChatColor.GREEN + lastSeen);
			}
		}
		
        return true;
	}
	public static boolean playerFound(ComeNGo plugin,CommandSender sender,String playerName)
	{
		OfflinePlayer player = plugin.getOfflinePlayerByName(playerName,false);
		
		// A null result from the lookup and a player without a name both count as not found.
		if(player == null || player.getName() == null)
		{
			sender.sendMessage("Sorry! Can't find a player with this name!");
			return false;
		}
		return true;
	}
	public static boolean argumentsOK(String[] args,int length)
	{
		// Exact match: for length 1, both zero arguments and two arguments fail.
		if(args.length != length)
		{
			return false; //benutzen, wenn man einen Parameter erzwingen will
		}
		return true;
	}
	public static boolean checkPermission(CommandSender sender, String permissionName)
	{
		return sender.hasPermission(permissionName); //Festlegen, ob der Spieler das hat
	}

}
