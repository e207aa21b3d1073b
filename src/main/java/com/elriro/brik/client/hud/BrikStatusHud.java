/*
 * Draws a status panel from the latest status payload in client state, bottom-anchored to the left
 * of the hotbar. It draws nothing when there is no player, no payload, the player is spectating,
 * or the client is resting. extractRenderState chooses the label text, decides whether the health
 * and attunement rows appear, and stacks the rows upward from the bottom margin using row(). It
 * then writes text lines above them through label(), which right-aligns each line and shrinks it
 * to fit the space left of the anchor.
 */
package com.elriro.brik.client.hud;

import com.elriro.brik.Brik;
import com.elriro.brik.client.BrikClientState;
import com.elriro.brik.network.BrikNetwork;
import com.elriro.brik.progression.BrikForm;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

/** The status HUD: Brik's rank, attunement, strength and health beside the hotbar. */
public class BrikStatusHud implements HudElement {

    /**
     * The sheet holds three 7-pixel icons spaced 8 pixels apart, so it is 24 by 8 and the U
     * offsets are 0, 8 and 16.
     */
    private static final Identifier ICONS = Brik.id("textures/gui/status_icons.png");
    private static final int ICON_SIZE = 7;
    private static final int ICON_SHEET_WIDTH = 3 * (ICON_SIZE + 1); // heart · axe · rune
    private static final int ICON_SHEET_HEIGHT = ICON_SIZE + 1;
    private static final int HEART_U = 0;
    private static final int AXE_U = ICON_SIZE + 1;
    private static final int RUNE_U = 2 * (ICON_SIZE + 1);

    private static final int BAR_WIDTH = 48;
    private static final int BAR_HEIGHT = 3;
    /**
     * Icon, two pixels of gap, then the bar: 7 + 2 + 48 = 57.
     */
    private static final int PANEL_WIDTH = ICON_SIZE + 2 + BAR_WIDTH; // the block's width
    private static final int ROW_HEIGHT = 8;
    /**
     * On a 427-wide GUI, right is max(2 + 57, 213 - 124) = 89, so the panel spans x = 32 to 89.
     */
    private static final int HOTBAR_CLEARANCE = 124; // from the screen centre to the panel's right edge
    private static final int BOTTOM_MARGIN = 2;
    private static final int EDGE_MARGIN = 2;

    private static final int STRENGTH_COLOR = 0xFFF2C14E;
    private static final int ATTUNE_COLOR = 0xFFE07B39;
    private static final int READY_COLOR = 0xFF7FE0A0;
    private static final int TRACK_COLOR = 0x80000000;
    private static final int NOTCH_COLOR = 0xFFFFFFFF;
    private static final int HEALTH_COLOR = 0xFFE0453A;
    private static final int RANK_COLOR = 0xFFFFFFFF;
    private static final int FRACTURED_COLOR = 0xFFB8C4CC;
    private static final int FALLEN_COLOR = 0xFFF2C14E;

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        BrikNetwork.StatusPayload status = BrikClientState.status();
        if (client.player == null || status == null
                || client.player.isSpectator() || BrikClientState.resting()) return;
        Font font = client.font;

        BrikForm form = BrikForm.byTier(status.tier());
        // The name line: a fractured countdown takes over the label.
        String label;
        int labelColor;
        if (status.vitals().fractured()) {
            int seconds = status.vitals().reformSeconds();
            // The countdown is split into minutes and zero-padded seconds, so 125 seconds reads
            // "Fractured 2:05".
            label = String.format("Fractured %d:%02d", seconds / 60, seconds % 60);
            labelColor = FRACTURED_COLOR;
        } else {
            label = form.displayName();
            labelColor = RANK_COLOR;
        }
        // A zero or negative max health would make the ratio at the health row meaningless, so the
        // row is hidden then, and also while fractured.
        boolean showHealth = status.vitals().maxHealth() > 0 && !status.vitals().fractured();

        // The attunement meter shows when there is a next rank and either qualification or
        // some attunement toward it; while regaining, a notch marks the bar's midpoint.
        float attuneFill = -1;
        boolean attuneReady = false;
        if (status.nextTier() > 0 && (status.qualified() || status.attunement() > 0)) {
            int needed = BrikForm.byTier(status.nextTier()).attunementNeeded();
            int target = status.attunementTarget();
            // Without a positive target, readiness follows qualification alone; otherwise the bar
            // turns ready once attunement reaches the target.
            attuneReady = target <= 0 ? status.qualified() : status.attunement() >= target;
            // Fill is attunement over the next rank's need, clamped later in row(), so 30 of 40
            // gives 0.75, or 36 pixels. A need of zero shows full if qualified and empty
            // otherwise.
            attuneFill = needed <= 0
                    ? (status.qualified() ? 1 : 0)
                    : (float) status.attunement() / needed;
        }

