// Stand-in for Minecraft's message signature.
package net.minecraft;

public class class_7469 {
}
