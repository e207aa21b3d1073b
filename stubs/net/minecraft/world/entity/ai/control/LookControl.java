// Stand-in for Minecraft: turns a mob's head (here its whole facing) toward a point.
package net.minecraft.world.entity.ai.control;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class LookControl {
    protected final Mob mob;
    private Double wantedX, wantedY, wantedZ;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    /**
     * yMax and xMax are ignored; the real control limits how far the head turns per tick.
     */
    public void setLookAt(Entity entity, float yMax, float xMax) {
        setLookAt(entity.getX(), entity.getEyePosition().y, entity.getZ());
    }

    public void setLookAt(double x, double y, double z) {
        wantedX = x;
        wantedY = y;
        wantedZ = z;
    }

    public void tick() {
        if (wantedX == null) return;
        double dx = wantedX - mob.getX(), dy = wantedY - mob.getEyePosition().y, dz = wantedZ - mob.getZ();
        mob.setYRot((float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F);
        mob.setXRot((float) -(Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * Mth.RAD_TO_DEG));
        wantedX = null;
    }
}
