package com.elriro.brik.client.hud;

import com.elriro.brik.client.BrikClientState;
import com.elriro.brik.network.BrikNetwork;

import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.util.Mth;

/**
 * Outlines the first ore marker's block in the world while the player faces within
 * twenty-five degrees of it horizontally, fading out toward the edge of that cone.
 * The outline is drawn always on top.
 */
public final class OreHighlight {

    /** Off-axis half-angle: the outline fades out toward it and nothing draws past it. */
    private static final float FACING_DEGREES = 25F;
    private static final float MAX_ALPHA = 0.55F;
    private static final float LINE_WIDTH = 2.0F;

    private OreHighlight() {}

    public static void register() {
        // Runs every frame, just before gizmos are drawn.
        LevelRenderEvents.BEFORE_GIZMOS.register(context -> draw());
    }

    private static void draw() {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        if (player == null || client.level == null) return;
        List<BrikNetwork.OreMarker> ores = BrikClientState.ores(client.level);
        if (ores.isEmpty()) return;
        // Only the first marker is ever outlined.
        BrikNetwork.OreMarker ore = ores.get(0);
        double dx = ore.x() - player.getX();
        double dz = ore.z() - player.getZ();
        float worldYaw = (float) (Mth.atan2(-dx, dz) * Mth.RAD_TO_DEG);
        // Absolute horizontal angle between facing and the ore's direction, 0 to 180 degrees.
        float off = Math.abs(Mth.wrapDegrees(worldYaw - player.getYRot()));
        if (off > FACING_DEGREES) return;
        // Linear fade: 10 degrees off gives 0.55 * 0.6 = 0.33.
        float alpha = MAX_ALPHA * (1.0F - off / FACING_DEGREES);
        // The marker colour's own alpha is dropped so the faded alpha replaces it.
        int rgb = DangerSenseHud.oreColor(ore.kind()) & 0xFFFFFF;
        // Alpha byte is at most round(0.55 * 255) = 140.
        int argb = (Math.round(alpha * 255) << 24) | rgb;
        Gizmos.cuboid(
                BlockPos.containing(ore.x(), ore.y(), ore.z()),
                0.002F,
                GizmoStyle.stroke(argb, LINE_WIDTH))
                .setAlwaysOnTop();
    }
}
