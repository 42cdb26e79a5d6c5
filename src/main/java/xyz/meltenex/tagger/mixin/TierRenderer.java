/*
 * Wraps the value returned by the player's display-name method, putting the tier icon, coloured
 * tier code and a dark grey separator before the original name. Unlike the chat and tab hooks, it
 * checks only the global enabled flag. Any exception thrown while building is logged and the
 * unmodified name is returned, so a failure drops only the tag.
 */
package xyz.meltenex.tagger.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import java.util.logging.Level;
import java.util.logging.Logger;

import net.minecraft.class_124;
import net.minecraft.class_1657;
import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_5251;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import xyz.meltenex.tagger.EmojiManager;
import xyz.meltenex.tagger.SunLightTagger;
import xyz.meltenex.tagger.TierManager;

/**
 * Добавляет тир к отображаемому имени игрока.
 * Берёт данные от TierManager и иконку от EmojiManager.
 */
@Mixin(class_1657.class)
public abstract class TierRenderer {

    /**
     * A java.util.logging logger, used only by the catch block below.
     */
    private static final Logger LOGGER = Logger.getLogger("SunLightTagger");

    @ModifyReturnValue(method = "method_5476", at = @At("RETURN"))
    private class_2561 sunlighttagger$prependTier(class_2561 original) {
        try {
            TierManager manager = SunLightTagger.getTierManager();
            if (manager == null || !manager.getConfig().isEnabled()) return original;

            class_1657 player = (class_1657) (Object) this;
            String username = player.method_7334().name();

            var info = manager.getTier(username);
            if (info == null || info.tierCode() == null) return original;

            class_5250 result = class_2561.method_43473();

            // 1. Иконка из пака через EmojiManager
            class_2561 icon = EmojiManager.getIcon("vanilla");
            // This hook, unlike the other two, also tolerates a null icon.
            if (icon != null && !icon.getString().isEmpty()) {
                result.method_10852(icon);
            }

            // 2. Код тира с цветом
            class_5250 tier = class_2561.method_43470(info.tierCode())
                    .method_27694(style -> style.method_27703(class_5251.method_27717(parseColor(info.colorHex()))));
            result.method_10852(tier);

            // 3. Тёмно-серый разделитель
            result.method_10852(class_2561.method_43470(" ┃ ").method_27692(class_124.field_1063));

            // 4. Оригинальное имя с его форматированием
            result.method_10852(original != null ? original : class_2561.method_43470(username));

            return result;

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "SunLightTagger: failed to render tier tag, skipping this call.", e);
            // Returning the untouched value keeps the name displayed even when the tier lookup or
            // styling throws.
            return original;
        }
    }

    /**
     * Parses hex after removing "#", so "#3366FF" gives 0x3366FF; null, blank or bad input gives
     * white.
     */
    private static int parseColor(String hex) {
        if (hex == null || hex.isBlank()) return 0xFFFFFF;
        try { return Integer.parseInt(hex.replace("#", ""), 16); }
        catch (Exception e) { return 0xFFFFFF; }
    }
}
