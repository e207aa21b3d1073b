// Stand-in for Minecraft: how far the frame is between two ticks.
package net.minecraft.client;

public interface DeltaTracker {
    /** The stand-in draws on tick boundaries. */
    DeltaTracker ONE = runsNormally -> 1.0F;

    float getGameTimeDeltaPartialTick(boolean runsNormally);
}
