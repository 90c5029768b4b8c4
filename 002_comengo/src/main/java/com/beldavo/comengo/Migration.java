/*
 * Splits the old data files into slices of up to 1000 and starts one MigrationThread per slice,
 * without waiting for any to finish.
 */
package com.beldavo.comengo;

import java.io.File;

public class Migration
{
	public static ComeNGo plugin;
	
	public	Migration(ComeNGo instance)
	{
		plugin = instance;
	}
	
	public void migrate(File[] fileList)
	{
		int fileCount = fileList.length;
		
		plugin.log.info("[ComeNGo] There are " + Integer.toString(fileCount) + " files to migrate");
	
		int limit = 1000;
		
		// For example, 2500 files give ceil(2.5) = 3 threads at offsets 0, 1000 and 2000.
		int threadCount = (int) Math.ceil((double)fileCount/limit);
		
		plugin.log.info("[ComeNGo] " +Integer.toString(threadCount) + " Threads are possible");
		
		int offset = 0;
		
		for(int i=0;i < threadCount;++i)
		{
			MigrationThread migrationThread = new MigrationThread(plugin, fileList, offset, limit);
			
			migrationThread.start();
				
			offset = limit+offset;
		}
		
	}
	


}
