/*
 * Runs the client mod end to end. launch() starts a loopback tier API that serves a copy of
 * players.json and writes a config pointing at it. It then drives one client run through Launcher,
 * keeping the System.err log and the drawn lines for the first four tests. The other tests restart
 * the mod in place through start and serve, which rewrite the config or the served file and block
 * in awaitFetch until the fetch has logged an outcome. Because serve rewrites players, anything
 * about the first load must come from launchLog and drawn.
 */
package gg.garnolio.client;

import static gg.garnolio.client.GarnoLioClient.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static net.minecraft.class_2561.method_43470;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Stream;

import net.fabricmc.loader.Launcher;
import net.minecraft.class_2561;
import net.minecraft.class_310;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import tierapi.TierApiServer;

class GarnoLioClientTest {
	/**
	 * Gets everything written to System.err once launch() redirects it; start clears it, so
	 * awaitFetch and each returned log see one run only.
	 */
	static final ByteArrayOutputStream LOG = new ByteArrayOutputStream();
	@TempDir static Path dir;
	/**
	 * The file the API serves; it is reread on every request, so serve changes the answer without
	 * restarting the server.
	 */
	static Path players;
	static String api, launchLog, drawn;

	// One launch through the stand-in loader, as a user runs it, against the stand-in API.
	@BeforeAll
	static void launch() throws Exception {
		System.setErr(new PrintStream(LOG, true, UTF_8));
		players = Files.copy(Path.of("stubs/players.json"), dir.resolve("players.json"));
		// Port 0 takes any free port; api holds no path, and the mod's log is expected to add
		// /api/players.
		api = "http://127.0.0.1:" + TierApiServer.start(players, 0).getAddress().getPort();
		// Kept apart from start's run/config, so later restarts leave this config alone.
		Path run = Files.createDirectories(dir.resolve("launched/config"));
		Files.writeString(run.resolve("garnolio.json"), "{\"apiBaseUrl\":\"" + api + "\"}");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Launcher.launch(run.getParent().toFile(), new ByteArrayInputStream("player alice\nplayer Dave\ntext GG to bob: well played\n".getBytes(UTF_8)) {
			// Typed once the first fetch is over.
			@Override public synchronized int read(byte[] bytes, int offset, int length) { awaitFetch(); return super.read(bytes, offset, length); }
		}, new PrintStream(out, true, UTF_8));
		// launch returns only after the client has read every line, so both captures are complete.
		launchLog = LOG.toString(UTF_8);
		drawn = out.toString(UTF_8);
	}

	static void awaitFetch() {
		// Polls every 20 ms for at most 500 tries, about 10 s; on timeout it returns anyway, and
		// the caller's assertion then fails on the log.
		for (int i = 0; i < 500 && !LOG.toString(UTF_8).matches("(?s).*(Loaded|API returned|Could not fetch).*"); i++) LockSupport.parkNanos(20_000_000);
	}

	// Starts this copy of the mod with the config given, none if null, and waits for its fetch.
	static String start(String config) throws Exception {
		Path file = Files.createDirectories(dir.resolve("run/config")).resolve("garnolio.json");
		if (config == null) Files.deleteIfExists(file); else Files.writeString(file, config);
		// The new client becomes the instance method_1551 returns, carrying this run directory.
		new class_310(file.getParent().getParent().toFile());
		LOG.reset();
		new GarnoLioClient().onInitializeClient();
		awaitFetch();
		return LOG.toString(UTF_8);
	}

	static String serve(String json) throws Exception {
		// A missing file makes the server answer 404.
		if (json == null) Files.delete(players); else Files.writeString(players, json);
		return start("{\"apiBaseUrl\":\"" + api + "\"}");
	}

	@Test
	void startsInTheClient() { assertTrue(launchLog.contains("Initialized; API: " + api + "/api/players"), launchLog); }

	@Test
	void loadsTheTierList() { assertTrue(launchLog.contains("Loaded 3 player tiers. alice=HT1, Bob=LT3"), launchLog); }

