/*
 * Unit tests for TierManager against a local HTTP server on a free loopback port, which answers
 * /api/player/<name> from a fixed map and counts requests per name. Before each manager is built,
 * the config file in a temporary game directory is rewritten to point apiBaseUrl at that server.
 * The helpers then poll until an asynchronous lookup lands or a request count settles.
 */
package xyz.meltenex.tagger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.fabricmc.loader.api.FabricLoader;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** TierManager's lookup and config rules, against a rank board that answers what each test needs. */
class TierManagerTest {
    /**
     * first tests field precedence and dropped entries, last uses the alternative field names, and
     * ghost is a well-formed unsuccessful answer. Any other name, such as down, gets status 500
     * with no body.
     */
    private static final Map<String, String> ANSWERS = Map.of(
            "first", "{\"success\":true,\"player\":{\"region\":\"EU\",\"region_name\":\"XX\",\"total_points\":310,\"points\":1,"
                    + "\"title\":\"Master\",\"rank\":4,\"tiers\":[{\"mode\":\"Vanilla\",\"tier\":\"HT3\",\"color\":\"#FF5555\"},"
                    + "{\"mode\":\"sword\",\"tier\":\"LT2\"},{\"tier\":\"HT1\"},{\"mode\":\"axe\",\"tier\":null}]}}",
            "last", "{\"success\":true,\"player\":{\"playerRegion\":\"NA\",\"points\":\"n/a\",\"combatPoints\":120,"
                    + "\"combatTitle\":\"Cadet\",\"position\":9,\"tiers\":[{\"mode\":\"sword\",\"tier\":\"LT2\",\"color\":\"#55FFFF\"}]}}",
            "ghost", "{\"success\":false}");
    /**
     * The server's handler thread updates this map while the test threads read it, hence the
     * concurrent map.
     */
    private static final Map<String, Integer> HITS = new ConcurrentHashMap<>();
    private static HttpServer server;
    private static Path configFile;

