// Stand-in for Minecraft's Screen: a title, its widgets and the focused one. Rendering draws the
// widgets; Escape closes the screen.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    public final class_2561 title;
    public final List<class_339> widgets = new ArrayList<>();
    public class_339 focused;
    public int field_22789;
    public int field_22790;
    protected class_327 field_22793;
    protected class_310 field_22787;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    final void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        field_22793 = new class_327();
        widgets.clear();
        focused = null;
        method_25426();
    }

    protected void method_25426() {
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        widgets.forEach(widget -> widget.render(context));
    }

    public void method_25393() {
    }

    public boolean method_25404(class_11908 input) {
        // Escape closes without asking method_25421, and other keys never reach the focused
        // widget, unlike Minecraft's Screen.
        if (input.key() != 256) return false;
        method_25419();
        return true;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public boolean method_25421() {
        return true;
    }

    protected <T extends class_339> T method_37063(T widget) {
        widgets.add(widget);
        return widget;
    }

    public void method_25395(class_339 widget) {
        if (focused != null) focused.method_25365(false);
        focused = widget;
        // Null throws here, while Minecraft's Screen accepts it to clear focus.
        widget.method_25365(true);
    }
}
