// Stand-in for Minecraft's chat hud: each line added is printed to the console.
package net.minecraft;

public class class_338 {
    public void method_1812(class_2561 message) {
        method_44811(message, null, null);
    }

    public void method_44811(class_2561 message, class_7469 signature, class_7591 indicator) {
        System.out.println("chat: " + message);
    }
}
