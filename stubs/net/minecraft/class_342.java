// Stand-in for Minecraft's text field: its text, placeholder and maximum length.
package net.minecraft;

public class class_342 extends class_339 {
    private String text = "";
    private class_2561 placeholder;
    private int maxLength = 32;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(message);
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    public void method_1880(int maxLength) {
        // Text already longer than the new maximum is not cut here, unlike Minecraft's field,
        // which trims it.
        this.maxLength = maxLength;
    }

    public String method_1882() {
        return text;
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    @Override
    void render(class_332 context) {
        context.lines.add("field: " + (text.isEmpty() && placeholder != null ? "<" + placeholder.getString() + ">" : text));
    }
}
