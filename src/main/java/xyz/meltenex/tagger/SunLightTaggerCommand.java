/*
 * Registers two client commands. suntagger opens the settings screen with no parent. suntiers
 * <player> prints that player's per-mode tiers to chat. Both hand their work to class_310's
 * execute instead of doing it inside the command callback. Tier data comes from
 * SunLightTagger.getTierManager(), which is assigned before register is called.
 */
package xyz.meltenex.tagger;

import com.mojang.brigadier.arguments.StringArgumentType;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_5250;

public class SunLightTaggerCommand {
    
    /**
     * ARGB with full alpha, used for the heading and each mode line.
     */
    private static final int BABY_BLUE = 0xFF9AD1F0;
    
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommandManager.literal("suntagger")
                    .executes(context -> {
                        class_310.method_1551().execute(() -> {
                            // A null parent means closing this screen calls method_1507(null).
                            class_310.method_1551().method_1507(new SunLightTaggerScreen(null));
                        });
                        return 1;
                    }));
            
            dispatcher.register(ClientCommandManager.literal("suntiers")
                    .then(ClientCommandManager.argument("player", StringArgumentType.word())
                            .executes(context -> {
                                String username = StringArgumentType.getString(context, "player");
                                
                                class_310.method_1551().execute(() -> {
                                    showPlayerInfo(username);
                                });
                                
                                // Returns 1 right away, before the deferred output is shown.
                                return 1;
                            })));
        });
    }
    
    private static void showPlayerInfo(String username) {
        class_310 client = class_310.method_1551();
        // Every message goes through field_1724, so while it is null the command prints nothing.
        if (client.field_1724 == null) return;

        TierManager.TierInfo tierInfo = SunLightTagger.getTierManager().getTier(username);

        // Any one field being set counts as found. Example: only points set with modeTiers null
        // prints no error and no lines.
        boolean hasData = tierInfo != null && (
            tierInfo.tierCode() != null ||
            tierInfo.region() != null ||
            tierInfo.points() != null ||
            tierInfo.globalRank() != null ||
            (tierInfo.modeTiers() != null && !tierInfo.modeTiers().isEmpty()));

        if (!hasData) {
            client.field_1724.method_7353(
                    class_2561.method_43470("Player not found on SunLightTiers!")
                            .method_27694(style -> style.method_10977(class_124.field_1061)),
                    false);
            return;
        }

        // If modeTiers is empty but another field is set, only the header prints.
        if (tierInfo.modeTiers() != null) {
            client.field_1724.method_7353(
                    class_2561.method_43470("")
                            .method_10852(class_2561.method_43470("=== ").method_27694(style -> style.method_10977(class_124.field_1063)))
                            .method_10852(class_2561.method_43470("Rankings for " + username)
                                    .method_27694(style -> style.method_36139(BABY_BLUE)))
                            .method_10852(class_2561.method_43470(" ===").method_27694(style -> style.method_10977(class_124.field_1063))),
                    false);

            // Lines appear in the map's iteration order.
            for (var entry : tierInfo.modeTiers().entrySet()) {
                String modeId = entry.getKey();
                TierManager.ModeTier mt = entry.getValue();
                // Upper-cases only the first letter, so "sword" becomes "Sword".
                String modeName = Character.toUpperCase(modeId.charAt(0)) + modeId.substring(1);

                class_2561 emoji = EmojiManager.getIcon(modeId);

                class_5250 tierLine = class_2561.method_43470("  ");
                // EmojiManager gives a non-empty icon only for "vanilla". That line reads icon,
                // space, then "Vanilla: " and the tier; other modes have neither icon nor space.
                if (!emoji.getString().isEmpty()) {
                    tierLine.method_10852(emoji).method_10852(class_2561.method_43470(" "));
                }
                tierLine.method_10852(class_2561.method_43470(modeName + ": ")
                                .method_27694(style -> style.method_36139(BABY_BLUE)))
                        .method_10852(class_2561.method_43470(mt.tier())
                                .method_27694(style -> style.method_36139(BABY_BLUE)));

                client.field_1724.method_7353(tierLine, false);
            }
        }
    }
}
