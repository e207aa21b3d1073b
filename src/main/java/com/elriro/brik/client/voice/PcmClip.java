package com.elriro.brik.client.voice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;

/**
 * A decoded voice clip: raw little-endian PCM plus the {@link AudioFormat} to play it
 * with. Decoded once, off-thread, right after synthesis — the main thread only ever
 * hands these bytes to the playback stream.
 *
 * The providers return 16-bit WAVs, so this is a small RIFF parser, not a codec.
 */
public record PcmClip(AudioFormat format, byte[] samples) {
	/**
	 * Parses a WAV byte array into a clip. Throws {@link IllegalArgumentException} for
	 * anything that isn't PCM16 WAV.
	 */
	public static PcmClip fromWav(byte[] wav) {
		ByteBuffer in = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		if (wav.length < 12 || !tag(wav, 0, "RIFF") || !tag(wav, 8, "WAVE")) {
			throw new IllegalArgumentException("Not a WAV file");
		}
		int channels = 1;
		// These defaults apply only when a data chunk comes before any fmt chunk.
		int sampleRate = 24_000;
		int bitsPerSample = 16;
		int position = 12;
		// The 12-byte check and the position + 8 bound keep every tag() read inside the array.
		while (position + 8 <= wav.length) {
			int size = in.getInt(position + 4);
			if (tag(wav, position, "fmt ")) {
				int format = in.getShort(position + 8) & 0xffff;
				channels = in.getShort(position + 10) & 0xffff;
				sampleRate = in.getInt(position + 12);
				// fmt layout: format tag at +8, channels at +10, rate at +12, bits per sample at
				// +22.
				bitsPerSample = in.getShort(position + 22) & 0xffff;
				// 1 = PCM, 0xFFFE = WAVE_FORMAT_EXTENSIBLE.
				if (format != 1 && format != 0xFFFE) {
					throw new IllegalArgumentException("WAV isn't plain PCM (format " + format + ")");
				}
			} else if (tag(wav, position, "data")) {
				// A size of 0, or one that runs past the file, takes everything up to the end of
				// the file.
				int start = position + 8;
				// Clamp the data size to what's actually in the file.
				int end = (size > 0 && (long) start + size <= wav.length) ? start + size : wav.length;
				if (bitsPerSample != 16) {
					throw new IllegalArgumentException("Only 16-bit WAV is supported, got " + bitsPerSample);
				}
				int length = end - start;
				// A trailing partial frame is trimmed off. Stereo frames are 4 bytes, so 1003 data
				// bytes keep 1000.
				byte[] samples = Arrays.copyOfRange(wav, start, end - length % (2 * channels));
				return new PcmClip(new AudioFormat(sampleRate, 16, channels, true, false), samples);
			}
			if (size < 0) {
				break; // A negative size can't be walked past.
			}
			// Chunks are word-aligned.
			position += 8 + size + (size & 1);
		}
		throw new IllegalArgumentException("WAV has no audio data");
	}

	/** Length in game ticks. */
	public int durationTicks() {
		float bytesPerSecond = format.getSampleRate() * format.getChannels() * 2f;
		// This assumes 2 bytes per sample, which fromWav enforces. At 24 kHz mono, 96,000 bytes is
		// 2 seconds, or 40 ticks.
		return Math.round(samples.length / bytesPerSecond * 20f);
	}

	private static boolean tag(byte[] wav, int offset, String tag) {
		for (int i = 0; i < 4; i++) {
			// Bytes are compared to chars, so tags must be ASCII.
			if (wav[offset + i] != tag.charAt(i)) {
				return false;
			}
		}
		return true;
	}
}
