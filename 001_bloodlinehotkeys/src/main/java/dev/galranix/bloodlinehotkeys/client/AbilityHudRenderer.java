/*
 * Draws a centered row of ability slots near the bottom of the screen each HUD frame, taking all
 * data from the shared BloodlineClientHudState. Each slot's fill and border colors depend on
 * whether it is unlocked. Locked slots get a dark overlay, and slots on cooldown get a white bar
 * rising from the bottom. After the row it draws an optional notice box and an optional Earthian
 * cage progress bar, both placed relative to the row; the notice moves up when the bar is shown so
 * the two do not overlap. One timestamp is taken per frame and passed to every time-dependent
 * check so they agree.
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
    private static final int SLOT_SIZE = 32;
    private static final int ICON_SIZE = 26;
    private static final int SLOT_GAP = 7;
    /**
     * Distance from the bottom of the screen to the top of the slot row; the cage bar is placed
     * from the same offset.
     */
    private static final int HUD_Y_OFFSET = 100;

    private final BloodlineClientHudState state;

    public AbilityHudRenderer(BloodlineClientHudState state) {
        this.state = state;
    }

    @Override
    public void onHudRender(class_332 context, class_9779 tickCounter) {
        class_310 client = class_310.method_1551();
        // Skips drawing when the state is disabled, when field_1724 is null, or when the
        // field_1842 option is set.
        if (!this.state.enabled() || client.field_1724 == null || client.field_1690.field_1842) {
            return;
        }

        List<BloodlineHudSlot> slots = this.state.slots();
        // Returning on an empty list also keeps the gap term in totalWidth from going negative.
        if (slots.isEmpty()) {
            return;
        }

        int slotCount = slots.size();
        // With five slots this is 5*32 + 4*7 = 188 pixels, and startX centers that span on the
        // context width.
        int totalWidth = (slotCount * SLOT_SIZE) + ((slotCount - 1) * SLOT_GAP);
        int startX = (context.method_51421() - totalWidth) / 2;
        int startY = context.method_51443() - HUD_Y_OFFSET;
        long now = System.currentTimeMillis();

        for (int i = 0; i < slotCount; i++) {
            BloodlineHudSlot slot = slots.get(i);
            // Each slot steps 39 pixels to the right, so with startX 100 the slots start at 100,
            // 139, 178 and so on.
            int x = startX + (i * (SLOT_SIZE + SLOT_GAP));
            int baseFill = slot.unlocked() ? 0xaa241911 : 0xaa333333;
            int border = slot.unlocked() ? 0xffead7b2 : 0xff8a8a8a;

            context.method_25294(x, startY, x + SLOT_SIZE, startY + SLOT_SIZE, baseFill);
            drawBorder(context, x, startY, SLOT_SIZE, border);
            int iconPadding = 3;
            // The 26-pixel icon is inset by 3, which leaves a 3-pixel margin on every side of the
            // 32-pixel slot.
            context.method_25290(
                class_10799.field_56883,
                slot.texture(),
                x + iconPadding,
                startY + iconPadding,
                0.0f,
                0.0f,
                ICON_SIZE,
                ICON_SIZE,
                ICON_SIZE,
                ICON_SIZE
            );

            if (!slot.unlocked()) {
                context.method_25294(x, startY, x + SLOT_SIZE, startY + SLOT_SIZE, 0x99000000);
            } else if (slot.hasCooldown(now)) {
                float progress = slot.cooldownProgress(now);
                // The bar grows upward from the slot bottom; progress 0.5 gives 16 pixels, and the
                // max keeps one pixel visible when the product rounds to 0.
                int height = Math.max(1, Math.round((SLOT_SIZE * progress)));
                context.method_25294(x, startY + SLOT_SIZE - height, x + SLOT_SIZE, startY + SLOT_SIZE, 0xcfffffff);
            }
        }

        renderNotice(context, client, now, startX, startY, totalWidth);
        renderEarthianCageBar(context, client, now);
    }

    /**
     * Draws four 1-pixel strips along the inside edges of a square, so the border stays within the
     * given size.
     */
    private static void drawBorder(class_332 context, int x, int y, int size, int color) {
        context.method_25294(x, y, x + size, y + 1, color);
        context.method_25294(x, y + size - 1, x + size, y + size, color);
        context.method_25294(x, y, x + 1, y + size, color);
        context.method_25294(x + size - 1, y, x + size, y + size, color);
    }

    private static void drawRectBorder(class_332 context, int x, int y, int width, int height, int color) {
        context.method_25294(x, y, x + width, y + 1, color);
        context.method_25294(x, y + height - 1, x + width, y + height, color);
        context.method_25294(x, y, x + 1, y + height, color);
        context.method_25294(x + width - 1, y, x + width, y + height, color);
    }

    private void renderEarthianCageBar(class_332 context, class_310 client, long now) {
        if (!this.state.hasEarthianCageBar(now)) {
            return;
        }

        int width = 182;
        int height = 10;
        int x = (context.method_51421() - width) / 2;
        // The bar spans from 18 to 8 pixels above the slot row, and its label is drawn a further
        // 10 pixels up.
        int y = (context.method_51443() - HUD_Y_OFFSET) - 18;

        context.method_25294(x, y, x + width, y + height, 0xaa1d1610);
        drawRectBorder(context, x, y, width, height, 0xffead7b2);

        // The fill uses the 180-pixel interior inside the 1-pixel border; progress 0.25 gives 45
        // pixels, and the result is never less than 1.
        int fillWidth = Math.max(1, Math.round((width - 2) * this.state.earthianCageProgress(now)));
        context.method_25294(x + 1, y + 1, x + 1 + fillWidth, y + height - 1, 0xff7b5a37);

        class_327 textRenderer = client.field_1772;
        String label = this.state.earthianCageLabel(now);
        int textX = x + (width - textRenderer.method_1727(label)) / 2;
        context.method_51433(textRenderer, label, textX, y - 10, 0xffead7b2, true);
    }

    private void renderNotice(class_332 context, class_310 client, long now, int startX, int startY, int totalWidth) {
        if (!this.state.hasNotice(now)) {
            return;
        }

        class_327 textRenderer = client.field_1772;
        String label = this.state.noticeText();
        int textWidth = textRenderer.method_1727(label);
        // The box is at least 112 wide, with 9 pixels of padding on each side: 50-pixel text gives
        // 112, and 120-pixel text gives 138.
        int boxWidth = Math.max(112, textWidth + 18);
        int boxHeight = 16;
        int x = startX + (totalWidth - boxWidth) / 2;
        int y = startY - 24;
        // Lifts the box above the cage bar and its label, which take up the space from 28 to 8
        // pixels above the row.
        if (this.state.hasEarthianCageBar(now)) {
            y -= 20;
        }

        context.method_25294(x, y, x + boxWidth, y + boxHeight, 0xa63a3a3a);
        drawRectBorder(context, x, y, boxWidth, boxHeight, 0xc0b0b0b0);
        context.method_51433(textRenderer, label, x + (boxWidth - textWidth) / 2, y + 4, this.state.noticeTextColor(), true);
    }
}
