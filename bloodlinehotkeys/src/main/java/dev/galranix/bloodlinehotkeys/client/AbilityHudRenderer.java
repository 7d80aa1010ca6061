/*
 * Draws the ability HUD once per frame from the shared state. It centres a row of square slots at
 * a fixed height above the bottom of the screen, greying out locked slots and filling cooldowns
 * from the bottom up. Above the row it can add a short notice box and up to two timed status bars.
 * Nothing is drawn when the state is disabled, when field_1724 is null, when field_1690.field_1842
 * is set, or when there are no slots. The current time is read once per frame and passed down, so
 * every element is judged at the same instant.
 */
package dev.galranix.bloodlinehotkeys.client;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_10799;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_9779;

public final class AbilityHudRenderer implements HudRenderCallback {
    /**
     * With a 32-pixel slot and a 26-pixel icon, each side of the icon gets a 3-pixel margin;
     * SLOT_GAP is the space between neighbouring slots.
     */
    private static final int SLOT_SIZE = 32;
    private static final int ICON_SIZE = 26;
    private static final int SLOT_GAP = 7;
    /**
     * Distance from the bottom edge of the screen to the top of the slot row; the notice and the
     * status bars are placed relative to this height.
     */
    private static final int HUD_Y_OFFSET = 100;

    private final BloodlineClientHudState state;

    public AbilityHudRenderer(BloodlineClientHudState state) {
        this.state = state;
    }

    @Override
    public void onHudRender(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        if (!state.enabled() || client.field_1724 == null || client.field_1690.field_1842) {
            return;
        }

        List<BloodlineHudSlot> slots = state.slots();
        if (slots.isEmpty()) {
            return;
        }

        // Total row width with gaps only between slots, for example 3 slots give 3*32 + 2*7 = 110
        // and 5 slots give 188; x then centres that width on the screen.
        int width = slots.size() * SLOT_SIZE + (slots.size() - 1) * SLOT_GAP;
        int x = (context.method_51421() - width) / 2;
        int y = context.method_51443() - HUD_Y_OFFSET;
        long now = System.currentTimeMillis();

        for (int i = 0; i < slots.size(); i++) {
            BloodlineHudSlot slot = slots.get(i);
            // Each slot is 39 pixels to the right of the previous one (its size plus the gap).
            int slotX = x + i * (SLOT_SIZE + SLOT_GAP);
            int background = slot.unlocked() ? 0xAA241911 : 0xAA333333;
            int border = slot.unlocked() ? 0xFFEAD7B2 : 0xFF8A8A8A;

            context.method_25294(slotX, y, slotX + SLOT_SIZE, y + SLOT_SIZE, background);
            drawBorder(context, slotX, y, SLOT_SIZE, border);

            int iconOffset = (SLOT_SIZE - ICON_SIZE) / 2;
            context.method_25290(class_10799.field_56883, slot.texture(), slotX + iconOffset, y + iconOffset, 0.0F, 0.0F, ICON_SIZE, ICON_SIZE, ICON_SIZE, ICON_SIZE);

            // Locked slots get a dark overlay over the icon and never show a cooldown; only
            // unlocked slots can show the cooldown fill.
            if (!slot.unlocked()) {
                context.method_25294(slotX, y, slotX + SLOT_SIZE, y + SLOT_SIZE, 0x99000000);
            } else if (slot.hasCooldown(now)) {
                float progress = slot.cooldownProgress(now);
                // The fill grows from the bottom edge, for example progress 0.5 gives a 16-pixel
                // band, and it is at least 1 pixel high while a cooldown is active.
                int fillHeight = Math.max(1, Math.round(SLOT_SIZE * progress));
                context.method_25294(slotX, y + SLOT_SIZE - fillHeight, slotX + SLOT_SIZE, y + SLOT_SIZE, 0xCFFFFFFF);
            }
        }
        // The notice and the bars are reached only after the empty-slot check, so they are hidden
        // whenever the slot row is.
        renderNotice(context, client, now, x, y, width);
        renderStatusBars(context, client, now);
    }

