// Stand-in for Minecraft's skin drawer: prints the texture drawn, or that it is missing.
package net.minecraft;

public class class_7532 {
    public static void method_44445(class_332 context, class_2960 texture, int x, int y, int size,
                                    boolean hatVisible, boolean upsideDown, int color) {
        boolean registered = class_310.method_1551().method_1531().textures.containsKey(texture);
        context.lines.add("skin: " + texture + (registered ? "" : " (missing texture)"));
    }
}
