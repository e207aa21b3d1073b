package com.elriro.brik.client.hud;

import com.elriro.brik.client.BrikClientState;
import com.elriro.brik.companion.OreKind;
import com.elriro.brik.network.BrikNetwork;

import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;

/** Danger Sense: markers around the crosshair pointing toward threats, ores and your fallen things. */
public class DangerSenseHud implements HudElement {

    private static final int THREAT_RADIUS = 30;
    private static final int ORE_RADIUS = 22;
    private static final int FALLEN_RADIUS = 26;
    private static final int FALLEN_COLOR = 0xFFF2C14E;
    private static final int WARN_COLOR = 0xFFFFA030;
    private static final int URGENT_COLOR = 0xFFFF3030;
    private static final int IRON_COLOR = 0xFFE6DCD2;
    private static final int DIAMOND_COLOR = 0xFF4FE3E3;
    private static final int DEBRIS_COLOR = 0xFFB0603A;

    /** Marker colour for each ore kind; also used by the in-world ore outline. */
    public static int oreColor(OreKind kind) {
        // No default branch: a new OreKind will not compile until it is given a colour here.
        return switch (kind) {
            case IRON -> IRON_COLOR;
            case DIAMOND -> DIAMOND_COLOR;
            case ANCIENT_DEBRIS -> DEBRIS_COLOR;
        };
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        if (player == null || client.level == null) return;

        // Partial-tick yaw keeps the markers turning smoothly between ticks.
        float viewYaw = player.getViewYRot(deltaTracker.getGameTimeDeltaPartialTick(true));
        int cx = graphics.guiWidth() / 2;
        int cy = graphics.guiHeight() / 2;
        // Urgent flash: four ticks on, four off.
        boolean flashOn = (client.level.getGameTime() / 4) % 2 == 0;

        BrikNetwork.StatusPayload status = BrikClientState.status();
        // The fallen spot: a square.
        if (status != null && status.vitals().fallen()) {
            float angle = relativeAngle(player, viewYaw,
                    status.vitals().fallenX(), status.vitals().fallenZ());
            drawAt(graphics, cx, cy, angle, FALLEN_RADIUS, () -> drawSquare(graphics, FALLEN_COLOR));
        }

        // Drawing order is fallen, then ores, then threats, so threat chevrons end up on top.
        for (BrikNetwork.OreMarker ore : BrikClientState.ores(client.level)) {
            float angle = relativeAngle(player, viewYaw, ore.x(), ore.z());
            drawAt(graphics, cx, cy, angle, ORE_RADIUS, () -> drawDiamond(graphics, oreColor(ore.kind())));
        }

        for (BrikNetwork.Threat threat : BrikClientState.threats(client.level)) {
            float angle = relativeAngle(player, viewYaw, threat.x(), threat.z());
            // Urgent threats alternate red and white with the flash; other threats stay orange.
            int color = threat.urgent() ? (flashOn ? URGENT_COLOR : 0xFFFFFFFF) : WARN_COLOR;
            drawAt(graphics, cx, cy, angle, THREAT_RADIUS, () -> drawChevron(graphics, color));
        }
    }

    /** Radians to rotate world points into the camera's view. */
    private static float relativeAngle(LocalPlayer player, float viewYaw, double x, double z) {
        double toX = x - player.getX();
        double toZ = z - player.getZ();
        // atan2(-x, z) matches Minecraft yaw (0 faces +Z, 90 faces -X). A target straight ahead
        // therefore gives angle 0 after wrapping to -180..180.
        float worldYaw = (float) (Mth.atan2(-toX, toZ) * Mth.RAD_TO_DEG);
        return Mth.wrapDegrees(worldYaw - viewYaw) * Mth.DEG_TO_RAD;
    }

    private static void drawAt(GuiGraphicsExtractor graphics, int cx, int cy, float angle, int radius, Runnable draw) {
        // The order matters: the marker is moved to the crosshair, turned, then pushed up by the
        // radius. Angle 0 therefore lands directly above the crosshair, on a circle of that
        // radius.
        graphics.pose().pushMatrix(); // translate, rotate, translate out
        graphics.pose().translate(cx, cy);
        graphics.pose().rotate(angle);
        graphics.pose().translate(0, -radius);
        draw.run();
        graphics.pose().popMatrix();
    }

    /** A small chevron pointing up (forward in the rotated frame): halfWidth = depth + 1. */
    private static void drawChevron(GuiGraphicsExtractor graphics, int color) {
        for (int depth = 0; depth < 4; depth++) {
            // Rows run from y = -2 (2 wide) to y = 1 (8 wide), so the narrow tip points away from
            // the crosshair.
            graphics.fill(-(depth + 1), depth - 2, depth + 1, depth - 1, color);
        }
    }

    /** The fallen mark: a dark-edged pixel square. */
    private static void drawSquare(GuiGraphicsExtractor graphics, int color) {
        // Layered fills: an 8x8 dark square, a 6x6 coloured one inside it, then a 2x2 dark centre.
        graphics.fill(-4, -4, 4, 4, 0xC0000000);
        graphics.fill(-3, -3, 3, 3, color);
        graphics.fill(-1, -1, 1, 1, 0xC0000000); // dark centre
    }

    /** The ping: a small dark-edged diamond tinted to the ore. */
    private static void drawDiamond(GuiGraphicsExtractor graphics, int color) {
        int[] widths = {1, 2, 3, 4, 3, 2, 1}; // rows y = −3..3 of an 8-wide diamond
        for (int row = 0; row < widths.length; row++) {
            int y = row - 3;
            int w = widths[row];
            graphics.fill(-w, y, w, y + 1, 0xC0000000);
            // Each row is dark across 2w and coloured one pixel in from each side. Rows of width 1
            // stay all dark and form the tips.
            if (w > 1) graphics.fill(-w + 1, y, w - 1, y + 1, color);
        }
    }
}
