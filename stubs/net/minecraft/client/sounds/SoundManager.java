// Stand-in for Minecraft: plays sounds by logging them; a mod's sound must be listed in its
// assets/<mod>/sounds.json; a streamed sound is read to its end and stays active for its played length.
package net.minecraft.client.sounds;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.Identifier;

import standin.Console;

public class SoundManager {
    private final SoundBufferLibrary library = new SoundBufferLibrary();
    /** Playing sounds and the ticks they have left. */
    private final Map<SoundInstance, Integer> active = new LinkedHashMap<>();

    public void play(SoundInstance sound) {
        if (sound instanceof TickableSoundInstance t && t.isStopped()) return;
        if (!known(sound.getIdentifier())) {
            Console.line("sound", "Unable to play unknown soundEvent: " + sound.getIdentifier());
            return;
        }
        String what = sound.getIdentifier() + " (" + sound.getSource().name().toLowerCase() + ")"
                + (sound.isRelative() ? "" : String.format(" at %.1f, %.1f, %.1f", sound.getX(), sound.getY(), sound.getZ()))
                + String.format(" volume %.2f pitch %.2f", sound.getVolume(), sound.getPitch());
        CompletableFuture<AudioStream> future = sound.getAudioStream(library, sound.getIdentifier(), false);
        int ticks = 1;
        if (future != null) {
            long bytes = 0;
            AudioFormat format;
            try (AudioStream stream = future.join()) {
                format = stream.getFormat();
                for (ByteBuffer b; (b = stream.read(8192)).hasRemaining(); ) bytes += b.remaining();
            } catch (IOException e) {
                Console.line("sound", what + ": stream failed: " + e.getMessage());
                return;
            }
            double seconds = bytes / (double) (format.getFrameSize() * format.getFrameRate()) / sound.getPitch();
            ticks = (int) Math.ceil(seconds * 20);
            what += String.format(", streamed %d bytes of %d Hz audio: %.2f s", bytes, (int) format.getSampleRate(), seconds);
        }
        Console.line("sound", what);
        active.put(sound, ticks);
    }

    /** Vanilla sound events are all known; a mod's is known when its assets/<mod>/sounds.json lists it. */
    private static boolean known(Identifier id) {
        if (id.getNamespace().equals("minecraft")) return true;
        try (InputStream in = SoundManager.class.getClassLoader().getResourceAsStream("assets/" + id.getNamespace() + "/sounds.json")) {
            return in != null && JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().has(id.getPath());
        } catch (IOException e) {
            return false;
        }
    }

    public void stop(SoundInstance sound) {
        active.remove(sound);
    }

    public boolean isActive(SoundInstance sound) {
        return active.containsKey(sound);
    }

    /** Host, each client tick: ticks tickable sounds and ends those stopped or played out. */
    public void tick() {
        active.entrySet().removeIf(e -> {
            if (e.getKey() instanceof TickableSoundInstance t) {
                if (t.isStopped()) return true;
                t.tick();
            }
            e.setValue(e.getValue() - 1);
            return e.getValue() <= 0;
        });
    }
}
