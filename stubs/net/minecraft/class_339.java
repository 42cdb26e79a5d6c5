// Stand-in for Minecraft's clickable widget: a label and focus.
package net.minecraft;

public abstract class class_339 {
    protected class_2561 message;
    private boolean focused;

    /**
     * Position and size are not kept, unlike Minecraft's widget.
     */
    protected class_339(class_2561 message) {
        this.message = message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public boolean method_25370() {
        return focused;
    }

    public void method_25365(boolean focused) {
        this.focused = focused;
    }

    abstract void render(class_332 context);
}
