// Stand-in for the game's render tick counter, not the game.
package net.minecraft;

public class class_9779 {
}
