// Stand-in for Minecraft's MutableText. toString() shows each part with its colour and font, as
// the stand-in console prints texts: [text #RRGGBB font=ns:path]; a font glyph's private-use
// character is shown as its code, \uE000.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.UnaryOperator;

public class class_5250 implements class_2561 {
    private final String content;
    private final List<class_2561> siblings = new ArrayList<>();
    private class_2583 style = class_2583.field_24360;

    class_5250(String content) {
        this.content = content;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> styleUpdater) {
        return method_10862(styleUpdater.apply(style));
    }

    /**
     * Only the formatting's colour is applied, while Minecraft's MutableText also applies bold,
     * italic and the other non-colour formattings.
     */
    public class_5250 method_27692(class_124 formatting) {
        return method_10862(style.method_10977(formatting));
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(content);
        siblings.forEach(text -> out.append(text.getString()));
        return out.toString();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder();
        print(out, class_2583.field_24360);
        return out.toString();
    }

    private void print(StringBuilder out, class_2583 parent) {
        class_2583 own = style.inherit(parent);
        String styleText = own.toString();
        StringBuilder content = new StringBuilder();
        this.content.chars().forEach(c -> content.append(c >= 0xE000 && c <= 0xF8FF ? String.format("\\u%04X", c) : (char) c));
        if (content.length() > 0) out.append(styleText.isEmpty() ? content : "[" + content + styleText + "]");
        siblings.forEach(text -> ((class_5250) text).print(out, own));
    }
}