    /**
     * Four one-pixel strips along the inside edges of the square, drawn over the slot background.
     */
    private static void drawBorder(class_332 context, int x, int y, int size, int color) {
        context.method_25294(x, y, x + size, y + 1, color);
        context.method_25294(x, y + size - 1, x + size, y + size, color);
        context.method_25294(x, y, x + 1, y + size, color);
        context.method_25294(x + size - 1, y, x + size, y + size, color);
    }

    /**
     * Same as drawBorder but for a rectangle of any width and height.
     */
    private static void drawRectBorder(class_332 context, int x, int y, int width, int height, int color) {
        context.method_25294(x, y, x + width, y + 1, color);
        context.method_25294(x, y + height - 1, x + width, y + height, color);
        context.method_25294(x, y, x + 1, y + height, color);
        context.method_25294(x + width - 1, y, x + width, y + height, color);
    }

    /**
     * Void flight takes the base position 18 pixels above the slot row, and the cage bar moves a
     * further 18 up only when the void flight bar is also shown. Otherwise the cage bar takes the
     * base position.
     */
    private void renderStatusBars(class_332 context, class_310 client, long now) {
        int barWidth = 182;
        int barHeight = 10;
        int x = (context.method_51421() - barWidth) / 2;
        int y = context.method_51443() - HUD_Y_OFFSET - 18;

        if (state.hasVoidFlightBar(now)) {
            renderStatusBar(context, client, x, y, barWidth, barHeight,
                    state.voidFlightLabel(now), state.voidFlightProgress(now),
                    0xAA171126, 0xFFB48BFF, 0xFF6A38C2);
            y -= 18;
        }

        if (state.hasEarthianCageBar(now)) {
            renderStatusBar(context, client, x, y, barWidth, barHeight,
                    state.earthianCageLabel(now), state.earthianCageProgress(now),
                    0xAA1D1610, 0xFFEAD7B2, 0xFF8B6238);
        }
    }

    private void renderStatusBar(class_332 context, class_310 client, int x, int y, int barWidth, int barHeight,
                                 String label, float progress,
                                 int background, int border, int fill) {
        context.method_25294(x, y, x + barWidth, y + barHeight, background);
        drawRectBorder(context, x, y, barWidth, barHeight, border);

        // The fill sits inside the one-pixel border, so 180 pixels represent full progress, for
        // example 0.25 gives 45. At least 1 pixel is drawn.
        int fillWidth = Math.max(1, Math.round((barWidth - 2) * progress));
        context.method_25294(x + 1, y + 1, x + 1 + fillWidth, y + barHeight - 1, fill);

        class_327 textRenderer = client.field_1772;
        // The label is centred on the bar, drawn 10 pixels above it and coloured with the border
        // colour.
        int textX = x + (barWidth - textRenderer.method_1727(label)) / 2;
        context.method_51433(textRenderer, label, textX, y - 10, border, true);
    }

    private void renderNotice(class_332 context, class_310 client, long now, int hudX, int hudY, int hudWidth) {
        if (!state.hasNotice(now)) {
            return;
        }

        class_327 textRenderer = client.field_1772;
        String label = state.noticeText();
        int textWidth = textRenderer.method_1727(label);
        // The box is at least 112 wide and otherwise has 9 pixels of padding on each side, for
        // example text 60 wide gives 112 and text 120 wide gives 138.
        int boxWidth = Math.max(112, textWidth + 18);
        int boxHeight = 16;
        int x = hudX + (hudWidth - boxWidth) / 2;
        int y = hudY - 24;
        // Shift the notice up above any visible status bars
        if (state.hasVoidFlightBar(now)) {
            // Each visible bar adds 20 pixels of lift, so with both bars the box starts 64 pixels
            // above the slot row and stays clear of the upper bar's label, which starts 46 pixels
            // above it.
            y -= 20;
        }
        if (state.hasEarthianCageBar(now)) {
            y -= 20;
        }

        context.method_25294(x, y, x + boxWidth, y + boxHeight, state.noticeBackgroundColor());
        drawRectBorder(context, x, y, boxWidth, boxHeight, state.noticeBorderColor());
        context.method_51433(textRenderer, label, x + (boxWidth - textWidth) / 2, y + 4, state.noticeTextColor(), true);
    }
}
