/*
 * End-to-end tests that drive the game through Game.run with scripted console lines and check the
 * printed screens, chat, tab and name lines in order. Each test gets a fresh run directory, and a
 * second run in the same test reads the config the first one saved. Scripts put "wait 2" between a
 * first view and a repeat of it, and expect tiers only in the repeat.
 */
package xyz.meltenex.tagger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static xyz.meltenex.tagger.Game.ICON;
import static xyz.meltenex.tagger.Game.assertInOrder;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs, through the stand-in game as the README's start joins it. */
class GameTest {
    /**
     * As an instance field, JUnit gives each test method its own new empty directory, which
     * becomes the game's run directory.
     */
    @TempDir
    Path dir;

    @Test
    void startWritesTheDefaultConfigAndKeepsOneAlreadyThere() throws Exception {
        // Without the data file the mod still loads and writes the default config with every flag
        // on.
        assertInOrder(Game.run(dir, false), "SunLightTagger loaded!");
        Path file = dir.resolve("config/sunlighttagger.json");
        JsonObject config = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
        assertEquals("https://api.rankboard.example", config.get("apiBaseUrl").getAsString());
        for (String flag : new String[] {"enabled", "showInTab", "showInChat", "showInNametag"}) {
            assertEquals(true, config.get(flag).getAsBoolean(), flag);
        }

        // A second start must leave an existing file exactly as written, even where its values
        // differ from the defaults.
        String kept = "{\"enabled\":false,\"showInTab\":false,\"showInChat\":true,\"showInNametag\":false,"
                + "\"apiBaseUrl\":\"https://eu.rankboard.example\"}";
        Files.writeString(file, kept);
        Game.run(dir, false);
        assertEquals(kept, Files.readString(file));
    }

    @Test
    void settingsScreenTogglesAreSavedAndReadBackByTheNextStart() throws Exception {
        // Each click turns a toggle from ON to OFF and relabels it, and Done closes the screen.
        // The next start shows all three OFF, so the clicks were saved to the config in the shared
        // run directory.
        assertInOrder(Game.run(dir, true, "/suntagger", "click Enabled: ON", "click Tab List: ON", "click Chat: ON", "click Done"),
                "screen: SunLightTagger\n  button: Enabled: ON\n  button: Tab List: ON\n  button: Chat: ON\n  button: Search\n"
                        + "  button: Done\n  text: \"SunLight Tier Tagger\" #FFFFFF",
                "Enabled: OFF", "Tab List: OFF", "Chat: OFF", "> click Done\nscreen: none");
        assertInOrder(Game.run(dir, true, "/suntagger", "click Search"),
                "button: Enabled: OFF\n  button: Tab List: OFF\n  button: Chat: OFF", "> click Search\nscreen: Search player");
    }

    @Test
    void modMenuOpensTheConfigScreenAndDoneReturnsToTheModsScreen() throws Exception {
        // Configure opens the mod's screen with Mods as its parent, so Done goes back to Mods
        // instead of closing.
        assertInOrder(Game.run(dir, true, "mods", "click Configure", "click Done"),
                "> mods\nscreen: Mods", "> click Configure\nscreen: SunLightTagger", "> click Done\nscreen: Mods");
    }

    @Test
    void searchScreenSearchesOnEnterAndButtonClearsOnEmptyAndGoesBack() throws Exception {
        // Enter searches for Steve, and the Search button searches for Alex. With the field
        // cleared, Enter stays on the search screen with the placeholder showing, and Back returns
        // to the main screen.
        String out = Game.run(dir, true, "/suntagger", "click Search", "type Steve", "enter", "clear", "type Alex",
                "click Search", "clear", "enter", "click Back");
        assertInOrder(out, "> enter\nscreen: Search player", "Steve's profile", "> click Search\n", "Alex's profile",
                "> enter\nscreen: Search player\n  field: <Type a username...>\n  button: Search\n  button: Back\n"
                        + "  text: \"Search player\" #FFFFFF\n> click Back\nscreen: SunLightTagger");
    }

    @Test
    void searchShowsTheProfileAndSkinOrWhyThereIsNoSkin() throws Exception {
        // Steve has a skin. Nobody is unknown, so it shows No skin found and the not-found line.
        // Alex's skin lookup reports Skin error. Each wait gives a lookup time to finish before
        // the next name.
        String out = Game.run(dir, true, "/suntagger", "click Search", "type Steve", "enter", "wait 2",
                "clear", "type Nobody", "enter", "wait 2", "clear", "type Alex", "enter", "wait 2");
        // Points are shown with the title, as 310 (Combat Master), and each mode name and tier
        // carries its own colour.
        assertInOrder(out, "> wait 2", "text: \"Steve's profile\" #FFFFFF\n  skin: sunlighttagger:skins/steve\n"
                + "  text: \"Region: \" #FFFFFF\n  text: \"EU\" #55FF55\n"
                + "  text: \"Points: \" #FFFFFF\n  text: \"310 (Combat Master)\" #AA55FF\n"
                + "  text: \"Global rank: \" #FFFFFF\n  text: \"#4\" #AAAAAA\n  text: \"Rankings:\" #FFFFFF\n"
                + "  text: \"Vanilla: \" #AA00FF\n  text: \"HT3\" #FF5555\n  text: \"Sword: \" #55FFFF\n  text: \"LT2\" #55FFFF\n"
                + "  text: \"Uhc: \" #FF5555\n  text: \"HT4\" #FFAA00\n",
                "> wait 2", "Nobody's profile\" #FFFFFF\n  text: \"No skin found\" #FF5555\n  text: \"Player not found on SunLightTiers!\" #FF5555",
                "> wait 2", "Alex's profile\" #FFFFFF\n  text: \"Skin error\"");
    }

