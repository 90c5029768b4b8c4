// Stand-in for Bukkit's Server and for the server program that loads plug-ins, written for this
// project: only what the ComeNGo parts call, and a console that takes one line at a time. No part of
// the plug-in.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerKickEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    /** Every player who ever joined, name to UUID, kept in the server folder. */
    private final File playersFile = new File("players.properties");
    private final Properties known = new Properties();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final PluginManager pluginManager = new PluginManager();
    private final PrintStream out;
    private final CommandSender console = new CommandSender() {
        public void sendMessage(String message) {
            out.println("[CONSOLE] " + message);
        }

        public String getName() {
            return "CONSOLE";
        }

        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** A player of this server; stand-in players are not operators and hold no permission. */
    private class StandInPlayer implements Player {
        private final String name;
        private final UUID uuid;

        StandInPlayer(String name, UUID uuid) {
            this.name = name;
            this.uuid = uuid;
        }

        public String getName() {
            return name;
        }

        public UUID getUniqueId() {
            return uuid;
        }

        public void sendMessage(String message) {
            out.println("[" + name + "] " + message);
        }

        /**
         * Always false here; in Bukkit a player also holds each permission whose default grants it
         * to all players, or to operators when the player is one.
         */
        public boolean hasPermission(String permission) {
            return false;
        }
    }

    /** Prints messages and the log on out; the players file is read from the working directory. */
    public Server(OutputStream out) throws IOException {
        this.out = new PrintStream(out, true, StandardCharsets.UTF_8);
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new Handler() {
            public void publish(LogRecord record) {
                Server.this.out.println(record.getLevel() + ": " + record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        });
        if (playersFile.exists()) {
            try (InputStream in = new FileInputStream(playersFile)) {
                known.load(in);
            }
        }
    }

    /** Loads the plug-in whose plugin.yml and classes the loader holds, and enables it. */
    public void load(ClassLoader loader) throws IOException, ReflectiveOperationException {
        PluginDescriptionFile description;
        try (InputStream in = loader.getResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description);
        plugins.add(plugin);
        plugin.onEnable();
    }

    /** Runs one console line; false once the server has stopped. */
    public boolean console(String line) throws IOException, ReflectiveOperationException {
        String[] words = line.trim().split("\\s+");
        Player player = words.length == 2 ? getPlayerExact(words[1]) : null;
        if (words[0].equals("stop")) {
            stop();
            return false;
        } else if (words[0].equals("join") && words.length == 2) {
            player = (Player) getOfflinePlayer(words[1]);
            if (known.putIfAbsent(player.getName(), player.getUniqueId().toString()) == null) {
                try (OutputStream file = new FileOutputStream(playersFile)) {
                    known.store(file, null);
                }
            }
            online.put(player.getName().toLowerCase(), player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
        } else if ((words[0].equals("quit") || words[0].equals("kick")) && player != null) {
            pluginManager.callEvent(words[0].equals("quit") ? new PlayerQuitEvent(player) : new PlayerKickEvent(player));
            online.remove(player.getName().toLowerCase());
        } else if (words[0].endsWith(":") && words.length > 1 && words[1].startsWith("/")) {
            String name = words[0].substring(0, words[0].length() - 1);
            CommandSender sender = getPlayerExact(name);
            if (sender == null) {
                console.sendMessage(name + " is not online");
            } else {
                dispatch(sender, words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
            }
        } else {
            dispatch(console, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
        return true;
    }

    private void dispatch(CommandSender sender, String label, String[] args) {
        for (JavaPlugin plugin : plugins) {
            Map<String, Object> declared = plugin.getDescription().getCommands().get(label.toLowerCase());
            if (declared != null) {
                Command command = new Command(label.toLowerCase(), (String) declared.get("usage"));
                if (!plugin.onCommand(sender, command, label, args) && command.getUsage() != null) {
                    sender.sendMessage(command.getUsage().replace("<command>", label));
                }
                return;
            }
        }
        sender.sendMessage("Unknown command");
    }

    /**
     * Only disables and drops the plug-ins; players stay in the online list and later lines are
     * still run, whereas Bukkit's shutdown also disconnects players and ends the server.
     */
    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
        plugins.clear();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public OfflinePlayer[] getOfflinePlayers() {
        return known.stringPropertyNames().stream()
                .map(name -> new StandInPlayer(name, UUID.fromString(known.getProperty(name))))
                .toArray(OfflinePlayer[]::new);
    }

    public Collection<Player> getOnlinePlayers() {
        return online.values();
    }

    /** The online player whose name starts with the given one, ignoring case, the shortest first; null when none. */
    public Player getPlayer(String name) {
        return online.values().stream().filter(player -> player.getName().toLowerCase().startsWith(name.toLowerCase()))
                .min(Comparator.comparing(player -> player.getName().length())).orElse(null);
    }

    /** An online player by name, ignoring case; null when none is online. */
    public Player getPlayerExact(String name) {
        return online.get(name.toLowerCase());
    }

    /**
     * Sends to every online player and the console with no check, while Bukkit sends only to those
     * holding bukkit.broadcast.user, which players have by default.
     */
    public void broadcastMessage(String message) {
        for (Player player : online.values()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
    }

    /** A known player, else a new one with the offline-mode UUID of the name. */
    public OfflinePlayer getOfflinePlayer(String name) {
        // Never looks a name up remotely: an unknown name gets the offline-mode UUID, whereas
        // Bukkit on an online-mode server may ask the profile service.
        for (String knownName : known.stringPropertyNames()) {
            if (knownName.equalsIgnoreCase(name)) {
                return new StandInPlayer(knownName, UUID.fromString(known.getProperty(knownName)));
            }
        }
        return new StandInPlayer(name, UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    /** Loads every plugins/*.jar of the working directory, then runs console lines from standard input. */
    public static void main(String[] args) throws Exception {
        Server server = new Server(System.out);
        File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!server.console(line)) {
                return;
            }
        }
        server.stop();
    }
}
