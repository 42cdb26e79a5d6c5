// Stand-in for Minecraft's key input: 257 is Enter, 256 Escape.
package net.minecraft;

public record class_11908(int key) {
    public boolean method_74230() {
        return key == 257 || key == 335;
    }
}
