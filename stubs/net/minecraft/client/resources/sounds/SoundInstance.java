// Stand-in for Minecraft: a sound to play: its id, source, place, volume and pitch.
package net.minecraft.client.resources.sounds;

import java.util.concurrent.CompletableFuture;

import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

import org.jspecify.annotations.Nullable;

public interface SoundInstance {
    Identifier getIdentifier();

    SoundSource getSource();

    double getX();

    double getY();

    double getZ();

    float getVolume();

    float getPitch();

    /** Relative sounds (UI) play at the listener, not at a place. */
    boolean isRelative();

    /** A streamed sound returns its stream; others (played from a sound buffer) return null here. */
    default @Nullable CompletableFuture<AudioStream> getAudioStream(SoundBufferLibrary loader, Identifier id,
                                                                    boolean repeatInstantly) {
        return null;
    }
}
