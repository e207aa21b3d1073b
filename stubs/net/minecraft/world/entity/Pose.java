// Stand-in for Minecraft: the pose an entity is in.
package net.minecraft.world.entity;

public enum Pose {
    STANDING, FALL_FLYING, SLEEPING, SWIMMING, CROUCHING, DYING
}
