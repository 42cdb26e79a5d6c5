package xyz.meltenex.tagger;

import java.util.Map;
import java.util.Set;

import net.minecraft.class_11719;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

/**
 * Provides mode icons from the {@code sunlighttagger:gamemode} font.
 *
 * <p>Each mode has its own PUA codepoint (\ue000–\ue007). Only modes listed
 * in {@link #AVAILABLE_ICONS} get an icon; all others yield an empty component.
 */
public final class EmojiManager {

    private EmojiManager() {}

    private static final class_11719.class_11721 GAMEMODE_FONT =
            new class_11719.class_11721(class_2960.method_60655("sunlighttagger", "gamemode"));

    /** Mode IDs with a custom icon available in the font. */
    private static final Set<String> AVAILABLE_ICONS =
            Set.of("vanilla");

    /** PUA codepoint for each gamemode. */
    private static final Map<String, Character> MODE_CHARS = Map.of(
            "vanilla",  '\uE000',
            "uhc",      '\uE001',
            "pot",      '\uE002',
            "smp",      '\uE003',
            "sword",    '\uE004',
            "axe",      '\uE005',
            "mace",     '\uE006',
            "nethop",   '\uE007');

    /** Returns {@code true} if a custom icon has been added for this mode. */
    public static boolean hasIcon(String modeId) {
        if (modeId == null) return false;
        // Lower-casing makes lookups case-insensitive, so "Vanilla" and "VANILLA" both match; the
        // set and map keys must stay lower-case.
        return AVAILABLE_ICONS.contains(modeId.toLowerCase());
    }

    /** Returns the icon for the given mode, or an empty component if none exists. */
    public static class_2561 getIcon(String modeId) {
        if (modeId == null) return class_2561.method_43473();
        modeId = modeId.toLowerCase();
        // A mode that has a codepoint but is not in AVAILABLE_ICONS, such as "uhc", still gets no
        // icon; a mode must be listed in both to render.
        if (!AVAILABLE_ICONS.contains(modeId)) {
            return class_2561.method_43473();
        }
        Character ch = MODE_CHARS.get(modeId);
        // Covers a mode added to AVAILABLE_ICONS without a matching entry in MODE_CHARS.
        if (ch == null) return class_2561.method_43473();
        class_5250 text = class_2561.method_43470(String.valueOf(ch));
        text.method_10862(class_2583.field_24360.method_27704(GAMEMODE_FONT));
        return text;
    }
}
