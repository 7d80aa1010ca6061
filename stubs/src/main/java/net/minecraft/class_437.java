// Stand-in for the game's screen, not the game.
package net.minecraft;

public class class_437 {
}
