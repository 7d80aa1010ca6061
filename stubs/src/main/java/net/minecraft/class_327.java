// Stand-in for the game's text renderer, not the game: a fixed width for each character.
package net.minecraft;

public class class_327 {
    /**
     * Fixed six pixels per character here; the game measures each glyph's width.
     */
    public int method_1727(String text) {
        return text.length() * 6;
    }
}
