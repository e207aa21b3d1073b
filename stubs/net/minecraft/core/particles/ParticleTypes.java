// Stand-in for Minecraft: the vanilla particle types the mod shows.
package net.minecraft.core.particles;

public final class ParticleTypes {
    private ParticleTypes() {
    }

    /**
     * None of these is registered in a registry, unlike Minecraft's particle types.
     */
    public static final ParticleType<?> CRIT = new ParticleType<>("crit");
    public static final ParticleType<?> ELECTRIC_SPARK = new ParticleType<>("electric_spark");
    public static final ParticleType<?> END_ROD = new ParticleType<>("end_rod");
    public static final ParticleType<?> EXPLOSION_EMITTER = new ParticleType<>("explosion_emitter");
    public static final ParticleType<?> HEART = new ParticleType<>("heart");
    public static final ParticleType<ItemParticleOption> ITEM = new ParticleType<>("item");
    public static final ParticleType<?> SOUL_FIRE_FLAME = new ParticleType<>("soul_fire_flame");
    public static final ParticleType<?> SWEEP_ATTACK = new ParticleType<>("sweep_attack");
    public static final ParticleType<?> TOTEM_OF_UNDYING = new ParticleType<>("totem_of_undying");
    public static final ParticleType<?> WAX_OFF = new ParticleType<>("wax_off");
}