	@Test
	void tagsPlayerNames() { assertTrue(drawn.startsWith("#ffffff\ue001 #ffc66cHT1 | alice\nDave\n"), drawn); }

	@Test
	void tagsTextDisplays() { assertTrue(drawn.endsWith("\n#ffffff\ue001 #a7643aLT3 | GG to bob: well played\n"), drawn); }

	@Test
	void readsTheConfig() throws Exception {
		String byDefault = "Initialized; API: https://api.example/api/players";
		assertTrue(start(null).contains(byDefault));
		assertTrue(Files.readString(dir.resolve("run/config/garnolio.json")).contains("https://api.example"));
		assertTrue(start("{\"apiBaseUrl\":\" \"}").contains(byDefault));
		assertTrue(start("{broken").matches("(?s).*Config problem; using default API.*" + byDefault + ".*"));
		// Extra trailing slashes on the base URL are expected to collapse: the line must end right
		// after /api/players.
		assertTrue(start("{\"apiBaseUrl\":\"" + api + "//\"}").contains("API: " + api + "/api/players\n"));
	}

	@Test
	void acceptsKnownShapesAndTiersOnly() throws Exception {
		// Covers each accepted wrapper (data, nested results arrays, entries map, top-level name
		// keys), each name key and each tier key; Eve's HT6 and Jo's RLT3 must be dropped, and
		// padding and case are normalised, as in Dan's " lt2 ".
		serve("""
			{"data": [{"name": " Dan ", "exact_tier": " lt2 "}, {"playerName": "Eve", "tier": "HT6"}],
			"results": [[{"minecraft_username": "Finn", "rank": "RLT1"}, {"ign": "Gus", "exactTier": "rht1"}]],
			"entries": {"Hal": {"tier": "HT5"}}, "Ivy": {"rank": "LT4"}, "Jo": {"rank": "RLT3"}}""");
		assertEquals("\ue001 LT2 | dan", formatName("dan", method_43470("dan")).getString());
		assertTrue(hasRankedPlayer("finn") && hasRankedPlayer("GUS") && hasRankedPlayer("hal") && hasRankedPlayer("Ivy"));
		assertFalse(hasRankedPlayer("eve") || hasRankedPlayer("jo"));
	}

	@Test
	void keepsThePreviousListOnABadAnswer() throws Exception {
		serve("[{\"username\":\"Kim\",\"tier\":\"HT2\"}]");
		// A list with no valid tier and a 404 must both leave Kim's earlier list in place.
		assertTrue(serve("[{\"username\":\"Lee\",\"tier\":\"XX\"}]").contains("no recognizable player tiers"));
		assertTrue(serve(null).contains("API returned HTTP 404"));
		assertTrue(hasRankedPlayer("kim"));
	}

	@Test
	void tagsOnlyShortOneLineTextNamingAPlayer() throws Exception {
		serve("{\"Bob\":{\"tier\":\"LT3\"}}");
		assertEquals("\ue001 LT3 | GG BOB!", formatServerTextDisplay(method_43470("GG BOB!")).getString());
		// Each must come back as the same object: a name inside a longer word or before _2, text
		// already tagged, blank or multi-line text, and 101 characters.
		for (String text : new String[]{"xbob wins", "bob_2 wins", "HT3 | bob", " ", "bob\nwins", "bob " + "x".repeat(97)}) {
			class_2561 original = method_43470(text);
			assertSame(original, formatServerTextDisplay(original), text);
		}
	}

	@Test
	void colorsTiersAndSpotsTags() {
		assertArrayEquals(new int[]{0xffc66c, 0xb8822d, 0x7ec8ff, 0xffffff}, Stream.of("HT1", "LT1", "RLT2", "HT9").mapToInt(tier -> tierTextColor(tier).rgb).toArray());
		assertTrue(hasTierTag(method_43470("\ue001 RHT1 | bob")));
		assertFalse(hasTierTag(method_43470("RHT1 | bob")) || hasTierTag(method_43470("\ue001 bob")));
	}
}
