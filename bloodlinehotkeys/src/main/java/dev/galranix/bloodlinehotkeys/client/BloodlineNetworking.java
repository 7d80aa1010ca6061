/*
 * Defines a client-to-server payload carrying one command string and sends hotkey commands through
 * it. sendHotkey's boolean result tells callers whether they need a fallback.
 */
package dev.galranix.bloodlinehotkeys.client;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class BloodlineNetworking {
    private static final class_8710.class_9154<HotkeyPayload> HOTKEY_PAYLOAD_ID =
            new class_8710.class_9154<>(class_2960.method_60655("bloodline", "hotkey"));
    /**
     * Writes one string and reads one string back, so these two lambdas must stay in step.
     */
    private static final class_9139<class_9129, HotkeyPayload> HOTKEY_CODEC = class_9139.method_56438(
            (payload, buffer) -> buffer.method_10814(payload.command()),
            buffer -> new HotkeyPayload(buffer.method_10800(64))
    );

    private static boolean registered;

    private BloodlineNetworking() {
    }

    public static void registerPayloads() {
        // The static flag turns repeat calls into no-ops, so the id is registered only once.
        if (registered) {
            return;
        }

        PayloadTypeRegistry.playC2S().register(HOTKEY_PAYLOAD_ID, HOTKEY_CODEC);
        registered = true;
    }

    static boolean sendHotkey(String command) {
        // Refuses null or blank text, so "   " returns false, and also refuses when canSend is
        // false.
        if (command == null || command.isBlank() || !ClientPlayNetworking.canSend(HOTKEY_PAYLOAD_ID)) {
            return false;
        }

        // Sends trimmed text, so " /cast 1 " goes out as "/cast 1".
        ClientPlayNetworking.send(new HotkeyPayload(command.trim()));
        return true;
    }

    private record HotkeyPayload(String command) implements class_8710 {
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return HOTKEY_PAYLOAD_ID;
        }
    }
}
