// Stand-in for Minecraft: heads a mob for an entity or a spot, straight there (no path finding).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class PathNavigation {
    private final Mob mob;
    private Entity target;
    private double x, y, z, speed;
    private boolean moving;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    /**
     * Always succeeds here; the real navigation returns false when it finds no path.
     */
    public boolean moveTo(Entity entity, double speed) {
        this.target = entity;
        this.speed = speed;
        this.moving = true;
        return true;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        this.target = null;
        this.x = x;
        this.y = y;
        this.z = z;
        this.speed = speed;
        this.moving = true;
        return true;
    }

    public void stop() {
        moving = false;
        target = null;
    }

    public boolean isDone() { return !moving; }

    public void tick() {
        if (!moving) return;
        if (target != null) {
            if (!target.isAlive()) {
                stop();
                return;
            }
            x = target.getX();
            y = target.getY();
            z = target.getZ();
        }
        if (mob.distanceToSqr(x, y, z) < 0.25) stop();
        else mob.getMoveControl().setWantedPosition(x, y, z, speed);
    }
}
