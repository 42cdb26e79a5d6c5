/*
 * Fetches player tier profiles from an HTTP JSON API and caches them per lowercase name, so
 * callers get an answer at once without blocking. getTier returns the cached TierInfo, or an empty
 * one, and when the entry is missing or expired it calls fetchAsync, which runs fetchTier on a
 * background task. The inFlight set keeps at most one fetch per name, and isFetching exposes it.
 * Successful results are kept for 60 seconds, and failures are cached as empty for 15 seconds
 * before a retry. The nested Config is loaded from and saved to a JSON file in the Fabric config
 * directory, and each toggle flips one flag and saves at once.
 */
package xyz.meltenex.tagger;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.fabricmc.loader.api.FabricLoader;

public class TierManager {
    private static final Logger LOGGER = Logger.getLogger("SunLightTagger");
    private static final Gson GSON = new Gson();
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(15))
            .build();

    /**
     * Lifetime of an entry from a fetch that returned normally, including an empty result.
     */
    private static final long CACHE_TTL_MS = 60_000;
    /**
     * Lifetime of an entry from a fetch that threw, so a failing name is retried sooner.
     */
    private static final long FAILURE_RETRY_MS = 15_000;
    private static final String DEFAULT_MODE_ID = "vanilla";

    /**
     * Keyed by lowercased name. Background tasks write it and callers read it from other threads,
     * hence the concurrent map.
     */
    private final Map<String, CacheEntry> cache = new ConcurrentHashMap<>();
    /**
     * Names with a fetch currently running; an entry is added before the task starts and removed
     * only after its result is in the cache.
     */
    private final Set<String> inFlight = ConcurrentHashMap.newKeySet();
    /**
     * Loaded once per TierManager. Loading may rewrite the file when it finds defaults to fill in.
     */
    private final Config config = Config.load();

    public record ModeTier(String tier, String colorHex) {}

    public record TierInfo(
            String tierCode,
            String colorHex,
            String region,
            Integer points,
            String pointsTitle,
            Integer globalRank,
            Map<String, ModeTier> modeTiers
    ) {
        /**
         * All fields null with an empty mode map; the search screen treats this as no data.
         */
        static TierInfo empty() {
            return new TierInfo(null, null, null, null, null, null, Map.of());
        }
    }

    private record CacheEntry(TierInfo info, long fetchedAtMs, boolean failed) {
        boolean isExpired() {
            // For example, a failed entry stored at time 0 stays valid through 15000 ms and is
            // expired from 15001 ms on, because the test is strictly greater than.
            long ttl = failed ? FAILURE_RETRY_MS : CACHE_TTL_MS;
            return System.currentTimeMillis() - fetchedAtMs > ttl;
        }
    }

    public TierManager() {
        LOGGER.info("SunLightTagger TierManager initialized, apiBaseUrl=" + config.apiBaseUrl());
    }

    public Config getConfig() {
        return config;
    }

    /**
     * Each toggle writes the whole config straight away, so the change survives a restart even if
     * no other save follows.
     */
    public void toggleEnabled() {
        config.setEnabled(!config.isEnabled());
        config.save();
    }

    public void toggleShowInTab() {
        config.setShowInTab(!config.isShowInTab());
        config.save();
    }

    public void toggleShowInChat() {
        config.setShowInChat(!config.isShowInChat());
        config.save();
    }

    public void toggleShowInNametag() {
        config.setShowInNametag(!config.isShowInNametag());
        config.save();
    }

    // Returns the cached info right away and refreshes it in the background when missing or stale
    public TierInfo getTier(String username) {
        if (username == null || username.isBlank()) {
            return TierInfo.empty();
        }

        // Lowercasing makes "Steve" and "steve" share one cache entry and one in-flight slot.
        String key = username.toLowerCase(Locale.ROOT);
        CacheEntry entry = cache.get(key);

        if (entry == null || entry.isExpired()) {
            fetchAsync(key);
        }

        // An expired entry is still returned while its refresh runs; empty comes back only for a
        // name with no entry yet.
        return entry != null ? entry.info() : TierInfo.empty();
    }

    // True while a fetch for this name runs; once it ends, its result is in the cache.
    public boolean isFetching(String username) {
        // Uses the same lowercasing as getTier, so any casing of the name matches the running
        // fetch.
        return inFlight.contains(username.toLowerCase(Locale.ROOT));
    }

    private void fetchAsync(String username) {
        // add returns false when the name is already present, which blocks a second concurrent
        // fetch for it.
        if (!inFlight.add(username)) {
            return;
        }

        CompletableFuture.runAsync(() -> {
            try {
                TierInfo info = fetchTier(username);
                LOGGER.info("SunLightTagger: fetched tier for " + username + " -> tierCode=" + info.tierCode());
                // A normal return is cached as not failed even when it is empty, for example when
                // the API reports no such player.
                cache.put(username, new CacheEntry(info, System.currentTimeMillis(), false));
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "SunLightTagger: failed loading tier for " + username
                        + " (" + e.getClass().getSimpleName() + ": " + e.getMessage() + ")", e);
                // Any exception, including a bad status or malformed JSON, is stored as an empty
                // failed entry that expires after FAILURE_RETRY_MS.
                cache.put(username, new CacheEntry(TierInfo.empty(), System.currentTimeMillis(), true));
            } finally {
                // Removed in finally, after the put above, so isFetching turning false implies the
                // cache already holds this fetch's result.
                inFlight.remove(username);
            }
        });
    }

    private TierInfo fetchTier(String username) throws IOException, InterruptedException {
        String base = config.apiBaseUrl();
        // A blank base returns empty without a request, and that result is cached for the normal
        // 60 seconds.
        if (base == null || base.isBlank()) {
            LOGGER.warning("SunLightTagger: apiBaseUrl is empty in config, skipping fetch. Check " + Config.PATH);
            return TierInfo.empty();
        }

        // URLEncoder encodes a space as "+", which is replaced with "%20" for use in a path; "a b"
        // becomes "a%20b".
        String encodedName = URLEncoder.encode(username, StandardCharsets.UTF_8).replace("+", "%20");
        // Trailing slashes are stripped so the joined path has exactly one slash, for example a
        // base ending in "//" loses both.
        String url = base.replaceAll("/+$", "") + "/api/player/" + encodedName;

        HttpRequest request = HttpRequest.newBuilder()
                .uri(URI.create(url))
                .timeout(Duration.ofSeconds(15))
                .GET()
                .build();

        HttpResponse<String> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofString());

        // Throwing here, instead of returning empty, makes the entry count as failed and be
        // retried after 15 seconds.
        if (response.statusCode() != 200) {
            LOGGER.warning("SunLightTagger: GET " + url + " returned HTTP " + response.statusCode());
            throw new IOException("Non-200 response: " + response.statusCode());
        }

        JsonObject root = GSON.fromJson(response.body(), JsonObject.class);
        if (root == null) {
            throw new IOException("Empty/invalid JSON body from " + url);
        }

        // A missing or false "success" flag gives a normal empty result. The search screen reports
        // this as player not found once the fetch has ended.
        if (!root.has("success") || !root.get("success").getAsBoolean()) {
            return TierInfo.empty();
        }

        JsonObject player = root.getAsJsonObject("player");
        if (player == null) {
            throw new IOException("success=true but 'player' object missing for " + username);
        }

        // Each field takes the first present, non-null key from its list of alternatives, or null
        // when none is present.
        String region = getStringSafe(player, "region", "region_name", "playerRegion");
        Integer points = getIntSafe(player, "total_points", "points", "score", "combatPoints");
        String pointsTitle = getStringSafe(player, "title", "pointsTitle", "rankTitle", "combatTitle");
        Integer globalRank = getIntSafe(player, "rank", "globalRank", "position");

        Map<String, ModeTier> modeTiers = new LinkedHashMap<>();
        String defaultTierCode = null;
        String defaultColorHex = null;

        if (player.has("tiers") && player.get("tiers").isJsonArray()) {
            JsonArray tiers = player.getAsJsonArray("tiers");
            for (int i = 0; i < tiers.size(); i++) {
                JsonObject mode = tiers.get(i).getAsJsonObject();
                String modeName = mode.has("mode") ? mode.get("mode").getAsString() : "";
                // Entries with a missing or blank mode name, or a missing or null tier, are
                // skipped.
                if (modeName.isBlank() || !mode.has("tier") || mode.get("tier").isJsonNull()) {
                    continue;
                }

                String tier = mode.get("tier").getAsString();
                // Without a "color" entry the mode is stored as "#FFFFFF".
                String color = mode.has("color") ? mode.get("color").getAsString() : "#FFFFFF";
                // A repeated mode name overwrites the earlier tier but keeps its first position,
                // since LinkedHashMap keeps insertion order when a key is replaced.
                modeTiers.put(modeName.toLowerCase(), new ModeTier(tier, color));

                // The default mode's tier doubles as the player's headline tier
                if (modeName.equalsIgnoreCase(DEFAULT_MODE_ID)) {
                    defaultTierCode = tier;
                    defaultColorHex = color;
                }
            }
        }

        // tierCode and colorHex stay null unless a mode equal, ignoring case, to DEFAULT_MODE_ID
        // was found.
        return new TierInfo(defaultTierCode, defaultColorHex, region, points, pointsTitle, globalRank, modeTiers);
    }

    // Returns the first non-null value among the given keys
    private static String getStringSafe(JsonObject obj, String... keys) {
        for (String key : keys) {
            if (obj.has(key)) {
                JsonElement el = obj.get(key);
                if (el != null && !el.isJsonNull()) {
                    // Numbers come back as their text here, so a numeric region value is still
                    // accepted.
                    return el.getAsString();
                }
            }
        }
        return null;
    }

    // Returns the first value among the given keys that parses as an int
    private static Integer getIntSafe(JsonObject obj, String... keys) {
        for (String key : keys) {
            if (obj.has(key)) {
                JsonElement el = obj.get(key);
                if (el != null && !el.isJsonNull()) {
                    try {
                        // A value that does not parse moves on to the next key; for example
                        // {"total_points":"n/a","points":50} yields 50.
                        return el.getAsInt();
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return null;
    }

    /**
     * Gson fills these fields from the file by name; the constructor is only used to build the
     * defaults.
     */
    public static class Config {
        private static final Path PATH = FabricLoader.getInstance()
                .getConfigDir()
                .resolve("sunlighttagger.json");

        private boolean enabled;
        private boolean showInTab;
        private boolean showInChat;
        private boolean showInNametag;
        private String apiBaseUrl;

        public Config(boolean enabled, String apiBaseUrl) {
            this.enabled = enabled;
            this.showInTab = true;
            this.showInChat = true;
            this.showInNametag = true;
            this.apiBaseUrl = apiBaseUrl;
        }

        public static Config load() {
            try {
                if (Files.exists(PATH)) {
                    String json = Files.readString(PATH);
                    // The file is also read as a raw tree to see whether the showInNametag key
                    // exists, because a missing key leaves that field false in the Gson-built
                    // object.
                    JsonObject raw = GSON.fromJson(json, JsonObject.class);
                    Config config = GSON.fromJson(json, Config.class);

                    if (config != null) {
                        boolean needsSave = false;

                        // A blank apiBaseUrl, or one without the expected host, is replaced with
                        // the built-in default, and the file is marked to be rewritten.
                        if (config.apiBaseUrl == null || config.apiBaseUrl.isBlank() || !config.apiBaseUrl.contains("rankboard.example")) {
                            LOGGER.warning("SunLightTagger: stale/invalid apiBaseUrl '" + config.apiBaseUrl
                                    + "' found in " + PATH + ", resetting to default.");
                            config.apiBaseUrl = "https://api.rankboard.example";
                            needsSave = true;
                        }

                        if (raw == null || !raw.has("showInNametag")) {
                            LOGGER.info("SunLightTagger: migrating old config, adding missing showInNametag=true");
                            config.showInNametag = true;
                            needsSave = true;
                        }

                        // The file is rewritten only when one of the checks above changed
                        // something.
                        if (needsSave) {
                            config.save();
                        }

                        return config;
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Failed loading config", e);
            }

            // Reached when the file is missing, parses to null, or loading throws. The defaults
            // are then written over whatever file is there.
            Config defaults = new Config(true, "https://api.rankboard.example");
            defaults.save();
            return defaults;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public boolean isShowInTab() {
            return showInTab;
        }

        public boolean isShowInChat() {
            return showInChat;
        }

        public boolean isShowInNametag() {
            return showInNametag;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setShowInTab(boolean showInTab) {
            this.showInTab = showInTab;
        }

        public void setShowInChat(boolean showInChat) {
            this.showInChat = showInChat;
        }

        public void setShowInNametag(boolean showInNametag) {
            this.showInNametag = showInNametag;
        }

        public String apiBaseUrl() {
            return apiBaseUrl;
        }

        public void save() {
            try {
                // Write failures are only logged, so the in-memory setting still changes for this
                // session.
                Files.createDirectories(PATH.getParent());
                Files.writeString(PATH, GSON.toJson(this));
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "Failed saving config", e);
            }
        }
    }
}
