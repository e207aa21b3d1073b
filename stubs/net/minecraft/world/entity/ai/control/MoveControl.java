// Stand-in for Minecraft: moves a mob one tick toward its wanted position (flying if it has no gravity).
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class MoveControl {
    public enum Operation { WAIT, MOVE_TO, STRAFE, JUMPING }

    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ, speedModifier;
    protected Operation operation = Operation.WAIT;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void setWantedPosition(double x, double y, double z, double speed) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
        speedModifier = speed;
        operation = Operation.MOVE_TO;
    }


    /** One step toward the wanted position; callers re-arm it every tick they want the mob to keep going. */
    public void tick() {
        if (operation != Operation.MOVE_TO) return;
        operation = Operation.WAIT;
        boolean fly = mob.isNoGravity();
        double dx = wantedX - mob.getX(), dy = fly ? wantedY - mob.getY() : 0, dz = wantedZ - mob.getZ();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (distance < 0.1) return;
        double step = Math.min(mob.getSpeed() * speedModifier, distance) / distance;
        Vec3 d = mob.getDeltaMovement();
        mob.setDeltaMovement(dx * step, fly ? dy * step : d.y, dz * step);
        mob.setYRot((float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F);
    }
}
