// Stand-in for Minecraft: a stream of PCM audio read in chunks; an empty buffer marks its end.
package net.minecraft.client.sounds;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.sound.sampled.AudioFormat;

public interface AudioStream extends Closeable {
    AudioFormat getFormat();

    ByteBuffer read(int expectedSize) throws IOException;
}
