// Stand-in for Minecraft's tab-list entry. The server set no tab-list name, so it is null.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile method_2966() {
        return profile;
    }

    public class_2561 method_2971() {
        return null;
    }
}
