/*
 * Client entry point: creates the single TierManager, then registers the commands that read it
 * through the static getter.
 */
package xyz.meltenex.tagger;

import net.fabricmc.api.ClientModInitializer;

public class SunLightTagger implements ClientModInitializer {

    private static TierManager tierManager;

    @Override
    public void onInitializeClient() {
        tierManager = new TierManager();
        
        SunLightTaggerCommand.register();

        System.out.println("SunLightTagger loaded!");
    }

    public static TierManager getTierManager() {
        return tierManager;
    }

}
