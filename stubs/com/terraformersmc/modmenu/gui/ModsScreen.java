// Stand-in for Mod Menu's Mods screen: a Configure button for each mod with a modmenu
// entrypoint, which opens the mod's config screen with this screen as its parent, and Done.
package com.terraformersmc.modmenu.gui;

import com.terraformersmc.modmenu.api.ModMenuApi;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class ModsScreen extends class_437 {
    public ModsScreen() {
        super(class_2561.method_43470("Mods"));
    }

    @Override
    protected void method_25426() {
        for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
            method_37063(class_4185.method_46430(class_2561.method_43470("Configure"),
                    button -> field_22787.method_1507(api.getModConfigScreenFactory().create(this))).method_46431());
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), button -> method_25419()).method_46431());
    }
}
