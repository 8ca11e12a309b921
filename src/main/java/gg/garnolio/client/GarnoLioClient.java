/*
 * Keeps a map from lowercased player name to tier code, fetched as JSON from a configurable HTTP
 * endpoint and refreshed periodically, and uses it to put a marker character, the colored tier and
 * a separator before labels. Initialization reads the config and starts one fetch, then a tick
 * hook retries every 30 seconds. Fetches run off-thread and publish an immutable snapshot through
 * the volatile tiers field, which the static formatting methods read. The mixins call formatName
 * and formatServerTextDisplay, and hasTierTag keeps a label from being prefixed twice.
 */
package gg.garnolio.client;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GarnoLioClient implements ClientModInitializer {
	public static final Logger LOG = LoggerFactory.getLogger("GarnoLio");
	private static final Gson GSON = new Gson();
	private static final HttpClient HTTP = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();
	/**
	 * Replaced whole and never mutated, so readers always see a complete snapshot; it stays empty
	 * until the first successful fetch.
	 */
	private static volatile Map<String, String> tiers = Map.of();
	private static volatile String apiBaseUrl = "https://api.example";
	/**
	 * Set while a request is in flight, so tick-driven calls cannot start overlapping fetches.
	 */
	private static final AtomicBoolean fetching = new AtomicBoolean(false);
	private static long lastFetch;
	/**
	 * Lowercased names already logged since the last successful load, so each match is logged once
	 * rather than on every call.
	 */
	private static final Set<String> loggedMatches = ConcurrentHashMap.newKeySet();

	@Override
	public void onInitializeClient() {
		loadConfig();
		LOG.info("Initialized; API: {}/api/players", apiBaseUrl);
		fetchTiers();
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// lastFetch is stamped when a fetch starts, so a slow or failing request is retried 30
			// seconds after it began, not on every tick.
			if (System.currentTimeMillis() - lastFetch >= 30_000) fetchTiers();
		});
	}

	private static void loadConfig() {
		try {
			Path file = class_310.method_1551().field_1697.toPath().resolve("config/garnolio.json");
			Files.createDirectories(file.getParent());
			// A missing file is first written from the defaults and then read back like any other.
			if (!Files.exists(file)) Files.writeString(file, GSON.toJson(new Config()));
			Config c = GSON.fromJson(Files.readString(file), Config.class);
			// Trailing slashes are stripped so that appending /api/players gives exactly one
			// slash; a value ending in two slashes loses both. A null, blank or unreadable value
			// leaves the default in place.
			if (c != null && c.apiBaseUrl != null && !c.apiBaseUrl.isBlank()) apiBaseUrl = c.apiBaseUrl.replaceAll("/+$", "");
		} catch (Exception e) { LOG.warn("Config problem; using default API", e); }
	}

	private static void fetchTiers() {
		// Returns at once if another fetch holds the flag; the finally block below releases it on
		// every outcome.
		if (!fetching.compareAndSet(false, true)) return;
		lastFetch = System.currentTimeMillis();
		CompletableFuture.runAsync(() -> {
			try {
				HttpRequest request = HttpRequest.newBuilder(URI.create(apiBaseUrl + "/api/players"))
					.timeout(Duration.ofSeconds(10)).header("Accept", "application/json").GET().build();
				HttpResponse<String> response = HTTP.send(request, HttpResponse.BodyHandlers.ofString());
				if (response.statusCode() != 200) { LOG.warn("API returned HTTP {}. Body starts: {}", response.statusCode(), abbreviate(response.body())); return; }
				JsonElement root = JsonParser.parseString(response.body());
				Map<String, String> next = new HashMap<>();
				parseResponse(root, next);
				// A non-200 status, an exception or an empty parse all keep the previous tiers
				// rather than clearing them.
				if (next.isEmpty()) { LOG.warn("API returned no recognizable player tiers. Response starts: {}", abbreviate(response.body())); return; }
				tiers = Map.copyOf(next);
				// Cleared after the swap so each name is logged again against the new data.
				loggedMatches.clear();
				LOG.info("Loaded {} player tiers. alice={}, Bob={}", next.size(), next.get("alice"), next.get("bob"));
			} catch (Exception e) { LOG.warn("Could not fetch tiers from {}/api/players", apiBaseUrl, e); }
			finally { fetching.set(false); }
		});
	}

	private static String abbreviate(String value) { return value == null ? "null" : value.substring(0, Math.min(value.length(), 350)); }

	// Accepts arrays, player objects, wrapper objects and objects keyed by username.
	private static void parseResponse(JsonElement root, Map<String, String> output) {
		if (root == null || root.isJsonNull()) return;
		if (root.isJsonArray()) { for (JsonElement e : root.getAsJsonArray()) parseResponse(e, output); return; }
		if (!root.isJsonObject()) return;
		JsonObject object = root.getAsJsonObject();
		// An object carrying both a name field and a tier field is one entry; e.g. {"ign":" Foo_1
		// ","rank":"ht3"} stores foo_1 → HT3, while an invalid tier such as HT9 is dropped.
		String username = firstString(object, "username", "ign", "name", "playerName", "minecraft_username");
		String tier = firstString(object, "exactTier", "exact_tier", "tier", "rank");
		if (username != null && tier != null) { tier = tier.trim().toUpperCase(Locale.ROOT); if (validTier(tier)) output.put(username.trim().toLowerCase(Locale.ROOT), tier); }
		// Wrapper keys are searched recursively whatever they hold, so arrays or objects nested
		// under them are parsed the same way.
		for (String wrapperKey : new String[]{"players", "data", "results", "entries"}) if (object.has(wrapperKey)) parseResponse(object.get(wrapperKey), output);
		// Every object-valued member is also tried as a name-keyed entry; putIfAbsent keeps any
		// tier already found for that name by the forms above.
		for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
			if (!entry.getValue().isJsonObject()) continue;
			JsonObject value = entry.getValue().getAsJsonObject();
			String mappedTier = firstString(value, "exactTier", "exact_tier", "tier", "rank");
			if (mappedTier != null && validTier(mappedTier.trim().toUpperCase(Locale.ROOT))) output.putIfAbsent(entry.getKey().toLowerCase(Locale.ROOT), mappedTier.trim().toUpperCase(Locale.ROOT));
		}
	}

	/**
	 * Returns the value of the first listed key that holds a JSON primitive, so numbers and
	 * booleans come back as text and nested objects or arrays are skipped.
	 */
	private static String firstString(JsonObject object, String... keys) { for (String key : keys) if (object.has(key) && object.get(key).isJsonPrimitive()) return object.get(key).getAsString(); return null; }

	public static class_2561 formatName(String username, class_2561 original) {
		if (username == null) return original;
		// The lookup ignores case because every stored key was lowercased during parsing.
		String tier = tiers.get(username.toLowerCase(Locale.ROOT));
		if (tier == null) return original;
		if (loggedMatches.add(username.toLowerCase(Locale.ROOT))) LOG.info("Rendering {} for {}", tier, username);
		class_5250 result = class_2561.method_43473();
		result.method_10852(class_2561.method_43470("\ue001 ").method_27694(style -> style.method_36139(0xffffff)));
		result.method_10852(class_2561.method_43470(tier).method_27694(style -> style.method_27703(tierTextColor(tier))));
		result.method_10852(class_2561.method_43470(" | "));
		result.method_10852(original.method_27661());
		return result;
	}

	public static class_2561 formatServerTextDisplay(class_2561 original) {
		if (original == null || hasTierTag(original)) return original;
		String plain = original.getString();
		// Blank, multi-line or over-100-character labels are left alone, which also bounds the
		// per-name regex scan below.
		if (plain.isBlank() || plain.length() > 100 || plain.contains("\n")) return original;

		for (Map.Entry<String, String> entry : tiers.entrySet()) {
			String username = entry.getKey();
			// The lookarounds reject matches inside longer names while case is ignored; e.g. foo
			// does not match foo_bar or xfoo.
			Matcher usernameMatch = Pattern.compile("(?i)(?<![a-z0-9_])" + Pattern.quote(username) + "(?![a-z0-9_])").matcher(plain);
			if (!usernameMatch.find()) continue;
			// Text already showing something like HT3 | without the marker character is returned
			// unchanged, so a label that carries a tier from elsewhere is not tagged again.
			if (plain.matches("(?i).*\\b(?:R?(?:LT|HT)[1-5])\\s*\\|.*")) return original;

			// The first matching entry wins; Map.copyOf promises no iteration order, so when
			// several known names appear in one label, which of them is used is not fixed.
			class_5250 result = class_2561.method_43473();
			result.method_10852(class_2561.method_43470("\ue001 ").method_27694(st -> st.method_36139(0xffffff)));
			result.method_10852(class_2561.method_43470(entry.getValue()).method_27694(st -> st.method_27703(tierTextColor(entry.getValue()))));
			result.method_10852(class_2561.method_43470(" | "));
			result.method_10852(original.method_27661());
			return result;
		}
		return original;
	}

	public static boolean hasRankedPlayer(String username) { return username != null && tiers.containsKey(username.toLowerCase(Locale.ROOT)); }

	public static boolean hasTierTag(class_2561 label) {
		if (label == null) return false;
		String rendered = label.getString();
		// Both the marker character and a tier followed by | must be present; (?s) lets the scan
		// cross line breaks.
		return rendered.indexOf('\ue001') >= 0 && rendered.matches("(?s).*\\b(?:R?(?:LT|HT)[1-5])\\s*\\|.*");
	}

	// Base color by tier number, lightened for HT and darkened for LT.
	public static class_5251 tierTextColor(String tier) {
		// Any tier starting with R gets a fixed light blue and skips the HT/LT shading below.
		if (tier != null && tier.startsWith("R")) return class_5251.method_27717(0x7ec8ff);
		if (tier == null) return class_5251.method_27717(0xffffff);
		if (tier.startsWith("R")) tier = tier.substring(1);
		if (!validTier(tier)) return class_5251.method_27717(0xffffff);
		// HT1 starts from 0xffb43e (255,180,62), and lightening moves each channel 24% toward 255,
		// giving 255,198,108 = 0xffc66c. LT3 scales 0xe88b50 by 0.72, giving 167,100,58 =
		// 0xa7643a.
		int color = tier.charAt(2) == '1' ? 0xffb43e : tier.charAt(2) == '2' ? 0xc6c6c6 : tier.charAt(2) == '3' ? 0xe88b50 : tier.charAt(2) == '4' ? 0xa8a8a8 : 0x888888;
		int red = (color >>> 16) & 0xff, green = (color >>> 8) & 0xff, blue = color & 0xff;
		if (tier.startsWith("HT")) { red += Math.round((255 - red) * 0.24f); green += Math.round((255 - green) * 0.24f); blue += Math.round((255 - blue) * 0.24f); }
		else { red = Math.round(red * 0.72f); green = Math.round(green * 0.72f); blue = Math.round(blue * 0.72f); }
		return class_5251.method_27717((red << 16) | (green << 8) | blue);
	}

	/**
	 * Accepts LT or HT with 1 to 5, or an R prefix with only 1 or 2; callers trim and upper-case
	 * first.
	 */
	private static boolean validTier(String tier) { return tier != null && tier.matches("(?:LT|HT)[1-5]|R(?:LT|HT)[12]"); }
	/**
	 * Also serialized as the template written when the config file is absent.
	 */
	private static class Config { String apiBaseUrl = "https://api.example"; }
}
