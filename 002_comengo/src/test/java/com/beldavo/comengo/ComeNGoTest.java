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

/**
 * Each test types console lines into the stand-in server that runs this part, in target/server.
 */
class ComeNGoTest
{
	/**
	 * Matches a stored date whole: two digits, dot, two digits, dot, four-digit year, space, then
	 * a time with seconds.
	 */
	private static final String DATE = "\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d";
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private Server server;

	@BeforeEach
	void startInAnEmptyServerFolder() throws Exception
	{
		// With no players file the Server starts knowing nobody.
		Files.deleteIfExists(Path.of("players.properties"));
		if(Files.exists(Path.of("plugins/ComeNGo")))
		{
			try(Stream<Path> paths = Files.walk(Path.of("plugins/ComeNGo")))
			{
				// Children sort after their parents in reverse order, so files are deleted before
				// the folders that hold them.
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
		Files.createDirectories(Path.of("plugins"));
		start();
	}

	/**
	 * Builds a new Server that reads players.properties and has nobody online, then loads the
	 * plug-in found through plugin.yml on the test class path.
	 */
	private String start() throws Exception
	{
		out.reset();
		server = new Server(out);
		server.load(getClass().getClassLoader());
		return out.toString(UTF_8);
	}

	private String run(String... lines) throws Exception
	{
		out.reset();
		for(String line : lines)
		{
			server.console(line);
		}
		return out.toString(UTF_8);
	}

	private int count(String text)
	{
		// Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the number
		// of matches: "x a x" split on "x" gives "", " a ", "" and so 2. The text is used as a
		// regular expression.
		return out.toString(UTF_8).split(text, -1).length - 1;
	}

	private static Path newData(String name)
	{
		UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(UTF_8));
		return Path.of("plugins/ComeNGo/newData", uuid.toString());
	}

	private static Properties playerFile(String name) throws Exception
	{
		Properties file = new Properties();
		try(InputStream in = Files.newInputStream(newData(name)))
		{
			file.load(in);
		}
		return file;
	}

	@Test
	void startMakesTheFoldersAndCountsThePlayersWhoJoinedBefore() throws Exception
	{
		assertTrue(Files.isDirectory(Path.of("plugins/ComeNGo/data")));
		assertTrue(Files.isDirectory(Path.of("plugins/ComeNGo/newData")));
		// Starting must not create a config folder.
		assertFalse(Files.exists(Path.of("plugins/ComeNGo/config")));
		run("join Alice");
		assertTrue(run("stop").contains("[ComeNGo] version 1.0.0 unloaded."));
		String started = start();
		assertTrue(started.contains("[ComeNGo] version 1.0.0 loaded."));
		// The fresh Server has nobody online, so the 1 can only come from players known through
		// players.properties.
		assertTrue(started.contains("[ComeNGo] Players that are connected on this server: 1"));
	}

	@Test
	void firstJoinWritesThePlayerFileAndWelcomes() throws Exception
	{
		String output = run("join Alice");
		Properties file = playerFile("Alice");
		assertTrue(file.getProperty("FirstSeen").matches(DATE));
		assertTrue(file.getProperty("LastSeen").matches(DATE));
		assertEquals("Alice", file.getProperty("PlayerName"));
		assertTrue(output.contains("[CONSOLE] §eWelcome §aAlice§e on this server!\n"));
	}

	@Test
	void joinAgainRefreshesLastSeenAndKeepsFirstSeen() throws Exception
	{
		run("join Alice", "quit Alice");
		// Marker values without PlayerName show that FirstSeen is kept and LastSeen rewritten;
		// this join must not welcome.
		Files.writeString(newData("Alice"), "FirstSeen=old\nLastSeen=old\n");
		String output = run("join Alice");
		assertEquals("old", playerFile("Alice").getProperty("FirstSeen"));
		assertTrue(playerFile("Alice").getProperty("LastSeen").matches(DATE));
		assertFalse(output.contains("Welcome"));
	}

	@Test
	void quitAndKickRefreshLastSeenOfPlayersWithAFileOnly() throws Exception
	{
		run("join Alice", "join Bob", "join Carol", "join Dave");
		Files.writeString(newData("Alice"), "LastSeen=old\n");
		Files.writeString(newData("Bob"), "LastSeen=old\n");
		Files.delete(newData("Carol"));
		Files.delete(newData("Dave"));
		// Missing files for Carol and Dave must stay missing after they leave.
		run("quit Alice", "kick Bob", "quit Carol", "kick Dave");
		assertTrue(playerFile("Alice").getProperty("LastSeen").matches(DATE));
		assertTrue(playerFile("Bob").getProperty("LastSeen").matches(DATE));
		assertFalse(Files.exists(newData("Carol")) || Files.exists(newData("Dave")));
	}

	@Test
	void firstseenLastseenAndSeenAnswerFromThePlayerFile() throws Exception
	{
		run("join Alice");
		// Expected lines are built from what the file holds, so the check does not depend on the
		// time written.
		String first = "[CONSOLE] §7The first time joined §a" + playerFile("Alice").getProperty("FirstSeen") + "\n";
		String last = "[CONSOLE] §7Last online §a" + playerFile("Alice").getProperty("LastSeen") + "\n";
		assertEquals("[CONSOLE] §eAlice\n" + first, run("firstseen Alice"));
		// Lower-case alice needs a lookup that ignores case; the header keeps the stored spelling.
		assertEquals("[CONSOLE] §eAlice\n" + last, run("lastseen alice"));
		assertEquals("[CONSOLE] §eAlice\n" + first + last, run("seen Alice"));
	}

	@Test
	void commandsRefuseWrongArgumentsUnknownPlayersAndPlayersWithoutPermission() throws Exception
	{
		run("join Alice");
		assertEquals("[CONSOLE] /seen <player>\n", run("seen"));
		assertEquals("[CONSOLE] /seen <player>\n", run("seen Alice Bob"));
		assertEquals("[CONSOLE] Sorry! Can't find a player with this name!\n", run("seen Nobody"));
		assertEquals("[Alice] Sorry! You don't have the permission to do that!\n", run("Alice: /seen Alice"));
		assertEquals("[Alice] Sorry! You don't have the permission to do that!\n", run("Alice: /migrate"));
	}

	@Test
	void offlinePlayerIsFoundByExactNameBeforeAndAfterARestart() throws Exception
	{
		// Alice is online and matches the prefix Al, so the answer must come from an exact-name
		// lookup, both now and after the restart when nobody is online.
		run("join Al", "join Alice", "quit Al");
		assertTrue(run("seen Al").startsWith("[CONSOLE] §eAl\n"));
		run("stop");
		start();
		assertTrue(run("seen Al").startsWith("[CONSOLE] §eAl\n"));
	}

	@Test
	void migrateRewritesEachOldFileOnceInThreadsOfAThousand() throws Exception
	{
		String old = "FirstSeen=1000000000000\nLastSeen=1100000000000\n";
		// Every P player joins and quits, so all are stored in players.properties, and then gets
		// an old-format file of millisecond counts; Nobody gets a file without ever joining.
		for(int i = 0; i < 1000; i++)
		{
			run("join P" + i, "quit P" + i);
			Files.writeString(Path.of("plugins/ComeNGo/data/P" + i), old);
		}
		Files.writeString(Path.of("plugins/ComeNGo/data/Nobody"), old);
		run("stop");
		start();
		run("migrate");
		// Waits up to 300 sleeps of 100 ms, about thirty seconds, for two "ready with migration"
		// reports, the number expected for 1001 files.
		for(int i = 0; i < 300 && count("ready with migration") < 2; i++)
		{
			Thread.sleep(100);
		}
		// 1001 search lines mean each file, Nobody's included, is handled exactly once, and only
		// Nobody stays unfound.
		assertEquals(1001, count("search for player "));
		assertEquals(1, count("player not found: "));
		assertTrue(out.toString(UTF_8).contains("player not found: Nobody\n"));
		// The expected strings are DateFormat.getDateTimeInstance output for the old counts in the
		// default locale.
		Properties file = playerFile("P999");
		assertEquals(DateFormat.getDateTimeInstance().format(new Date(1000000000000L)), file.getProperty("FirstSeen"));
		assertEquals(DateFormat.getDateTimeInstance().format(new Date(1100000000000L)), file.getProperty("LastSeen"));
		assertEquals("P999", file.getProperty("PlayerName"));
	}
}
