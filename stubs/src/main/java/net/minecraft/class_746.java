// Stand-in for the game's client player, not the game: only the item in the main hand.
package net.minecraft;

public class class_746 {
    public class_1799 mainHand = class_1799.EMPTY;

    public class_1799 method_6047() {
        return mainHand;
    }
}
