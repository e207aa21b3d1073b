// Stand-in for Minecraft: a one-shot sound; forUI plays at the listener.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public class SimpleSoundInstance extends AbstractSoundInstance {
    public SimpleSoundInstance(SoundEvent event, SoundSource source, float volume, float pitch, boolean relative) {
        super(event.location(), source, RandomSource.create());
        this.volume = volume;
        this.pitch = pitch;
        this.relative = relative;
    }

    public static SimpleSoundInstance forUI(SoundEvent event, float pitch, float volume) {
        return new SimpleSoundInstance(event, SoundSource.UI, volume, pitch, true);
    }
}
