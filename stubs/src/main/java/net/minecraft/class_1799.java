// Stand-in for the game's item stack, not the game: an item with a name, or none.
package net.minecraft;

public class class_1799 {
    public static final class_1799 EMPTY = new class_1799(null);

    private final String name;

    public class_1799(String name) {
        this.name = name;
    }

    public boolean method_7960() {
        return name == null;
    }

    public class_2561 method_7964() {
        return class_2561.literal(name);
    }
}
