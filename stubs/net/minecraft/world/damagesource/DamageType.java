// Stand-in for Minecraft: a kind of damage; DamageTypes names them by key.
package net.minecraft.world.damagesource;

public final class DamageType {
    private DamageType() {
    }
}
