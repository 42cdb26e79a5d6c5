/*
 * Gives Mod Menu a factory for the settings screen, passing the screen it came from so closing
 * returns there.
 */
package xyz.meltenex.tagger;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class SunLightTaggerModMenu implements ModMenuApi {
    
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return parent -> new SunLightTaggerScreen(parent);
    }
}
