/*
 * Shows a player lookup screen with a text field and a Search button, then draws that player's
 * skin and a list of colored profile lines built from the cached tier info. performSearch records
 * the name, starts the tier load and the skin load, and calls applyResult at once with whatever is
 * already cached. If nothing usable is cached, searching stays true and method_25393 re-reads the
 * cache on each call until data arrives or the fetch has ended. applyResult turns a TierInfo into
 * ProfileLine entries in resultLines, and the render pass draws them as label and value pairs.
 * Back hands control to the screen given to the constructor.
 */
package xyz.meltenex.tagger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7532;

public class SunLightTaggerSearchScreen extends class_437 {
    /**
     * Label colors keyed by lowercase mode id, the same keys TierManager stores in modeTiers; any
     * mode not listed here uses DEFAULT_MODE_LABEL_COLOR. Every value has 0xFF in the top byte,
     * the same byte parseHexColor adds to parsed colors.
     */
    private static final Map<String, Integer> MODE_LABEL_COLORS = Map.of(
            "vanilla", 0xFFAA00FF,
            "uhc", 0xFFFF5555,
            "sword", 0xFF55FFFF,
            "pot", 0xFF55FF55,
            "nethop", 0xFFFFAA00,
            "smp", 0xFF00AAAA,
            "axe", 0xFFAAAAAA
    );
    private static final int DEFAULT_MODE_LABEL_COLOR = 0xFFFFFFFF;
    /**
     * Side length of the square the skin is drawn in; the three placeholder texts are centered on
     * this square.
     */
    private static final int SKIN_SIZE = 64;

    /**
     * Screen handed to method_1507 by method_25419 when this screen is left.
     */
    private final class_437 parent;
    private class_342 searchField;
    private class_4185 searchButton;

    /**
     * Null before any search and after a blank one; while it is null, the render pass draws only
     * the title.
     */
    private String searchedUsername = null;
    /**
     * True while the cache holds nothing usable for searchedUsername. It makes the panel show
     * Searching... and makes method_25393 keep polling.
     */
    private boolean searching = false;
    /**
     * Rebuilt from scratch by applyResult; the render pass draws these lines in order.
     */
    private final List<ProfileLine> resultLines = new ArrayList<>();

