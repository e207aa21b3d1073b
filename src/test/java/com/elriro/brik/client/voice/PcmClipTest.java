/*
 * Builds small WAV files in memory and checks PcmClip.fromWav. It accepts 16-bit PCM with a plain
 * or extensible fmt chunk, trims a trailing partial frame, and reports the duration in ticks. It
 * throws IllegalArgumentException for data that is not RIFF, for samples that are not 16-bit PCM,
 * and for a file with no data chunk.
 */
package com.elriro.brik.client.voice;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;

class PcmClipTest {
    /** A RIFF/WAVE file: a fmt chunk of the given size and tag, then a data chunk. */
    private static byte[] wav(int fmtSize, int tag, int channels, int bits, byte[] data) {
        // The size is the 12-byte RIFF header, the 8-byte fmt header plus its body, and the 8-byte
        // data header plus the samples, all little-endian as RIFF uses.
        ByteBuffer b = ByteBuffer.allocate(12 + 8 + fmtSize + 8 + data.length).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size field counts everything after its own first 8 bytes.
        b.put("RIFF".getBytes()).putInt(b.capacity() - 8).put("WAVE".getBytes());
        // Byte rate and block align are derived from channels and bits, so the header stays
        // consistent: 2 channels of 16 bits give a block of 4 bytes.
        b.put("fmt ".getBytes()).putInt(fmtSize).putShort((short) tag).putShort((short) channels).putInt(22050)
                .putInt(22050 * channels * bits / 8).putShort((short) (channels * bits / 8)).putShort((short) bits);
        b.position(b.position() + fmtSize - 16); // the extensible part, left zero
        return b.put("data".getBytes()).putInt(data.length).put(data).array();
    }

    @Test
    void readsPlainAndExtensiblePcm() {
        PcmClip plain = PcmClip.fromWav(wav(16, 1, 1, 16, new byte[] {1, 2, 3, 4, 5}));
        assertEquals(22050f, plain.format().getSampleRate());
        assertEquals(1, plain.format().getChannels());
        assertArrayEquals(new byte[] {1, 2, 3, 4}, plain.samples()); // the partial frame is trimmed

        PcmClip extensible = PcmClip.fromWav(wav(40, 0xFFFE, 2, 16, new byte[44100 * 2]));
        assertEquals(2, extensible.format().getChannels());
        // 44100 * 2 bytes of 16-bit stereo is 22050 frames, one second at 22050 Hz, which is 20
        // ticks.
        assertEquals(20, extensible.durationTicks());
    }

    @Test
    void refusesWhatIsNotPcm16Wav() {
        assertThrows(IllegalArgumentException.class, () -> PcmClip.fromWav("ID3 not a wav at all".getBytes()));
        // A different tag with 32 bits and tag 1 with 8 bits are both refused, so only 16-bit PCM
        // passes.
        assertThrows(IllegalArgumentException.class, () -> PcmClip.fromWav(wav(16, 3, 1, 32, new byte[8])));
        assertThrows(IllegalArgumentException.class, () -> PcmClip.fromWav(wav(16, 1, 1, 8, new byte[8])));
        byte[] noData = wav(16, 1, 1, 16, new byte[0]);
        // Byte 36 is the first letter of the data chunk's id: 12 + 8 + 16.
        noData[36] = 'L'; // the data chunk renamed: a LIST chunk, then nothing
        assertThrows(IllegalArgumentException.class, () -> PcmClip.fromWav(noData));
    }
}
