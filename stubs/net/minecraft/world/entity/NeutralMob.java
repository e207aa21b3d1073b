// Stand-in for Minecraft: a mob that is hostile only once angered.
package net.minecraft.world.entity;

public interface NeutralMob {
}
