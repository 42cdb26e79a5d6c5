/*
 * Prefixes incoming chat lines with the sender's tier tag, hooking both addMessage entry points
 * named in the class comment. Each hook runs processMessage. When that returns a new Text, the
 * hook cancels the original call and re-invokes the same method with the prefixed text, and a
 * per-thread flag makes that nested call pass straight through. processMessage finds the sender by
 * matching player-list names near the start of the message, asks TierManager for the tier, and
 * builds icon, coloured code, separator and then the original message.
 */
package xyz.meltenex.tagger.mixin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_338;
import net.minecraft.class_5250;
import net.minecraft.class_5251;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_7469;
import net.minecraft.class_7591;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import xyz.meltenex.tagger.EmojiManager;
import xyz.meltenex.tagger.SunLightTagger;
import xyz.meltenex.tagger.TierManager;

/**
 * Добавляет тир отправителя к сообщениям чата в обеих точках входа addMessage.
 * Иконку берёт из xyz.meltenex.tagger.EmojiManager.
 */
@Mixin(class_338.class)
public abstract class ChatTierMixin {

    // Защита от повторной обработки при вызове addMessage с изменённым текстом
    @Unique
    private static final ThreadLocal<Boolean> sunlighttagger$reentry = ThreadLocal.withInitial(() -> false);

    /**
     * Names are looked for only in the first 32 characters, so a name that starts at index 40 is
     * never found.
     */
    @Unique
    private static final int SENDER_SEARCH_WINDOW = 32;

    // ── ТОЧКА ВХОДА 1: addMessage(Text) ────────────────────────────────────────
    @Inject(method = "method_1812(Lnet/minecraft/class_2561;)V", at = @At("HEAD"), cancellable = true)
    private void sunlighttagger$prependTierToChat1Arg(class_2561 message, CallbackInfo ci) {
        // The flag is set only while this hook re-invokes the method below, so the nested call
        // skips processing instead of prefixing twice and recursing without end.
        if (sunlighttagger$reentry.get()) return;

        class_2561 modified = sunlighttagger$processMessage(message);

        // processMessage returns the very same instance whenever it declines, so an identity
        // comparison tells whether anything was added.
        if (modified == message) return; // без изменения — ванильный путь

        ci.cancel();
        // Clearing the flag in finally means an exception in the nested call cannot leave this
        // thread's later messages unprocessed.
        sunlighttagger$reentry.set(true);
        try {
            ((class_338) (Object) this).method_1812(modified);
        } finally {
            sunlighttagger$reentry.set(false);
        }
    }

    // ── ТОЧКА ВХОДА 2: addMessage(Text, signature, indicator) ──────────────────
    @Inject(
            method = "method_44811(Lnet/minecraft/class_2561;Lnet/minecraft/class_7469;Lnet/minecraft/class_7591;)V",
            at = @At("HEAD"),
            cancellable = true
    )
    private void sunlighttagger$prependTierToChat3Arg(
            class_2561 message, class_7469 signature, class_7591 indicator, CallbackInfo ci) {
        // Same reentry guard and re-invoke pattern as the one-argument hook, with signature and
        // indicator passed through unchanged.
        if (sunlighttagger$reentry.get()) return;

        class_2561 modified = sunlighttagger$processMessage(message);

        if (modified == message) return;

        ci.cancel();
        sunlighttagger$reentry.set(true);
        try {
            ((class_338) (Object) this).method_44811(modified, signature, indicator);
        } finally {
            sunlighttagger$reentry.set(false);
        }
    }

    // ── ВНУТРЕННЯЯ ЛОГИКА: Находим тир отправителя по имени ────────────────────
    @Unique
    private static class_2561 sunlighttagger$processMessage(class_2561 message) {
        TierManager manager = SunLightTagger.getTierManager();
        if (manager == null || !manager.getConfig().isEnabled() || !manager.getConfig().isShowInChat()) {
            return message;
        }

        class_310 client = class_310.method_1551();
        class_634 networkHandler = client.method_1562();
        if (networkHandler == null) return message;

        String msgStr = message.getString();
        if (msgStr.isEmpty()) return message;

        // Math.min keeps substring inside the string, so a message shorter than 32 characters is
        // searched whole.
        String window = msgStr.substring(0, Math.min(msgStr.length(), SENDER_SEARCH_WINDOW));

        String matchedName = null;
        int matchedStart = Integer.MAX_VALUE;

        for (class_640 entry : networkHandler.method_2880()) {
            String name = entry.method_2966().name();
            if (name == null || name.isEmpty()) continue;

            // Pattern.quote makes regex characters in a name literal, and the word boundaries stop
            // a name matching inside a longer word, for example "Al" inside "Alex".
            Matcher matcher = Pattern.compile("\\b" + Pattern.quote(name) + "\\b").matcher(window);
            // The earliest position wins; on equal starts the entry seen first keeps the match
            // because the comparison is strict.
            if (matcher.find() && matcher.start() < matchedStart) {
                matchedStart = matcher.start();
                matchedName = name;
            }
        }

        if (matchedName == null) return message;

        TierManager.TierInfo info = manager.getTier(matchedName);
        if (info == null || info.tierCode() == null) return message;

        // Собираем префикс
        class_5250 result = class_2561.method_43473();

        // 1. Кастомная иконка из пака через EmojiManager
        class_2561 icon = EmojiManager.getIcon("vanilla");
        if (!icon.getString().isEmpty()) {
            result.method_10852(icon);
        }

        // 2. Код тира с цветом
        class_5250 tier = class_2561.method_43470(info.tierCode())
                .method_27694(style -> style.method_27703(class_5251.method_27717(parseColor(info.colorHex()))));
        result.method_10852(tier);

        // 3. Разделитель
        result.method_10852(class_2561.method_43470(" ┃ "));

        // 4. Оригинальное сообщение
        result.method_10852(message);

        return result;
    }

    /**
     * Strips every "#" and parses base 16, so "#FF8800" gives 0xFF8800. Null, blank or unparsable
     * text such as "red", or values beyond the int range such as "FFFFFFFF", fall back to white
     * 0xFFFFFF.
     */
    private static int parseColor(String hex) {
        if (hex == null || hex.isBlank()) return 0xFFFFFF;
        try { return Integer.parseInt(hex.replace("#", ""), 16); }
        catch (Exception e) { return 0xFFFFFF; }
    }
}