        // Bottom-anchored to the left of the hotbar, built upward: attunement, strength,
        // health, then the rank label and any extra lines. Strength uses the axe icon.
        int right = Math.max(EDGE_MARGIN + PANEL_WIDTH, graphics.guiWidth() / 2 - HOTBAR_CLEARANCE);
        int x = right - PANEL_WIDTH;
        int y = graphics.guiHeight() - BOTTOM_MARGIN;
        if (attuneFill >= 0) {
            y -= ROW_HEIGHT;
            int color = attuneReady ? READY_COLOR : ATTUNE_COLOR;
            row(graphics, x, y, RUNE_U, color, attuneFill, color);
            if (status.regaining()) {
                // The notch sits 24 pixels into the bar and reaches one pixel above and below it.
                int notchX = x + ICON_SIZE + 2 + BAR_WIDTH / 2;
                int barY = y + (ROW_HEIGHT - BAR_HEIGHT) / 2;
                graphics.fill(notchX, barY - 1, notchX + 1, barY + BAR_HEIGHT + 1, NOTCH_COLOR);
            }
        }
        y -= ROW_HEIGHT;
        // The strength row is always drawn, and its value is used directly as the fill fraction.
        row(graphics, x, y, AXE_U, NOTCH_COLOR, status.strength(), STRENGTH_COLOR);
        if (showHealth) {
            y -= ROW_HEIGHT;
            row(graphics, x, y, HEART_U, NOTCH_COLOR,
                    status.vitals().health() / status.vitals().maxHealth(), HEALTH_COLOR);
        }
        // The label sits one font line above the topmost row, whichever rows were drawn.
        y -= font.lineHeight;
        label(graphics, font, label, right, y, labelColor);
        if (status.vitals().waitingForRoom()) {
            int stacks = status.vitals().keptStacks();
            String admission = "Brik holds " + stacks + (stacks == 1 ? " stack" : " stacks")
                    + " \u00b7 make room";
            // The admission line goes one font line above the label, in the strength colour.
            label(graphics, font, admission, right, y - font.lineHeight, STRENGTH_COLOR);
        }

        // Fallen: horizontal distance and height difference to your things, then their coordinates.
        if (status.vitals().fallen()) {
            double dx = status.vitals().fallenX() - client.player.getX();
            double dz = status.vitals().fallenZ() - client.player.getZ();
            // Only horizontal distance counts toward the metre figure, rounded to the nearest
            // whole metre.
            int metres = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
            int up = (int) Math.round(status.vitals().fallenY() - client.player.getY());
            // Height differences under two blocks are dropped, so a difference of -5 reads " · 5
            // down".
            String height = Math.abs(up) < 2 ? "" : " \u00b7 " + Math.abs(up) + (up > 0 ? " up" : " down");
            label(graphics, font, "Your things \u00b7 " + metres + "m" + height,
                    right, y - font.lineHeight, FALLEN_COLOR);
            // block coordinates of the fallen spot
            String at = (int) Math.floor(status.vitals().fallenX()) + ", "
                    + (int) Math.floor(status.vitals().fallenY()) + ", "
                    + (int) Math.floor(status.vitals().fallenZ());
            // Coordinates use floor rather than a plain cast, so a negative position such as -0.5
            // names block -1, not 0.
            label(graphics, font, at, right, y - font.lineHeight * 2, FALLEN_COLOR);
        }
    }

    /** One row: the tinted icon, the track, and the fill. */
    private static void row(GuiGraphicsExtractor graphics, int x, int y, int iconU,
                            int iconTint, float fraction, int fillColor) {
        // The blit copies only the 7-by-7 cell at iconU from the sheet and tints it with iconTint.
        graphics.blit(RenderPipelines.GUI_TEXTURED, ICONS, x, y,
                iconU, 0, ICON_SIZE, ICON_SIZE, ICON_SHEET_WIDTH, ICON_SHEET_HEIGHT, iconTint);
        int barX = x + ICON_SIZE + 2;
        // The 3-pixel bar is centred in the 8-pixel row: (8 - 3) / 2 = 2.
        int barY = y + (ROW_HEIGHT - BAR_HEIGHT) / 2;
        graphics.fill(barX, barY, barX + BAR_WIDTH, barY + BAR_HEIGHT, TRACK_COLOR);
        // The fraction is clamped to [0, 1] before scaling, so overfull or negative values still
        // draw within the track.
        int fill = Math.round(BAR_WIDTH * Math.max(0F, Math.min(1F, fraction)));
        graphics.fill(barX, barY, barX + fill, barY + BAR_HEIGHT, fillColor);
    }

    /** Right-anchored text line, scaled down to fit between the edge margin and the anchor. */
    private static void label(GuiGraphicsExtractor graphics, Font font, String text,
                              int right, int y, int color) {
        int width = font.width(text);
        // Room runs from the left margin to the anchor, so text of exactly that width still fits
        // unscaled.
        int room = right - EDGE_MARGIN;
        if (width <= room) {
            graphics.text(font, text, right - width, y, color, true);
            return;
        }
        // A 120-pixel line with 87 pixels of room gets a scale of 0.725.
        float scale = (float) room / width;
        graphics.pose().pushMatrix();
        // Starting at EDGE_MARGIN makes the scaled text end exactly at right. The vertical shift
        // by lineHeight times (1 - scale) keeps the shrunk text's bottom level with an unscaled
        // line.
        graphics.pose().translate(EDGE_MARGIN, y + font.lineHeight * (1 - scale));
        graphics.pose().scale(scale, scale);
        graphics.text(font, text, 0, 0, color, true);
        // Popping restores the pose, so the scale does not leak into later text or rows.
        graphics.pose().popMatrix();
    }
}
