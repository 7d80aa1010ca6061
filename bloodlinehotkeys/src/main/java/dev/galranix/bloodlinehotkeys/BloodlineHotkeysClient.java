/*
 * Sets up the client side of the mod at startup. It registers network payloads and keybindings,
 * installs the ability HUD renderer over the shared state singleton, and routes incoming game chat
 * lines into that state. Once per client tick it refreshes the state and then handles pressed
 * hotkeys against it.
 */
package dev.galranix.bloodlinehotkeys;

import dev.galranix.bloodlinehotkeys.client.AbilityHudRenderer;
import dev.galranix.bloodlinehotkeys.client.BloodlineClientHudState;
import dev.galranix.bloodlinehotkeys.client.BloodlineKeybindings;
import dev.galranix.bloodlinehotkeys.client.BloodlineNetworking;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;

public final class BloodlineHotkeysClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        BloodlineNetworking.registerPayloads();
        BloodlineKeybindings.register();
        HudRenderCallback.EVENT.register(new AbilityHudRenderer(BloodlineClientHudState.INSTANCE));
        // Hide server sync messages from chat once they have been consumed by the HUD state
        ClientReceiveMessageEvents.ALLOW_GAME.register((message, overlay) -> {
            // captureHiddenMessage returns true for lines it consumed, and negating that makes
            // ALLOW_GAME return false for those lines, which blocks them.
            return !BloodlineClientHudState.INSTANCE.captureHiddenMessage(message.getString());
        });
        // Game messages that were let through are scanned for plain-text bloodline and level
        // hints.
        ClientReceiveMessageEvents.GAME.register((message, overlay) -> {
            BloodlineClientHudState.INSTANCE.captureBloodlineHint(message.getString());
        });

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The state is refreshed first so that key handling in the same tick sees this tick's
            // enabled flag and slot list.
            BloodlineClientHudState.INSTANCE.tick(client);
            BloodlineKeybindings.handlePressedKeys(client, BloodlineClientHudState.INSTANCE);
        });
    }
}
