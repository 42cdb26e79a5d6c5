// Stand-in for Minecraft's texture.
package net.minecraft;

public abstract class class_1044 {
}
