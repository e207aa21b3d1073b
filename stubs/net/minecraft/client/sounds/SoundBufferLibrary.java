// Stand-in for Minecraft: where sound buffers and streams are loaded from (nothing is cached here).
package net.minecraft.client.sounds;

public class SoundBufferLibrary {
}
