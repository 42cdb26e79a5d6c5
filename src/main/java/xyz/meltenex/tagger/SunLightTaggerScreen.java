/*
 * A settings screen with three toggle buttons plus Search and Done. Each toggle takes its first
 * label from TierManager's config. On click it calls the matching toggle method, then reads the
 * config again to relabel itself. All buttons are 150 wide, centered on field_22789/2, with y
 * offsets from field_22790/2. Closing reopens the parent screen.
 */
package xyz.meltenex.tagger;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public class SunLightTaggerScreen extends class_437 {
    
    /**
     * May be null when opened by the suntagger command.
     */
    private final class_437 parent;
    private class_4185 toggleButton;
    private class_4185 tabToggleButton;
    private class_4185 chatToggleButton;
    
    public SunLightTaggerScreen(class_437 parent) {
        super(class_2561.method_43470("SunLightTagger"));
        this.parent = parent;
    }
    
    @Override
    protected void method_25426() {
        // Positions come from fixed offsets, not from this call order. The toggles sit at -60, -34
        // and -8, 26 apart; Search is at +24 and Done at +64.
        createToggleButton();
        createTabToggleButton();
        createChatToggleButton();
        createSearchButton();
        createDoneButton();
    }
    
    private void createToggleButton() {
        boolean enabled = SunLightTagger.getTierManager().getConfig().isEnabled();
        // x = field_22789/2 - 75 centers the button. Example: with 400 it spans x 125 to 275.
        toggleButton = class_4185.method_46430(
                class_2561.method_43470(enabled ? "Enabled: ON" : "Enabled: OFF"),
                button -> {
                    SunLightTagger.getTierManager().toggleEnabled();
                    // Re-read after toggling rather than negating the old value, so the label
                    // shows what TierManager actually stored.
                    boolean nowEnabled = SunLightTagger.getTierManager().getConfig().isEnabled();
                    button.method_25355(class_2561.method_43470(nowEnabled ? "Enabled: ON" : "Enabled: OFF"));
                })
                .method_46434(this.field_22789 / 2 - 75, this.field_22790 / 2 - 60, 150, 20)
                .method_46431();
        this.method_37063(toggleButton);
    }

    private void createTabToggleButton() {
        boolean showInTab = SunLightTagger.getTierManager().getConfig().isShowInTab();
        tabToggleButton = class_4185.method_46430(
                class_2561.method_43470(showInTab ? "Tab List: ON" : "Tab List: OFF"),
                button -> {
                    SunLightTagger.getTierManager().toggleShowInTab();
                    boolean nowOn = SunLightTagger.getTierManager().getConfig().isShowInTab();
                    button.method_25355(class_2561.method_43470(nowOn ? "Tab List: ON" : "Tab List: OFF"));
                })
                .method_46434(this.field_22789 / 2 - 75, this.field_22790 / 2 - 34, 150, 20)
                .method_46431();
        this.method_37063(tabToggleButton);
    }

    private void createChatToggleButton() {
        boolean showInChat = SunLightTagger.getTierManager().getConfig().isShowInChat();
        chatToggleButton = class_4185.method_46430(
                class_2561.method_43470(showInChat ? "Chat: ON" : "Chat: OFF"),
                button -> {
                    SunLightTagger.getTierManager().toggleShowInChat();
                    boolean nowOn = SunLightTagger.getTierManager().getConfig().isShowInChat();
                    button.method_25355(class_2561.method_43470(nowOn ? "Chat: ON" : "Chat: OFF"));
                })
                .method_46434(this.field_22789 / 2 - 75, this.field_22790 / 2 - 8, 150, 20)
                .method_46431();
        this.method_37063(chatToggleButton);
    }
    
    private void createSearchButton() {
        class_4185 searchButton = class_4185.method_46430(
                class_2561.method_43470("Search"),
                button -> {
                    if (field_22787 != null) {
                        // Passes this screen as the parent so the search screen can come back
                        // here.
                        field_22787.method_1507(new SunLightTaggerSearchScreen(this));
                    }
                })
                .method_46434(this.field_22789 / 2 - 75, this.field_22790 / 2 + 24, 150, 20)
                .method_46431();
        this.method_37063(searchButton);
    }
    
    private void createDoneButton() {
        class_4185 doneButton = class_4185.method_46430(
                class_2561.method_43470("Done"),
                button -> method_25419())
                .method_46434(this.field_22789 / 2 - 75, this.field_22790 / 2 + 64, 150, 20)
                .method_46431();
        this.method_37063(doneButton);
    }
    
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // Drawn after super so the title sits on top, centered 30 above the first button.
        context.method_25300(this.field_22793, "SunLight Tier Tagger", this.field_22789 / 2, this.field_22790 / 2 - 90, 0xFFFFFFFF);
    }
    
    @Override
    public boolean method_25421() {
        return false;
    }
    
    @Override
    public void method_25419() {
        // Shows the parent again, or no screen when the parent is null.
        if (field_22787 != null) {
            field_22787.method_1507(parent);
        }
    }
}
