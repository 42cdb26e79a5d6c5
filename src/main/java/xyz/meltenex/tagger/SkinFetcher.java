/*
 * Looks up a player's skin in the background and hands callers a cached state until it is ready.
 * It makes three HTTP calls in turn: username to UUID, UUID to profile, then a download of the
 * skin PNG. getSkin never blocks: it returns whatever CACHE holds and starts fetchAsync when the
 * entry is missing or expired. IN_FLIGHT keeps one fetch per key at a time. An expired entry is
 * still returned until its replacement is stored. READY is written only inside the task passed to
 * class_310's execute, after the texture has been registered.
 */
package xyz.meltenex.tagger;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

public final class SkinFetcher {

    private static final Logger LOGGER = Logger.getLogger("SunLightTagger");
    private static final Gson GSON = new Gson();
    /**
     * One client is shared by every fetch; each request also sets its own 15 s timeout.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(15))
            .build();

    /** Cache duration for non-error results (5 min). */
    private static final long CACHE_TTL_MS = 300_000;
    /** Error cache duration (15 s). */
    private static final long FAILURE_RETRY_MS = 15_000;

    /**
     * Keyed by the lowercased username; this class only puts whole entries and never removes any.
     */
    private static final Map<String, CacheEntry> CACHE = new ConcurrentHashMap<>();
    /**
     * Keys with a fetch running; fetchAsync adds a key before starting and removes it when done.
     */
    private static final Set<String> IN_FLIGHT = ConcurrentHashMap.newKeySet();

    /** Result of a skin-fetch attempt. */
    public enum State { LOADING, READY, NOT_FOUND, ERROR }

    /** Outcome record. */
    public record SkinResult(State state, class_2960 textureId) {
        static SkinResult loading() { return new SkinResult(State.LOADING, null); }
        static SkinResult notFound() { return new SkinResult(State.NOT_FOUND, null); }
        static SkinResult error() { return new SkinResult(State.ERROR, null); }
        static SkinResult ready(class_2960 id) { return new SkinResult(State.READY, id); }
    }

    /**
     * fetchedAtMs is the time the entry was stored, so a LOADING placeholder is also timed from
     * when it was created.
     */
    private record CacheEntry(SkinResult result, long fetchedAtMs) {
        boolean isExpired() {
            // ERROR entries expire after 15 s, all others after 300 s. Example: an ERROR stored at
            // t=0 counts as expired from t=15001 ms, so the next getSkin starts a retry.
            long ttl = result.state() == State.ERROR ? FAILURE_RETRY_MS : CACHE_TTL_MS;
            return System.currentTimeMillis() - fetchedAtMs > ttl;
        }
    }

    private SkinFetcher() {}

    /**
     * Returns a {@link SkinResult} for the given username.
     * If the cache is empty or expired, a background fetch is kicked off.
     */
    public static SkinResult getSkin(String username) {
        // Blank input yields NOT_FOUND without caching anything or touching the network.
        if (username == null || username.isBlank()) return SkinResult.notFound();
        String key = username.toLowerCase();

        CacheEntry entry = CACHE.get(key);
        if (entry == null || entry.isExpired()) {
            // The placeholder is stored only when there is no entry, so a stale READY or ERROR
            // keeps being returned while the refresh runs.
            if (entry == null) {
                CACHE.put(key, new CacheEntry(SkinResult.loading(), System.currentTimeMillis()));
            }
            // This is called even if a fetch is already running; fetchAsync drops the duplicate.
            fetchAsync(key, username);
        }

        // Read again because the background task may already have replaced the entry.
        CacheEntry current = CACHE.get(key);
        return current != null ? current.result() : SkinResult.loading();
    }

    private static void fetchAsync(String key, String username) {
        // Set.add returns false when the key is present, so a second caller returns without
        // starting a task.
        if (!IN_FLIGHT.add(key)) return;
        // Runs on CompletableFuture's default async executor, off the caller's thread.
        CompletableFuture.runAsync(() -> {
            try {
                fetchSkin(key, username);
            } catch (Exception e) {
                LOGGER.log(Level.WARNING,
                        "SunLightTagger: failed fetching skin for " + username
                                + " (" + e.getClass().getSimpleName() + ": " + e.getMessage() + ")",
                        e);
                CACHE.put(key, new CacheEntry(SkinResult.error(), System.currentTimeMillis()));
            } finally {
                // Runs as soon as fetchSkin returns, which can be before the deferred texture
                // registration has run.
                IN_FLIGHT.remove(key);
            }
        });
    }

