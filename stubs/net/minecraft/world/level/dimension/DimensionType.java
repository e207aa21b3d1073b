// Stand-in for Minecraft: the rules of a dimension.
package net.minecraft.world.level.dimension;

/** hasFixedTime: no day and night (the Nether, the End). */
public record DimensionType(boolean hasFixedTime) {
}
