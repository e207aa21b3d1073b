// Stand-in for Minecraft: a particle type; a simple one is its own options.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> implements ParticleOptions {
    private final String name;

    public ParticleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return "minecraft:" + name; }
}
