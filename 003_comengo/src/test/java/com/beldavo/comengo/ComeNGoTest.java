package com.beldavo.comengo;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Properties;
import java.util.UUID;
import java.util.stream.Stream;

import org.bukkit.Server;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Each test types console lines into the stand-in server that runs this part, in target/server. */
class ComeNGoTest {
    private static final String DATE = "\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d";
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private Server server;
    /**
     * Load output from setup, kept because run resets the buffer.
     */
    private String started;

    @BeforeEach
    void startInAnEmptyServerFolder() throws Exception {
        // A missing players file leaves the Server knowing no players from earlier tests.
        Files.deleteIfExists(Path.of("players.properties"));
        if (Files.exists(Path.of("plugins/ComeNGo"))) {
            try (Stream<Path> paths = Files.walk(Path.of("plugins/ComeNGo"))) {
                // Reverse order deletes children before the folders that hold them.
                paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
            }
        }
        Files.createDirectories(Path.of("plugins"));
        server = new Server(out);
        server.load(getClass().getClassLoader());
        started = out.toString(UTF_8);
    }

    private String run(String... lines) throws Exception {
        out.reset();
        for (String line : lines) {
            server.console(line);
        }
        return out.toString(UTF_8);
    }

    private static Path newData(String name) {
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
        return Path.of("plugins/ComeNGo/newData", uuid.toString());
    }

    private static Properties playerFile(String name) throws Exception {
        Properties file = new Properties();
        try (InputStream in = Files.newInputStream(newData(name))) {
            file.load(in);
        }
        return file;
    }

    @Test
    void startMakesTheFoldersAndStopUnloads() throws Exception {
        assertTrue(Files.isDirectory(Path.of("plugins/ComeNGo/data")));
        assertTrue(Files.isDirectory(Path.of("plugins/ComeNGo/newData")));
        assertTrue(started.contains("[ComeNGo] version 1.0.0 loaded."));
        assertTrue(run("stop").contains("[ComeNGo] version 1.0.0 unloaded."));
    }

    @Test
    void firstJoinWritesThePlayerFileWithoutWelcome() throws Exception {
        // Nothing may be printed at all, neither to the console nor to Alice.
        assertEquals("", run("join Alice"));
        Properties file = playerFile("Alice");
        assertTrue(file.getProperty("FirstSeen").matches(DATE));
        assertTrue(file.getProperty("LastSeen").matches(DATE));
        // The name key here is Playername with a lower-case n.
        assertEquals("Alice", file.getProperty("Playername"));
    }

    @Test
    void joinAgainRefreshesLastSeenAndKeepsFirstSeen() throws Exception {
        run("join Alice", "quit Alice");
        Files.writeString(newData("Alice"), "FirstSeen=old\nLastSeen=old\n");
        run("join Alice");
        // Marker values written after the first visit must keep FirstSeen and have LastSeen
        // rewritten on the next join.
        assertEquals("old", playerFile("Alice").getProperty("FirstSeen"));
        assertTrue(playerFile("Alice").getProperty("LastSeen").matches(DATE));
    }

    @Test
    void quitAndKickRefreshLastSeenOfPlayersWithAFileOnly() throws Exception {
        run("join Alice", "join Bob", "join Carol", "join Dave");
        Files.writeString(newData("Alice"), "LastSeen=old\n");
        Files.writeString(newData("Bob"), "LastSeen=old\n");
        Files.delete(newData("Carol"));
        Files.delete(newData("Dave"));
        // Quit and kick must refresh the files of Alice and Bob but must not recreate the deleted
        // ones of Carol and Dave.
        run("quit Alice", "kick Bob", "quit Carol", "kick Dave");
        assertTrue(playerFile("Alice").getProperty("LastSeen").matches(DATE));
        assertTrue(playerFile("Bob").getProperty("LastSeen").matches(DATE));
        assertFalse(Files.exists(newData("Carol")) || Files.exists(newData("Dave")));
    }

    @Test
    void firstseenLastseenAndSeenAnswerTheDatesOfAPlayerOnlineOrNot() throws Exception {
        run("join Alice");
        // Each answer is the stored value alone, with no header line.
        String first = "[CONSOLE] " + playerFile("Alice").getProperty("FirstSeen") + "\n";
        String last = "[CONSOLE] " + playerFile("Alice").getProperty("LastSeen") + "\n";
        assertEquals(first, run("firstseen Alice"));
        assertEquals(last, run("lastseen alice"));
        assertEquals(first + last, run("seen Alice"));
        // Al leaves while Alice stays online, and getPlayer("al") would give Alice by prefix, so
        // the answers show an exact-name lookup that ignores case and passes the stored text
        // through unchanged.
        run("join Al", "quit Al");
        Files.writeString(newData("Al"), "FirstSeen=first\nLastSeen=last\n");
        assertEquals("[CONSOLE] first\n", run("firstseen Al"));
        assertEquals("[CONSOLE] last\n", run("lastseen al"));
        assertEquals("[CONSOLE] first\n[CONSOLE] last\n", run("seen Al"));
    }

    @Test
    void commandsGiveTheUsageForWrongArgumentsAndNothingForAnUnknownPlayer() throws Exception {
        run("join Alice");
        assertEquals("[CONSOLE] /seen <player>\n", run("seen"));
        assertEquals("[CONSOLE] /seen <player>\n", run("seen Alice Bob"));
        // An unknown player gets no reply at all.
        assertEquals("", run("seen Nobody"));
    }

    @Test
    void migrateWritesEveryOldFileUnderTheUuidOfItsName() throws Exception {
        // Zed never joined, so no known player has this name, yet the file must appear under the
        // offline-mode UUID of the name. It is read right after run returns, so migration must be
        // finished by then.
        Files.writeString(Path.of("plugins/ComeNGo/data/Zed"), "FirstSeen=1000000000000\nLastSeen=1100000000000\n");
        run("migrate");
        Properties file = playerFile("Zed");
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(1000000000000L)), file.getProperty("FirstSeen"));
        assertEquals(DateFormat.getDateTimeInstance().format(new Date(1100000000000L)), file.getProperty("LastSeen"));
        assertEquals("Zed", file.getProperty("Playername"));
    }
}
