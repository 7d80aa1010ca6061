// Stand-in for the game's draw context, not the game: keeps each draw call as a line of text.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class class_332 {
    private final int scaledWidth;
    private final int scaledHeight;
    private final List<String> calls = new ArrayList<>();

    public class_332(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    public List<String> calls() {
        return calls;
    }

    public int method_51421() {
        return scaledWidth;
    }

    public int method_51443() {
        return scaledHeight;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        calls.add(String.format("fill %d,%d to %d,%d #%08X", x1, y1, x2, y2, color));
    }

    // Names the texture and whether it is on the classpath, where the game's texture manager would look
    public void method_25290(RenderPipeline pipeline, class_2960 texture, int x, int y, float u, float v,
                             int width, int height, int textureWidth, int textureHeight) {
        String asset = "assets/" + texture.namespace() + "/" + texture.path();
        boolean found = Thread.currentThread().getContextClassLoader().getResource(asset) != null;
        calls.add(String.format("texture %s %s at %d,%d %dx%d", texture, found ? "found" : "missing", x, y, width, height));
    }

    public void method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        calls.add(String.format("text \"%s\" at %d,%d #%08X", text, x, y, color));
    }
}
