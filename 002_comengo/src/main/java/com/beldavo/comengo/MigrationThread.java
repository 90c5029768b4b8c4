package com.beldavo.comengo;

import java.io.File;

import org.bukkit.OfflinePlayer;

public class  MigrationThread extends Thread
{
	public static ComeNGo plugin;
	public File[] fileList;
	public int offset;
	public int limit;
	
	public MigrationThread(ComeNGo instance, File[] fileList,int offset,int limit)
	{
		plugin = instance;
		this.fileList = fileList;
		this.offset = offset;
		this.limit = limit;
	}
	
    public void run()
    {
    	long threadId = Thread.currentThread().getId();
    	
    	plugin.log.info("[" + threadId + "] Startet Thread with offset: " + Integer.toString(offset) + " and limit " + Integer.toString(limit));
    	
    	String playerName ="";
		String firstSeen = "";
		String lastSeen = "";
		
		String uuid =""; 
		
		// Each thread takes the limit files from its offset on; the bound check on offset+i keeps
		// the last slice inside the array.
		for(int i=0;i < this.limit;++i)
		{
			try
			{
				//nur, wenn der offset+i kleiner als die Filelist ist
				if(this.offset+i < this.fileList.length
					&& this.fileList[this.offset+i] != null //und es das objekt noch gibt
					&& this.fileList[this.offset+i].exists() //und es das objekt noch existiert
					&& this.fileList[this.offset+i].isFile()) //und es eine Datei ist
					{ 
					// Old data files are named after the player. The lookup removes the match from
					// the shared list so it is not migrated again.
					playerName = this.fileList[this.offset+i].getName(); //playername holen
							plugin.log.info("[ComeNGo] [" + threadId + "] search for player " + playerName);
									
									OfflinePlayer player = plugin.getOfflinePlayerByName(playerName,true);


									if(player == null)
									{
										plugin.log.info("[ComeNGo] [" + threadId + "] player not found: " + playerName);
									}
									else
									{
										uuid = player.getUniqueId().toString();
										plugin.log.info("[ComeNGo] [" + threadId + "] UUID to migrate: " + uuid + " for player " + playerName);
									
										// Converts the old epoch-millisecond values into text.
										firstSeen = plugin.getOldFirstSeen(this.fileList[this.offset+i].getName());
										lastSeen = plugin.getOldLastSeen(this.fileList[this.offset+i].getName());

										// Each call rereads the file and carries the other two
										// keys forward, so the three writes add up instead of
										// overwriting each other.
										plugin.writeOnlineTime(uuid, "FirstSeen",firstSeen);
										plugin.writeOnlineTime(uuid, "LastSeen",lastSeen);
										plugin.writeOnlineTime(uuid, "PlayerName",player.getName());
								
										plugin.log.info("[" + threadId + "] file for: " + playerName +" with id " + uuid + " is ready");
									}
								}
		
			}
			catch(Exception e)
			{
				// Errors are caught per file, so one bad file does not stop the rest of the slice.
				e.printStackTrace();
			}				
		}
		plugin.log.info("[ComeNGo] [" + threadId + "] ready with migration");
		this.interrupt();
    }
}
