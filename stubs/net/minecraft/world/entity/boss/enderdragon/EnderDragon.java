// Stand-in for Minecraft: the ender dragon. Plain rules: it circles 40 blocks out around x=0, z=0 at y=80, healing
// from an end crystal within 32 blocks; every 10 seconds it dives at the nearest player within 150 blocks and
// strikes. Hits on its head count in full, elsewhere a quarter. Dead, it lingers 200 ticks.
package net.minecraft.world.entity.boss.enderdragon;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class EnderDragon extends Mob implements Enemy {
    public final EnderDragonPart head;
    public final EnderDragonPart body;
    public int dragonDeathTime;
    private boolean diving;
    private double angle;

    public EnderDragon(EntityType<? extends EnderDragon> type, Level level) {
        super(type, level);
        // Two parts only; the real dragon has eight, with neck, tail and wing parts too.
        head = new EnderDragonPart(this, "head", 1.0F, 1.0F);
        body = new EnderDragonPart(this, "body", 5.0F, 3.0F);
        setNoGravity(true);
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 look = new Vec3(-Math.sin(Math.toRadians(getYRot())), 0, Math.cos(Math.toRadians(getYRot())));
        head.snapTo(getX() + look.x * 6.5, getY() + 2.0, getZ() + look.z * 6.5);
        body.snapTo(getX(), getY(), getZ());
    }

    @Override
    protected void customServerAiStep() {
        ServerLevel level = (ServerLevel) level();
        if (tickCount % 10 == 0 && !level.getEntitiesOfClass(EndCrystal.class, getBoundingBox().inflate(32),
                EndCrystal::isAlive).isEmpty()) {
            heal(1.0F);
        }
        LivingEntity target = getTarget();
        if (target != null && (!target.isAlive() || target.level() != level
                || target instanceof Player p && (p.isCreative() || p.isSpectator()))) {
            setTarget(target = null);
            diving = false;
        }
        if (tickCount % 200 == 0) {
            for (ServerPlayer p : level.players()) {
                if (p.isAlive() && !p.isCreative() && !p.isSpectator() && distanceTo(p) <= 150
                        && (target == null || distanceTo(p) < distanceTo(target))) target = p;
            }
            setTarget(target);
            diving = target != null;
        }
        if (diving && target != null) {
            moveControl.setWantedPosition(target.getX(), target.getY() + 1, target.getZ(), 1.0);
            if (distanceTo(target) <= 6) {
                doHurtTarget(level, target);
                diving = false;
            }
            return;
        }
        angle += 0.02;
        moveControl.setWantedPosition(Math.cos(angle) * 40, 80, Math.sin(angle) * 40, 1.0);
    }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return hurt(level, body, source, amount); }

    /** Damage through a part: full on the head, a quarter (plus up to 1) elsewhere. */
    public boolean hurt(ServerLevel level, EnderDragonPart part, DamageSource source, float amount) {
        if (part != head) amount = amount / 4.0F + Math.min(amount, 1.0F);
        return amount >= 0.01F && super.hurtServer(level, source, amount);
    }

    @Override
    protected void tickDeath() {
        // Only a delay here; the real dragon also spawns experience and, through the dragon fight,
        // the exit portal.
        if (++dragonDeathTime >= 200) discard();
    }
}
