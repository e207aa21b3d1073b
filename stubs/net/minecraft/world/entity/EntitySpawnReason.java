// Stand-in for Minecraft: why an entity was created.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    NATURAL, EVENT, COMMAND, LOAD, TRIGGERED, MOB_SUMMONED, SPAWN_ITEM_USE, DIMENSION_TRAVEL
}
