// Stand-in for Minecraft: the kind of value a synced entity field holds.
package net.minecraft.network.syncher;

public record EntityDataSerializer<T>(Class<T> type) {
}
