// Stand-in for the game's text, not the game: plain strings only.
package net.minecraft;

@FunctionalInterface
public interface class_2561 {
    String getString();

    static class_2561 literal(String text) {
        return () -> text;
    }
}
