// Stand-in for the Bukkit API, written for this project: only what the ComeNGo parts call. No part of the plug-in.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends OfflinePlayer, CommandSender {
}
