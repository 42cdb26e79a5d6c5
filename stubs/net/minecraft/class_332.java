// Stand-in for Minecraft's draw context: the renderer prints what is drawn, not pixels. Text
// whose colour has no alpha is not drawn, as in the game.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    public final List<String> lines = new ArrayList<>();

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        method_25303(textRenderer, text, centerX, y, color);
    }

    public void method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        if (color >>> 24 != 0) lines.add(String.format("text: \"%s\" #%06X", text, color & 0xFFFFFF));
    }
}
