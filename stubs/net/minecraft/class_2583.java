// Stand-in for Minecraft's Style: a colour and a font, each unset (inherited) when null.
package net.minecraft;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(null, null);

    private final Integer color;
    private final class_11719 font;

    private class_2583(Integer color, class_11719 font) {
        this.color = color;
        this.font = font;
    }

    /**
     * A null colour throws here, while Minecraft's Style takes null to clear the colour.
     */
    public class_2583 method_27703(class_5251 color) {
        return new class_2583(color.rgb(), font);
    }

    public class_2583 method_36139(int rgb) {
        return method_27703(class_5251.method_27717(rgb));
    }

    public class_2583 method_10977(class_124 formatting) {
        return method_36139(formatting.rgb);
    }

    public class_2583 method_27704(class_11719 font) {
        return new class_2583(color, font);
    }

    class_2583 inherit(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, font != null ? font : parent.font);
    }

    @Override
    public String toString() {
        return (color != null ? String.format(" #%06X", color & 0xFFFFFF) : "")
                + (font instanceof class_11719.class_11721 f ? " font=" + f.id() : "");
    }
}
