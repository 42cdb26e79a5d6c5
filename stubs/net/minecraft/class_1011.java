// Stand-in for Minecraft's native image: PNG bytes decoded with javax.imageio.
package net.minecraft;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.imageio.ImageIO;

public class class_1011 {
    private class_1011() {
    }

    public static class_1011 method_49277(byte[] png) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        if (image == null) throw new IOException("Bad PNG: not an image");
        // Pixels are dropped here; Minecraft's image keeps them.
        return new class_1011();
    }
}
