// Stand-in for the Bukkit API, written for this project: only what the ComeNGo parts call. No part of the plug-in.
package org.bukkit.command;

public interface CommandSender {
    void sendMessage(String message);

    String getName();

    boolean hasPermission(String permission);
}
