// Stand-in for the game's key binding, not the game: counts the presses of its key.
package net.minecraft;

public class class_304 {
    public final String translationKey;
    public final int keyCode;
    public final class_11900 category;
    private int timesPressed;

    /**
     * The input type is ignored here, unlike the game, which builds the bound key from it.
     */
    public class_304(String translationKey, class_3675.class_307 type, int keyCode, class_11900 category) {
        this.translationKey = translationKey;
        this.keyCode = keyCode;
        this.category = category;
    }

    public void press() {
        timesPressed++;
    }

    // True once for each press not yet taken
    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }

    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) {
            return new class_11900(id);
        }
    }
}