    @Test
    void suntiersPrintsEachModeOnceThePlayerIsLookedUp() throws Exception {
        String notFound = "chat: [Player not found on SunLightTiers! #FF5555]\n";
        // The first /suntiers for each name prints not found at once. After the wait, Steve's
        // modes print one per line, with the icon only on the Vanilla line, while Nobody is still
        // not found.
        assertInOrder(Game.run(dir, true, "/suntiers Steve", "/suntiers Nobody", "wait 2", "/suntiers Steve", "/suntiers Nobody"),
                "> /suntiers Steve\n" + notFound, "> /suntiers Nobody\n" + notFound,
                "[===  #555555][Rankings for Steve #9AD1F0][ === #555555]\n"
                        + "chat:   " + ICON + " [Vanilla:  #9AD1F0][HT3 #9AD1F0]\n"
                        + "chat:   [Sword:  #9AD1F0][LT2 #9AD1F0]\nchat:   [Uhc:  #9AD1F0][HT4 #9AD1F0]\n",
                "> /suntiers Nobody\n" + notFound);
    }

    @Test
    void mistypedCommandsPrintTheErrorAndTheGameGoesOn() throws Exception {
        // A command missing its argument and an unknown command both print the dispatcher error to
        // chat, and the next command still opens its screen.
        assertInOrder(Game.run(dir, true, "/suntiers", "/nosuch", "/suntagger"),
                "> /suntiers\nchat: [Unknown or incomplete command", "> /nosuch\nchat: [Unknown or incomplete command",
                "> /suntagger\nscreen: SunLightTagger");
    }

    @Test
    void chatLinesNamingAnOnlinePlayerEarlyAndWholeGetTheirTier() throws Exception {
        // A name that starts the line is tagged, while Steve at the end of a line and the Steve
        // inside Stevenson are left plain. Clicking Chat: ON turns chat tagging off; clicking it
        // again turns it back on, and then Enabled: ON turns the whole mod off, so both later
        // lines are plain.
        assertInOrder(Game.run(dir, true, "tab", "wait 2", "chat Steve hello", "system Alex joined the game",
                        "system The quick brown fox jumps over a lazy Steve", "system Stevenson waved",
                        "/suntagger", "click Chat: ON", "chat Steve hi", "click Chat: OFF", "click Enabled: ON", "chat Steve hey"),
                "chat: " + ICON + "[HT3 #FF5555] ┃ <Steve> hello\n",
                "chat: " + ICON + "[LT4 #55FFFF] ┃ Alex joined the game\n",
                "chat: The quick brown fox jumps over a lazy Steve\n", "chat: Stevenson waved\n",
                "chat: <Steve> hi\n", "chat: <Steve> hey\n");
    }

    @Test
    void tabListShowsVanillaTiersInTheirColoursUnlessSwitchedOff() throws Exception {
        String plain = "> tab\ntab: Player\ntab: Steve\ntab: Alex\ntab: Bob\ntab: Notch\n";
        // Before the lookups finish the tab list is plain. After the wait Steve, Alex and Bob show
        // their vanilla tiers in colour, while Notch and the local Player stay plain. With tab
        // tagging off, and then with tab back on but the mod disabled, the list is plain again.
        assertInOrder(Game.run(dir, true, "tab", "wait 2", "tab", "/suntagger", "click Tab List: ON", "tab",
                        "click Tab List: OFF", "click Enabled: ON", "tab"),
                plain, "> tab\ntab: Player\ntab: " + ICON + "[HT3 #FF5555] ┃ Steve\ntab: " + ICON + "[LT4 #55FFFF] ┃ Alex\n"
                        + "tab: " + ICON + "[LT5 #FFFFFF] ┃ Bob\ntab: Notch\n", plain, plain);
    }

    @Test
    void namesShowTheTierAndADarkGreySeparatorUnlessDisabled() throws Exception {
        // Tagged names put the coloured tier first, then a separator in #555555, then the name.
        // Notch stays plain, and after Enabled is switched off every name is plain again.
        assertInOrder(Game.run(dir, true, "names", "wait 2", "names", "/suntagger", "click Enabled: ON", "names"), "> names\nname: Player\nname: Steve\n",
                "name: Player\nname: " + ICON + "[HT3 #FF5555][ ┃  #555555]Steve\nname: " + ICON + "[LT4 #55FFFF][ ┃  #555555]Alex\n",
                "name: Notch\n", "> names\nname: Player\nname: Steve\nname: Alex\nname: Bob\nname: Notch\n");
    }
}
