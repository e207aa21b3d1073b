// Stand-in for Minecraft: the vanilla effects the mod uses.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    private MobEffects() {
    }

    public static final Holder<MobEffect> STRENGTH = of("strength", true);
    public static final Holder<MobEffect> REGENERATION = of("regeneration", true);
    public static final Holder<MobEffect> SLOWNESS = of("slowness", false);
    public static final Holder<MobEffect> WEAKNESS = of("weakness", false);
    public static final Holder<MobEffect> WITHER = of("wither", false);

    /**
     * Wraps a new effect in a direct holder, unlike Minecraft, which registers each effect.
     */
    private static Holder<MobEffect> of(String name, boolean beneficial) {
        return Holder.direct(new MobEffect(name, beneficial));
    }
}
