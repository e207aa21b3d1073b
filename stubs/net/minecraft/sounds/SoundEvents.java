// Stand-in for Minecraft: the vanilla sound events the mod and the host play.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    private SoundEvents() {
    }

    public static final SoundEvent AMETHYST_BLOCK_CHIME = of("block.amethyst_block.chime");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = of("block.amethyst_block.resonate");
    public static final SoundEvent BEACON_POWER_SELECT = of("block.beacon.power_select");
    public static final SoundEvent COPPER_BULB_TURN_ON = of("block.copper_bulb.turn_on");
    public static final Holder<SoundEvent> GENERIC_EXPLODE = Holder.direct(of("entity.generic.explode"));
    public static final SoundEvent IRON_GOLEM_DAMAGE = of("entity.iron_golem.damage");
    public static final SoundEvent ITEM_PICKUP = of("entity.item.pickup");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = of("entity.lightning_bolt.impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = of("entity.lightning_bolt.thunder");
    public static final Holder<SoundEvent> NOTE_BLOCK_BELL = Holder.direct(of("block.note_block.bell"));
    public static final SoundEvent PLAYER_ATTACK_KNOCKBACK = of("entity.player.attack.knockback");
    public static final SoundEvent PLAYER_ATTACK_STRONG = of("entity.player.attack.strong");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = of("entity.player.attack.sweep");
    public static final SoundEvent RAVAGER_ROAR = of("entity.ravager.roar");
    public static final Holder<SoundEvent> SHIELD_BLOCK = Holder.direct(of("item.shield.block"));
    public static final SoundEvent TOTEM_USE = of("item.totem.use");
    public static final SoundEvent TRIDENT_HIT = of("item.trident.hit");
    public static final Holder<SoundEvent> TRIDENT_THROW = Holder.direct(of("item.trident.throw"));
    public static final SoundEvent CREEPER_PRIMED = of("entity.creeper.primed");
    public static final SoundEvent WARDEN_SONIC_BOOM = of("entity.warden.sonic_boom");

    /**
     * Each event is built directly and not registered, unlike Minecraft, where sound events are
     * registered and the Holder fields are registry references.
     */
    private static SoundEvent of(String path) {
        return SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace(path));
    }
}
