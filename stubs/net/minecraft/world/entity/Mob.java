// Stand-in for Minecraft: a mob - a living entity with a target, move and look controls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected MoveControl moveControl;
    protected LookControl lookControl;
    protected PathNavigation navigation;
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        moveControl = new MoveControl(this);
        lookControl = new LookControl(this);
        navigation = new PathNavigation(this);
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16);
    }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public MoveControl getMoveControl() { return moveControl; }
    public LookControl getLookControl() { return lookControl; }
    public PathNavigation getNavigation() { return navigation; }

    @Override
    protected void aiStep() {
        customServerAiStep();
        navigation.tick();
        moveControl.tick();
        lookControl.tick();
        travel();
    }

    /** The mob's own thinking, once a server tick. */
    protected void customServerAiStep() {
    }

    /** A melee blow: attack damage with strength and weakness applied. */
    public boolean doHurtTarget(ServerLevel level, Entity target) {
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE)
                + 3 * (amplifier(MobEffects.STRENGTH) + 1) - 4 * (amplifier(MobEffects.WEAKNESS) + 1);
        // No knockback or enchantment effects follow the hit here, unlike the real method.
        return damage > 0 && target.hurtServer(level, damageSources().mobAttack(this), damage);
    }

    @Override
    public final InteractionResult interact(Player player, InteractionHand hand) { return mobInteract(player, hand); }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public boolean removeWhenFarAway(double distanceToPlayer) { return true; }
}