    public SunLightTaggerSearchScreen(class_437 parent) {
        super(class_2561.method_43470("Search player"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // The field runs from center-100 to center+50 and the button from center+55 to center+100,
        // so the row is 200 wide and centered, with a 5 pixel gap between them.
        this.searchField = new class_342(
                this.field_22793,
                this.field_22789 / 2 - 100,
                this.field_22790 / 2 - 100,
                150,
                20,
                class_2561.method_43470("Search player")
        );
        this.searchField.method_47404(class_2561.method_43470("Type a username..."));
        this.searchField.method_1880(16);
        this.method_37063(searchField);
        this.method_25395(searchField);
        this.searchField.method_25365(true);

        this.searchButton = class_4185.method_46430(class_2561.method_43470("Search"), btn -> performSearch())
                .method_46434(this.field_22789 / 2 + 55, this.field_22790 / 2 - 100, 45, 20)
                .method_46431();
        this.method_37063(searchButton);

        // Back is 150 wide and centered (center-75 to center+75), sitting 40 above the bottom
        // edge.
        class_4185 backButton = class_4185.method_46430(class_2561.method_43470("Back"), btn -> this.method_25419())
                .method_46434(this.field_22789 / 2 - 75, this.field_22790 - 40, 150, 20)
                .method_46431();
        this.method_37063(backButton);
    }

    @Override
    public boolean method_25404(class_11908 input) {
        // Enter in the search field triggers a search
        if (searchField.method_25370() && input.method_74230()) {
            // Returning true keeps this key from also reaching super.method_25404 once the search
            // has started.
            performSearch();
            return true;
        }
        return super.method_25404(input);
    }

    private void performSearch() {
        String username = searchField.method_1882().trim();
        // A blank or whitespace-only name resets all result state, so the screen returns to
        // showing only the title.
        if (username.isEmpty()) {
            this.resultLines.clear();
            this.searchedUsername = null;
            this.searching = false;
            return;
        }

        this.searchedUsername = username;
        this.searching = true;
        // Lines from a previous name are cleared before the new loads begin, so they never show
        // under the new heading.
        this.resultLines.clear();

        // Kick off the tier and skin loads; results are picked up in method_25393 once ready
        SunLightTagger.getTierManager().getTier(username);
        SkinFetcher.getSkin(username);
        // This second call reads whatever is cached now. The in-flight set in TierManager stops it
        // from starting a duplicate fetch. A cached entry shows at once; otherwise searching stays
        // true for polling. Whether a fetch runs is read first, so an ended fetch's result is in
        // the cache by then.
        boolean fetchEnded = !SunLightTagger.getTierManager().isFetching(username);
        applyResult(username, SunLightTagger.getTierManager().getTier(username), fetchEnded);
    }

    private void applyResult(String username, TierManager.TierInfo tier, boolean fetchEnded) {
        // A tierCode on its own does not count as profile data; it is handled separately below as
        // the short one-line form.
        boolean hasProfileData = tier != null && (
                tier.region() != null
                        || tier.points() != null
                        || tier.globalRank() != null
                        || (tier.modeTiers() != null && !tier.modeTiers().isEmpty())
        );

        // With only a tierCode, a single "name -> code" line is shown. With nothing at all,
        // searching stays true and the panel keeps showing Searching... while the fetch runs and
        // method_25393 polls; once the fetch has ended (an unknown player, or a failed fetch cached
        // as empty), the player is reported as not found.
        if (!hasProfileData) {
            if (tier != null && tier.tierCode() != null) {
                this.resultLines.clear();
                this.resultLines.add(new ProfileLine(username + " -> " + tier.tierCode(), 0xFFFFFF55));
                this.searching = false;
            } else if (fetchEnded) {
                this.resultLines.clear();
                this.resultLines.add(new ProfileLine("Player not found on SunLightTiers!", 0xFFFF5555));
                this.searching = false;
            }
            return;
        }

        this.searching = false;
        this.resultLines.clear();

        if (tier.region() != null) {
            this.resultLines.add(ProfileLine.labelValue("Region: ", DEFAULT_MODE_LABEL_COLOR, tier.region(), 0xFF55FF55));
        }

        if (tier.points() != null) {
            // For example, 1200 points with the title "Ace" reads "1200 (Ace)"; with no title it
            // reads "1200".
            String valueText = tier.pointsTitle() != null
                    ? tier.points() + " (" + tier.pointsTitle() + ")"
                    : String.valueOf(tier.points());
            this.resultLines.add(ProfileLine.labelValue("Points: ", DEFAULT_MODE_LABEL_COLOR, valueText, 0xFFAA55FF));
        }

        if (tier.globalRank() != null) {
            this.resultLines.add(ProfileLine.labelValue("Global rank: ", DEFAULT_MODE_LABEL_COLOR, "#" + tier.globalRank(), 0xFFAAAAAA));
        }

        if (tier.modeTiers() != null && !tier.modeTiers().isEmpty()) {
            this.resultLines.add(new ProfileLine("Rankings:", DEFAULT_MODE_LABEL_COLOR));
            // Rows follow the map's iteration order. fetchTier builds a LinkedHashMap, so the
            // rankings appear in the order the API listed the modes.
            for (Map.Entry<String, TierManager.ModeTier> entry : tier.modeTiers().entrySet()) {
                String modeId = entry.getKey();
                TierManager.ModeTier modeTier = entry.getValue();
                // Only the first character is upper-cased, so "sword" becomes "Sword". fetchTier
                // skips blank mode names, so charAt(0) always has a character to read.
                String modeLabel = Character.toUpperCase(modeId.charAt(0)) + modeId.substring(1);
                int labelColor = MODE_LABEL_COLORS.getOrDefault(modeId, DEFAULT_MODE_LABEL_COLOR);
                // A missing or unparsable colorHex falls back to 0xFFFFAA00.
                int tierColor = parseHexColor(modeTier.colorHex(), 0xFFFFAA00);
                this.resultLines.add(ProfileLine.labelValue(modeLabel + ": ", labelColor, modeTier.tier(), tierColor));
            }
        }
    }

    /**
     * Example: "#55FF55" has its "#" stripped, parses to 0x55FF55, and the OR gives 0xFF55FF55. An
     * eight-digit value such as "FF55FF55" is too large for parseInt, which throws, so the
     * fallback is returned.
     */
    private static int parseHexColor(String hex, int fallback) {
        if (hex == null || hex.isBlank()) return fallback;
        try {
            String cleaned = hex.startsWith("#") ? hex.substring(1) : hex;
            return 0xFF000000 | Integer.parseInt(cleaned, 16);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    @Override
    public void method_25393() {
        super.method_25393();

        // Polls on every call until the cache holds something usable or the fetch has ended.
        if (this.searching && this.searchedUsername != null) {
            // Read before getTier, so an ended fetch's result is already in the cache.
            boolean fetchEnded = !SunLightTagger.getTierManager().isFetching(this.searchedUsername);
            TierManager.TierInfo tier = SunLightTagger.getTierManager().getTier(this.searchedUsername);
            // The same acceptance test as applyResult, plus an ended fetch, which applyResult
            // reports as not found.
            if (tier != null && (
                    fetchEnded
                            || tier.tierCode() != null
                            || tier.region() != null
                            || tier.points() != null
                            || tier.globalRank() != null
                            || (tier.modeTiers() != null && !tier.modeTiers().isEmpty())
            )) {
                // applyResult sets searching to false in every branch it reaches from here, so
                // polling stops after this call.
                applyResult(this.searchedUsername, tier, fetchEnded);
            }
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        // The title sits 30 above the search row at center-100. The profile heading sits at
        // center-70, between the row and the skin and panel tops at center-40.
        context.method_25300(
                this.field_22793,
                "Search player",
                this.field_22789 / 2,
                this.field_22790 / 2 - 130,
                0xFFFFFFFF
        );

        if (this.searchedUsername == null) return;

        context.method_25300(
                this.field_22793,
                this.searchedUsername + "'s profile",
                this.field_22789 / 2,
                this.field_22790 / 2 - 70,
                0xFFFFFFFF
        );

        this.renderSkin(context);
        this.renderResultPanel(context);
    }

    private void renderSkin(class_332 context) {
        if (this.searchedUsername == null) return;

        // Read on every render so the drawn state follows the load started in performSearch.
        SkinFetcher.SkinResult skin = SkinFetcher.getSkin(this.searchedUsername);
        // The skin covers x from center-140 to center-76 and y from center-40 to center+24. Its
        // top lines up with the first result line at center-40.
        int skinX = this.field_22789 / 2 - 140;
        int skinY = this.field_22790 / 2 - 40;

        switch (skin.state()) {
            case READY -> class_7532.method_44445(
                    context,
                    skin.textureId(),
                    skinX,
                    skinY,
                    SKIN_SIZE,
                    true,
                    false,
                    0xFFFFFFFF
            );
            // The placeholder text sits at the middle of the square the skin would cover.
            case LOADING -> context.method_25300(
                    this.field_22793,
                    "Loading skin...",
                    skinX + SKIN_SIZE / 2,
                    skinY + SKIN_SIZE / 2,
                    0xFFAAAAAA
            );
            case NOT_FOUND -> context.method_25300(
                    this.field_22793,
                    "No skin found",
                    skinX + SKIN_SIZE / 2,
                    skinY + SKIN_SIZE / 2,
                    0xFFFF5555
            );
            case ERROR -> context.method_25300(
                    this.field_22793,
                    "Skin error",
                    skinX + SKIN_SIZE / 2,
                    skinY + SKIN_SIZE / 2,
                    0xFFFF5555
            );
        }
    }

    private void renderResultPanel(class_332 context) {
        // While waiting, only this marker is drawn, even if resultLines still holds lines.
        if (this.searching) {
            context.method_25300(
                    this.field_22793,
                    "Searching...",
                    this.field_22789 / 2 + 40,
                    this.field_22790 / 2 - 40,
                    0xFFFFFF55
            );
            return;
        }

        if (this.resultLines.isEmpty()) return;

        // Rows are spaced by field_2000 plus 3; with field_2000 at 9, rows sit 12 apart, starting
        // at center-40.
        int lineHeight = this.field_22793.field_2000 + 3;
        int startX = this.field_22789 / 2 - 20;
        int startY = this.field_22790 / 2 - 40;

        int y = startY;
        for (ProfileLine line : this.resultLines) {
            line.draw(context, this.field_22793, startX, y);
            y += lineHeight;
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public void method_25419() {
        // Called by the Back button; parent is only handed to method_1507 when field_22787 is set.
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    /**
     * A line is either a single text (valueText null, built by the two-argument constructor) or a
     * label followed by a value drawn in its own color.
     */
    private record ProfileLine(String labelText, int labelColor, String valueText, int valueColor) {
        ProfileLine(String soloText, int color) {
            this(soloText, color, null, 0);
        }

        static ProfileLine labelValue(String label, int labelColor, String value, int valueColor) {
            return new ProfileLine(label, labelColor, value, valueColor);
        }

        void draw(class_332 context, class_327 textRenderer, int x, int y) {
            context.method_25303(textRenderer, this.labelText, x, y, this.labelColor);
            if (this.valueText != null) {
                // The value starts right where the label ends; for example, a label 40 wide drawn
                // at x puts the value at x+40.
                int labelWidth = textRenderer.method_1727(this.labelText);
                context.method_25303(textRenderer, this.valueText, x + labelWidth, y, this.valueColor);
            }
        }
    }
}
