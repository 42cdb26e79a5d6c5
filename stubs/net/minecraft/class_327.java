// Stand-in for Minecraft's text renderer: a fixed 6 px per character and 9 px lines.
package net.minecraft;

public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        return 6 * text.length();
    }
}
