/*
 * Holds one HUD ability slot; its cooldown is running while cooldownEndsAt, in epoch millis, is
 * later than now.
 */
package dev.galranix.bloodlinehotkeys.client;

import net.minecraft.class_2960;

public record BloodlineHudSlot(
    int index,
    String id,
    String displayName,
    boolean unlocked,
    String command,
    int previewCooldownSeconds,
    long cooldownDurationMillis,
    long cooldownEndsAt
) {
    public boolean hasCooldown(long now) {
        return this.cooldownEndsAt > now;
    }

    public float cooldownProgress(long now) {
        // Fraction of the cooldown still left, e.g. 15000 of 60000 ms gives 0.25; zero duration
        // gives 0.
        if (!this.hasCooldown(now) || this.cooldownDurationMillis <= 0L) {
            return 0.0f;
        }

        long remaining = this.cooldownEndsAt - now;
        return Math.max(0.0f, Math.min(1.0f, remaining / (float) this.cooldownDurationMillis));
    }

    public class_2960 texture() {
        return class_2960.method_60655("bloodline_hotkeys", "textures/abilities/" + this.id + ".png");
    }
}