    @BeforeAll
    static void startRankBoard() throws Exception {
        // FabricLoader is a single shared instance, so every test here uses this one directory; it
        // must be set before the config path is resolved.
        FabricLoader.getInstance().gameDir = Files.createTempDirectory("tiers");
        configFile = FabricLoader.getInstance().getConfigDir().resolve("sunlighttagger.json");
        Files.createDirectories(configFile.getParent());
        // Port 0 lets the system pick a free port, which the config later reads back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api/player/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/api/player/".length());
            HITS.merge(name, 1, Integer::sum);
            byte[] body = ANSWERS.getOrDefault(name, "").getBytes(StandardCharsets.UTF_8);
            // A length of -1 tells HttpServer that no body follows, which is the case for every
            // unknown name.
            exchange.sendResponseHeaders(ANSWERS.containsKey(name) ? 200 : 500, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @AfterAll
    static void stopRankBoard() {
        server.stop(0);
    }

    private static TierManager managerAskingTheRankBoard() throws Exception {
        // Rewriting the file on every call means each manager starts from this config, whatever an
        // earlier test saved.
        Files.writeString(configFile, "{\"enabled\":true,\"showInTab\":true,\"showInChat\":true,\"showInNametag\":true,"
                + "\"apiBaseUrl\":\"http://local.rankboard.example:" + server.getAddress().getPort() + "\"}");
        return new TierManager();
    }

    private static TierManager.TierInfo awaitAnswer(TierManager manager, String name) throws InterruptedException {
        // getTier is called each round, and the first call starts the request. The loop polls up
        // to 100 times, 50 ms apart (about 5 s), until the answer is no longer the empty
        // placeholder.
        for (int i = 0; i < 100 && manager.getTier(name).equals(TierManager.TierInfo.empty()); i++) Thread.sleep(50);
        return manager.getTier(name);
    }

    private static void awaitHits(String name, int count) throws InterruptedException {
        for (int i = 0; i < 100 && HITS.getOrDefault(name, 0) < count; i++) Thread.sleep(50);
        // The extra 200 ms lets an unwanted further request arrive before the exact count is
        // checked.
        Thread.sleep(200);
        assertEquals(count, HITS.getOrDefault(name, 0), name);
    }

    @Test
    void eachValueComesFromTheFirstFieldNameThatHoldsOneAndTheTierFromVanillaAlone() throws Exception {
        TierManager manager = managerAskingTheRankBoard();
        // region wins over region_name, total_points over points, and the top tier and colour come
        // from the Vanilla mode alone. The entry without a mode and the axe entry with a null tier
        // are dropped, and sword, which has no colour, gets #FFFFFF.
        assertEquals(new TierManager.TierInfo("HT3", "#FF5555", "EU", 310, "Master", 4, Map.of(
                        "vanilla", new TierManager.ModeTier("HT3", "#FF5555"), "sword", new TierManager.ModeTier("LT2", "#FFFFFF"))),
                awaitAnswer(manager, "first"));
        // Mode keys are lowercased and keep the order of the answer.
        assertEquals(List.of("vanilla", "sword"), List.copyOf(manager.getTier("first").modeTiers().keySet()));
        Locale locale = Locale.getDefault();
        // Under Turkish rules, lowercasing FIRST with the default locale gives a dotless ı, so
        // equal results show the name is lowercased independently of the locale.
        Locale.setDefault(Locale.forLanguageTag("tr-TR"));
        try {
            assertEquals(manager.getTier("first"), manager.getTier("FIRST"));
        } finally {
            Locale.setDefault(locale);
        }

        TierManager.TierInfo last = awaitAnswer(manager, "last");
        // last has no Vanilla mode, so its tier and colour are null. Because points holds "n/a",
        // combatPoints gives 120, while playerRegion and position fill in the region and rank.
        assertEquals(new TierManager.TierInfo(null, null, "NA", 120, "Cadet", 9,
                Map.of("sword", new TierManager.ModeTier("LT2", "#55FFFF"))), last);
    }

    @Test
    void anUnsuccessfulAnswerIsKeptAsEmptyWhileAFailedRequestIsRetriedAfter15Seconds() throws Exception {
        TierManager manager = managerAskingTheRankBoard();
        // ghost answers success false and down gets 500, and both give the empty result.
        manager.getTier("ghost");
        manager.getTier("down");
        awaitHits("ghost", 1);
        awaitHits("down", 1);
        assertEquals(TierManager.TierInfo.empty(), manager.getTier("ghost"));
        assertEquals(TierManager.TierInfo.empty(), manager.getTier("down"));
        // An immediate second getTier must not send down's request again.
        awaitHits("down", 1);

        // 15.5 s is past the 15-second retry delay, so down is asked a second time while ghost
        // stays at one request.
        Thread.sleep(15_500);
        manager.getTier("ghost");
        manager.getTier("down");
        awaitHits("down", 2);
        awaitHits("ghost", 1);
    }

    @Test
    void configResetsAStaleApiBaseUrlAndAddsAMissingShowInNametagAndSavesEach() throws Exception {
        Files.writeString(configFile, "{\"enabled\":false,\"showInTab\":true,\"showInChat\":false,\"showInNametag\":false,"
                + "\"apiBaseUrl\":\"https://api.example.com\"}");
        assertEquals("https://api.rankboard.example", TierManager.Config.load().apiBaseUrl());
        JsonObject saved = JsonParser.parseString(Files.readString(configFile)).getAsJsonObject();
        assertEquals("https://api.rankboard.example", saved.get("apiBaseUrl").getAsString());
        assertEquals(false, saved.get("showInNametag").getAsBoolean());
        assertEquals(false, saved.get("enabled").getAsBoolean());

        // A config without showInNametag gets it as true, and the file is saved with the rest
        // unchanged.
        Files.writeString(configFile, "{\"enabled\":true,\"showInTab\":false,\"showInChat\":true,"
                + "\"apiBaseUrl\":\"https://eu.rankboard.example\"}");
        assertTrue(TierManager.Config.load().isShowInNametag());
        saved = JsonParser.parseString(Files.readString(configFile)).getAsJsonObject();
        assertTrue(saved.get("showInNametag").getAsBoolean());
        assertEquals("https://eu.rankboard.example", saved.get("apiBaseUrl").getAsString());
        assertEquals(false, saved.get("showInTab").getAsBoolean());
    }
}
