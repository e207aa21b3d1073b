// Stand-in for Minecraft: a biome; levels name theirs by key only.
package net.minecraft.world.level.biome;

public final class Biome {
    private Biome() {
    }
}
