// Stand-in for Minecraft's message indicator.
package net.minecraft;

public class class_7591 {
}
