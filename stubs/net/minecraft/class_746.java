// Stand-in for Minecraft's local player: its messages go to the chat hud.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_1657 {
    public class_746(GameProfile profile) {
        super(profile);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        class_310.method_1551().chatHud.method_1812(message);
    }
}