    /**
     * Every early return stores one final entry, either NOT_FOUND or ERROR. Exceptions are left
     * for fetchAsync to record.
     */
    private static void fetchSkin(String key, String username) throws IOException, InterruptedException {
        // Step 1: Resolve UUID from username
        HttpRequest uuidReq = HttpRequest.newBuilder()
                .uri(URI.create(System.getProperty("sunlighttagger.mojangApi", "https://api.mojang.com") + "/users/profiles/minecraft/" + username))
                .timeout(Duration.ofSeconds(15))
                .GET()
                .build();

        HttpResponse<String> uuidRes = CLIENT.send(uuidReq, HttpResponse.BodyHandlers.ofString());
        // 204 or 404 means no such name, cached as NOT_FOUND for 5 minutes.
        if (uuidRes.statusCode() == 204 || uuidRes.statusCode() == 404) {
            CACHE.put(key, new CacheEntry(SkinResult.notFound(), System.currentTimeMillis()));
            return;
        }
        // Any other non-200 status, such as 429 or 500, becomes ERROR and is retried after 15 s.
        if (uuidRes.statusCode() != 200 || uuidRes.body() == null || uuidRes.body().isBlank()) {
            LOGGER.warning("SunLightTagger: Mojang UUID lookup for " + username + " returned HTTP " + uuidRes.statusCode());
            CACHE.put(key, new CacheEntry(SkinResult.error(), System.currentTimeMillis()));
            return;
        }

        JsonObject uuidJson = GSON.fromJson(uuidRes.body(), JsonObject.class);
        if (uuidJson == null || !uuidJson.has("id")) {
            CACHE.put(key, new CacheEntry(SkinResult.notFound(), System.currentTimeMillis()));
            return;
        }
        String uuid = uuidJson.get("id").getAsString();

        // Step 2: Get profile with textures from sessionserver
        HttpRequest profileReq = HttpRequest.newBuilder()
                .uri(URI.create(System.getProperty("sunlighttagger.sessionServer", "https://sessionserver.mojang.com") + "/session/minecraft/profile/" + uuid))
                .timeout(Duration.ofSeconds(15))
                .GET()
                .build();

        HttpResponse<String> profileRes = CLIENT.send(profileReq, HttpResponse.BodyHandlers.ofString());
        // Every non-200 status from the profile lookup becomes ERROR; no status here is treated as
        // NOT_FOUND.
        if (profileRes.statusCode() != 200) {
            LOGGER.warning("SunLightTagger: Mojang profile lookup for " + username + " returned HTTP " + profileRes.statusCode());
            CACHE.put(key, new CacheEntry(SkinResult.error(), System.currentTimeMillis()));
            return;
        }

        JsonObject profileJson = GSON.fromJson(profileRes.body(), JsonObject.class);
        // A profile with no properties is an ERROR, not NOT_FOUND.
        if (profileJson == null || !profileJson.has("properties")) {
            CACHE.put(key, new CacheEntry(SkinResult.error(), System.currentTimeMillis()));
            return;
        }

        // Step 3: Extract skin URL from base64-encoded textures property
        JsonArray props = profileJson.getAsJsonArray("properties");
        String skinUrl = null;
        // Only the first property named textures is examined; the loop breaks after it even when
        // it has no SKIN.
        for (int i = 0; i < props.size(); i++) {
            JsonObject prop = props.get(i).getAsJsonObject();
            if (prop.has("name") && "textures".equals(prop.get("name").getAsString())) {
                String b64 = prop.get("value").getAsString();
                // Converts the decoded bytes with the platform default charset.
                String decoded = new String(Base64.getDecoder().decode(b64));
                JsonObject texturesJson = GSON.fromJson(decoded, JsonObject.class);
                JsonObject textures = texturesJson != null
                        ? texturesJson.getAsJsonObject("textures") : null;
                if (textures != null && textures.has("SKIN")) {
                    skinUrl = textures.getAsJsonObject("SKIN").get("url").getAsString();
                }
                break;
            }
        }

        // No textures property, or no SKIN inside it, means NOT_FOUND.
        if (skinUrl == null) {
            CACHE.put(key, new CacheEntry(SkinResult.notFound(), System.currentTimeMillis()));
            return;
        }

        // Step 4: Download skin PNG and register as dynamic texture
        HttpRequest skinReq = HttpRequest.newBuilder()
                .uri(URI.create(skinUrl))
                .timeout(Duration.ofSeconds(15))
                .GET()
                .build();

        HttpResponse<byte[]> skinRes = CLIENT.send(skinReq, HttpResponse.BodyHandlers.ofByteArray());
        if (skinRes.statusCode() != 200) {
            CACHE.put(key, new CacheEntry(SkinResult.error(), System.currentTimeMillis()));
            return;
        }

        byte[] pngBytes = skinRes.body();
        // A later refetch for the same player registers under this same id again.
        class_2960 textureId = class_2960.method_60655("sunlighttagger", "skins/" + username.toLowerCase(Locale.ROOT));

        // Register texture on the main thread
        class_310.method_1551().execute(() -> {
            try {
                // An IOException while decoding the image is cached as ERROR.
                class_1011 image = class_1011.method_49277(pngBytes);
                class_1043 tex = new class_1043(() -> "sunlighttagger_skin_" + username.toLowerCase(), image);
                class_310.method_1551().method_1531().method_4616(textureId, tex);
                // Stored only after registration, so a READY result's texture id is already
                // registered.
                CACHE.put(key, new CacheEntry(SkinResult.ready(textureId), System.currentTimeMillis()));
            } catch (IOException e) {
                LOGGER.log(Level.WARNING, "SunLightTagger: failed decoding skin image for " + username, e);
                CACHE.put(key, new CacheEntry(SkinResult.error(), System.currentTimeMillis()));
            }
        });
    }
}
