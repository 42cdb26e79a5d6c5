// Stand-in for the rank-board web API and Mojang's profile, session and skin servers: one small
// HTTP server on this machine that answers from a JSON file of players, with skins beside it.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.UUID;

public final class WebApis {
    private WebApis() {
    }

    /** Starts the server on a free loopback port and gives the port. */
    public static int start(Path dataFile) throws IOException {
        JsonArray players = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject().getAsJsonArray("players");
        Path skins = dataFile.resolveSibling("skins");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            String last = path[path.length - 1];
            String route = String.join("/", Arrays.copyOf(path, path.length - 1));
            JsonObject player = null;
            for (var element : players) {
                String name = element.getAsJsonObject().get("name").getAsString();
                if (route.startsWith("/session") ? id(name).equals(last) : name.equalsIgnoreCase(last)) {
                    player = element.getAsJsonObject();
                    break;
                }
            }
            switch (route) {
                case "/api/player" -> {
                    JsonObject answer = new JsonObject();
                    answer.addProperty("success", player != null);
                    if (player != null) {
                        JsonObject rankboardPlayer = player.deepCopy();
                        rankboardPlayer.remove("skin");
                        answer.add("player", rankboardPlayer);
                    }
                    send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
                }
                case "/users/profiles/minecraft", "/session/minecraft/profile" -> {
                    if (player == null) {
                        send(exchange, 204, null);
                        return;
                    }
                    String name = player.get("name").getAsString();
                    JsonObject answer = new JsonObject();
                    answer.addProperty("id", id(name));
                    answer.addProperty("name", name);
                    if (route.startsWith("/session")) answer.add("properties", textures(player, base));
                    send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
                }
                case "/texture" -> {
                    Path skin = skins.resolve(last);
                    if (Files.isRegularFile(skin)) send(exchange, 200, Files.readAllBytes(skin));
                    else send(exchange, 404, null);
                }
                default -> send(exchange, 404, null);
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    private static String id(String name) {
        // Ids are the offline-mode UUID of the name, not the account's real Mojang id.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    /** The profile's textures property: base64 JSON whose SKIN url points back at this server. */
    private static JsonArray textures(JsonObject player, String base) {
        JsonObject textures = new JsonObject();
        if (player.has("skin")) {
            JsonObject skin = new JsonObject();
            skin.addProperty("url", base + "/texture/" + player.get("skin").getAsString());
            textures.add("SKIN", skin);
        }
        JsonObject value = new JsonObject();
        // Only profileName and textures are set, while Mojang's payload also carries timestamp and
        // profileId, and a signature when asked for one.
        value.addProperty("profileName", player.get("name").getAsString());
        value.add("textures", textures);
        JsonObject property = new JsonObject();
        property.addProperty("name", "textures");
        property.addProperty("value", Base64.getEncoder().encodeToString(value.toString().getBytes(StandardCharsets.UTF_8)));
        JsonArray properties = new JsonArray();
        properties.add(property);
        return properties;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) exchange.getResponseBody().write(body);
        exchange.close();
    }
}
