/*
 * Registers five hotkeys in one shared category and turns their presses into HUD slot commands.
 * register() must run first, because handlePressedKeys reads the slot fields it fills. Each key's
 * position maps to a slot index from 0 to 4. Each command is sent through BloodlineNetworking
 * first and falls back to the chat path if that send is refused.
 */
package dev.galranix.bloodlinehotkeys.client;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

public final class BloodlineKeybindings {
    /**
     * Every binding built by register(String, int) carries this same category.
     */
    private static final class_304.class_11900 CATEGORY =
            class_304.class_11900.method_74698(class_2960.method_60655("bloodline_hotkeys", "hotkeys"));

    private static class_304 slot1;
    private static class_304 slot2;
    private static class_304 slot3;
    private static class_304 slot4;
    private static class_304 slot5;

    private BloodlineKeybindings() {
    }

    public static void register() {
        slot1 = register("key.bloodline.slot1", GLFW.GLFW_KEY_V);
        slot2 = register("key.bloodline.slot2", GLFW.GLFW_KEY_B);
        slot3 = register("key.bloodline.slot3", GLFW.GLFW_KEY_N);
        slot4 = register("key.bloodline.slot4", GLFW.GLFW_KEY_G);
        slot5 = register("key.bloodline.slot5", GLFW.GLFW_KEY_H);
    }

    public static void handlePressedKeys(class_310 client, BloodlineClientHudState hudState) {
        // Returns early unless the HUD is enabled, the two client fields are non-null and
        // field_1755 is null; the later method_1562 call depends on this check.
        if (!hudState.enabled() || client.field_1724 == null || client.method_1562() == null || client.field_1755 != null) {
            return;
        }

        consume(slot1, client, hudState, 0);
        consume(slot2, client, hudState, 1);
        consume(slot3, client, hudState, 2);
        consume(slot4, client, hudState, 3);
        consume(slot5, client, hudState, 4);
    }

    private static class_304 register(String translationKey, int defaultKey) {
        return KeyBindingHelper.registerKeyBinding(
                new class_304(translationKey, class_3675.class_307.field_1668, defaultKey, CATEGORY)
        );
    }

    private static void consume(class_304 keyBinding, class_310 client, BloodlineClientHudState hudState, int slotIndex) {
        // Repeats while method_1436 returns true, handling one command for each true result.
        while (keyBinding.method_1436()) {
            if (!hudState.canUseSlot(slotIndex)) {
                continue;
            }

            // Relies on canUseSlot having approved this index; slotIndex is the key's position, so
            // slot3 reads index 2.
            BloodlineHudSlot slot = hudState.slots().get(slotIndex);
            // Fall back to a plain chat command when the hotkey channel is unavailable
            if (!BloodlineNetworking.sendHotkey(slot.command())) {
                // Passes slot.command() as given, without the trim that sendHotkey applies.
                client.method_1562().method_45730(slot.command());
            }
        }
    }
}
