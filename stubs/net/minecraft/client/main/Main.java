// Stand-in for the Minecraft client's start: a local player and a few online players, Fabric's
// entrypoints and client command event, optionally the stand-in web APIs with the mod pointed at
// them, then a console that reads one line at a time (see README).
package net.minecraft.client.main;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.terraformersmc.modmenu.gui.ModsScreen;
import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_746;
import net.minecraft.class_7157;
import standin.WebApis;
import xyz.meltenex.tagger.TierManager;

public final class Main {
    private static class_310 client;
    private static final List<class_1657> players = new ArrayList<>();
    private static String shown = "screen: none";

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) options.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        Path runDir = Path.of(options.getOrDefault("dir", "run"));
        FabricLoader.getInstance().gameDir = runDir;
        if (options.containsKey("data")) {
            int port = WebApis.start(Path.of(options.get("data")));
            System.setProperty("sunlighttagger.mojangApi", "http://localhost:" + port);
            System.setProperty("sunlighttagger.sessionServer", "http://localhost:" + port);
            pointConfigAt("http://local.rankboard.example:" + port);
        }

        class_746 player = new class_746(new GameProfile(options.getOrDefault("player", "Player")));
        players.add(player);
        for (String name : options.getOrDefault("online", "").split(",")) {
            if (!name.isBlank()) players.add(new class_1657(new GameProfile(name.trim())));
        }
        List<class_640> tabList = new ArrayList<>();
        players.forEach(p -> tabList.add(new class_640(p.method_7334())));
        client = new class_310(new class_634(tabList));
        client.field_1724 = player;

        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
        FabricClientCommandSource source = new FabricClientCommandSource() { };
        // Listeners run once here, while Fabric runs them each time the client receives the
        // server's command tree.
        ClientCommandRegistrationCallback.EVENT.listeners.forEach(listener -> listener.register(dispatcher, new class_7157()));

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.equals("quit"); ) {
            if (System.console() == null) System.out.println("> " + line);
            String[] words = line.split(" ", 2);
            String rest = words.length > 1 ? words[1] : "";
            class_437 screen = client.screen;
            try {
                if (line.startsWith("/")) {
                    // Every slash line goes only to the client dispatcher, while Fabric passes
                    // commands it does not know on to the server.
                    dispatcher.execute(line.substring(1), source);
                } else if (words[0].equals("chat") && rest.contains(" ")) {
                    String[] chat = rest.split(" ", 2);
                    client.chatHud.method_44811(class_2561.method_43470("<" + chat[0] + "> " + chat[1]), null, null);
                } else if (words[0].equals("system")) {
                    client.chatHud.method_1812(class_2561.method_43470(rest));
                } else if (line.equals("tab")) {
                    for (class_640 entry : client.method_1562().method_2880()) {
                        class_2561 name = entry.method_2971();
                        // The team prefixes and spectator greying that Minecraft's tab list
                        // applies are left out here.
                        System.out.println("tab: " + (name != null ? name : entry.method_2966().name()));
                    }
                } else if (line.equals("names")) {
                    players.forEach(p -> System.out.println("name: " + p.method_5476()));
                } else if (line.equals("mods")) {
                    client.method_1507(new ModsScreen());
                } else if (screen != null && words[0].equals("click")) {
                    screen.widgets.stream().filter(w -> w instanceof class_4185 b && b.label().equals(rest)).findFirst()
                            .ifPresentOrElse(w -> ((class_4185) w).press(), () -> System.out.println("no button: " + rest));
                } else if (screen != null && words[0].equals("type") && screen.focused instanceof class_342 field) {
                    field.method_1852(field.method_1882() + rest);
                } else if (screen != null && line.equals("clear") && screen.focused instanceof class_342 field) {
                    field.method_1852("");
                } else if (screen != null && (line.equals("enter") || line.equals("esc"))) {
                    screen.method_25404(new class_11908(line.equals("enter") ? 257 : 256));
                } else if (words[0].equals("wait")) {
                    for (long end = System.currentTimeMillis() + (long) (Double.parseDouble(rest) * 1000);
                         System.currentTimeMillis() < end; Thread.sleep(50)) {
                        frame();
                    }
                } else {
                    System.out.println("unknown line; lines are: /<command>, chat <player> <text>, system <text>, tab, names,"
                            + " mods, click <label>, type <text>, clear, enter, esc, wait <seconds>, quit");
                }
            } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) {
                client.chatHud.method_1812(class_2561.method_43470(e.getMessage()).method_27692(class_124.field_1061));
            }
            frame();
        }
        System.exit(0);
    }

    /** One frame: runs the queued work, ticks the open screen, renders it and prints it when it changed. */
    private static void frame() {
        client.runTasks();
        class_437 screen = client.screen;
        String now = "screen: none";
        if (screen != null) {
            // Ticks once per frame, while Minecraft ticks the screen 20 times a second whatever
            // the frame rate.
            screen.method_25393();
            // This second run is needed because class_310.execute always queues, even from the
            // main thread, where Minecraft's client runs the task at once.
            client.runTasks();
            class_332 context = new class_332();
            screen.method_25394(context, 0, 0, 0f);
            now = "screen: " + screen.title + "\n  " + String.join("\n  ", context.lines);
        }
        if (!now.equals(shown)) System.out.println(now);
        shown = now;
    }

    /** Points the mod's apiBaseUrl at the stand-in rank board; a new config starts from the mod's defaults. */
    private static void pointConfigAt(String apiBaseUrl) throws Exception {
        Path path = FabricLoader.getInstance().getConfigDir().resolve("sunlighttagger.json");
        Gson gson = new Gson();
        JsonObject config = Files.exists(path) ? JsonParser.parseString(Files.readString(path)).getAsJsonObject()
                : gson.toJsonTree(new TierManager.Config(true, apiBaseUrl)).getAsJsonObject();
        config.addProperty("apiBaseUrl", apiBaseUrl);
        Files.createDirectories(path.getParent());
        Files.writeString(path, gson.toJson(config));
    }
}
