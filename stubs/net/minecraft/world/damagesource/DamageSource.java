// Stand-in for Minecraft: one instance of damage - its type, the entity that dealt it and the one behind it.
package net.minecraft.world.damagesource;

import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class DamageSource {
    /** Death messages by damage type; the second form is used when an entity caused it. */
    private static final Map<String, String[]> DEATHS = Map.ofEntries(
            Map.entry("mob_attack", new String[]{"%1$s died", "%1$s was slain by %2$s"}),
            Map.entry("player_attack", new String[]{"%1$s died", "%1$s was slain by %2$s"}),
            Map.entry("arrow", new String[]{"%1$s was shot", "%1$s was shot by %2$s"}),
            Map.entry("thrown", new String[]{"%1$s was pummeled", "%1$s was pummeled by %2$s"}),
            Map.entry("explosion", new String[]{"%1$s blew up", "%1$s was blown up by %2$s"}),
            Map.entry("lightning_bolt", new String[]{"%1$s was struck by lightning", "%1$s was struck by lightning"}),
            Map.entry("sonic_boom", new String[]{"%1$s was obliterated by a sonically-charged shriek",
                    "%1$s was obliterated by a sonically-charged shriek whilst trying to escape %2$s"}),
            Map.entry("wither", new String[]{"%1$s withered away", "%1$s withered away"}),
            Map.entry("wither_skull", new String[]{"%1$s was shot by a skull", "%1$s was shot by a skull from %2$s"}),
            Map.entry("fall", new String[]{"%1$s hit the ground too hard", "%1$s hit the ground too hard"}),
            Map.entry("generic_kill", new String[]{"%1$s was killed", "%1$s was killed"}));

    private final ResourceKey<DamageType> type;
    private final Entity direct;
    private final Entity causing;

    public DamageSource(ResourceKey<DamageType> type, Entity direct, Entity causing) {
        this.type = type;
        this.direct = direct;
        this.causing = causing;
    }

    public ResourceKey<DamageType> typeKey() { return type; }

    /** The entity behind the damage (the shooter, the thrower). */
    public Entity getEntity() { return causing; }

    /** The entity that touched the victim (the arrow, the axe, the attacker). */
    public Entity getDirectEntity() { return direct; }

    public boolean is(ResourceKey<DamageType> key) { return type == key; }
    public boolean is(TagKey<DamageType> tag) { return tag.contains(type.identifier()); }

    /**
     * Gives the registry path of the type here; in Minecraft it is the type's own message id,
     * which can differ from the path (mob_attack's is mob).
     */
    public String getMsgId() { return type.identifier().getPath(); }

    /**
     * Builds a literal English message from the fixed table, unlike Minecraft, which returns a
     * translatable death.attack component keyed by the message id.
     */
    public Component getLocalizedDeathMessage(LivingEntity victim) {
        String[] forms = DEATHS.getOrDefault(getMsgId(), new String[]{"%1$s died", "%1$s died because of %2$s"});
        Entity killer = causing != null ? causing : direct;
        String name = victim.getName().getString();
        return Component.literal(killer == null ? String.format(forms[0], name)
                : String.format(forms[1], name, killer.getName().getString()));
    }

    @Override
    public String toString() { return "DamageSource (" + getMsgId() + ")"; }
}
