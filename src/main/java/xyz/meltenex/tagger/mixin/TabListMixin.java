/*
 * Prefixes a player-list entry's display name with the tier tag after the original method returns,
 * but only when the manager exists and tab display is enabled. The result is built as icon (if
 * non-empty), coloured tier code, separator and then the original name, and it replaces the return
 * value.
 */
package xyz.meltenex.tagger.mixin;

import net.minecraft.class_2561;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_640;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xyz.meltenex.tagger.EmojiManager;
import xyz.meltenex.tagger.SunLightTagger;
import xyz.meltenex.tagger.TierManager;

@Mixin(class_640.class)
public abstract class TabListMixin {

    @Inject(method = "method_2971", at = @At("RETURN"), cancellable = true)
    private void sunlighttagger$prependTierToTab(CallbackInfoReturnable<class_2561> cir) {
        TierManager manager = SunLightTagger.getTierManager();
        if (manager == null || !manager.getConfig().isEnabled() || !manager.getConfig().isShowInTab()) return;

        class_640 entry = (class_640)(Object)this;
        String username = entry.method_2966().name();

        var info = manager.getTier(username);
        // Players with no tier info or no tier code keep the original return value untouched.
        if (info == null || info.tierCode() == null) return;

        class_5250 result = class_2561.method_43473();

        // Иконка из пака через EmojiManager, если она есть
        class_2561 icon = EmojiManager.getIcon("vanilla");
        if (!icon.getString().isEmpty()) {
            result.method_10852(icon);
        }

        class_5250 tier = class_2561.method_43470(info.tierCode())
                .method_27694(style -> style.method_27703(class_5251.method_27717(parseColor(info.colorHex()))));
        result.method_10852(tier);
        result.method_10852(class_2561.method_43470(" ┃ ")); // Разделитель

        // Исходное отображаемое имя, а если его нет — ник игрока
        class_2561 original = cir.getReturnValue();
        // The original method may return null; the plain username is used in its place so the tag
        // is still followed by a name.
        result.method_10852(original != null ? original : class_2561.method_43470(username));

        cir.setReturnValue(result);
    }

    /**
     * Same conversion as the chat hook: "#00FF00" becomes 0x00FF00, and anything missing or
     * unparsable becomes white.
     */
    private static int parseColor(String hex) {
        if (hex == null || hex.isBlank()) return 0xFFFFFF;
        try { return Integer.parseInt(hex.replace("#", ""), 16); }
        catch (Exception e) { return 0xFFFFFF; }
    }
}
