package com.elriro.brik.client.voice;

import com.elriro.brik.Brik;
import com.elriro.brik.entity.BrikEntity;

import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;

import javax.sound.sampled.AudioFormat;

import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.AudioStream;
import net.minecraft.client.sounds.SoundBufferLibrary;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Brik's voice: a {@link TickableSoundInstance} on {@link SoundSource#VOICE}, anchored to
 * the entity — it follows him as he moves. Pitch is chosen by the caller from his form.
 */
public class BrikVoiceSound extends AbstractSoundInstance implements TickableSoundInstance {
	private static final Identifier VOICE = Brik.id("voice");

	private final @Nullable BrikEntity brik;
	private final PcmClip clip;
	private boolean stopped;

	/**
	 * @param brik     the target to follow, or null when he's gone (the sound then
	 *                 plays from the captured position until it finishes)
	 * @param lastSeen the position captured when the line arrived — the fallback point
	 */
	public BrikVoiceSound(@Nullable BrikEntity brik, Vec3 lastSeen, PcmClip clip, float pitch) {
		// The VOICE source puts volume under the Voice/Speech slider.
		super(VOICE, SoundSource.VOICE, RandomSource.create());
		this.brik = brik;
		this.clip = clip;
		this.pitch = pitch;
		this.volume = 1.0F;
		this.x = lastSeen.x;
		this.y = lastSeen.y;
		this.z = lastSeen.z;
		// Moves straight to the live entity when he's present; otherwise it stays at lastSeen.
		followBrik();
	}

	/** Where the voice comes from: at 80% of his height. */
	public static Vec3 voicePosition(BrikEntity brik) {
		// A 2.0-tall entity standing at y=64 speaks from y=65.6.
		return new Vec3(brik.getX(), brik.getY() + brik.getBbHeight() * 0.8D, brik.getZ());
	}

	private void followBrik() {
		// Once he is removed, the sound stays at the last point it followed.
		if (brik != null && !brik.isRemoved()) {
			Vec3 at = voicePosition(brik);
			this.x = at.x;
			this.y = at.y;
			this.z = at.z;
		}
	}

	@Override
	public void tick() {
		followBrik();
	}

	@Override
	public boolean isStopped() {
		// Only stopNow sets this. A natural end comes from the stream running out.
		return stopped;
	}

	public void stopNow() {
		stopped = true;
	}

	@Override
	public CompletableFuture<AudioStream> getAudioStream(SoundBufferLibrary loader, Identifier id, boolean repeatInstantly) {
		// Every call makes a new stream that starts at byte 0. repeatInstantly is ignored.
		return CompletableFuture.completedFuture(new ClipStream(clip));
	}

	/** A stream over the pre-decoded clip, handed out in chunks of the requested size. */
	private static final class ClipStream implements AudioStream {
		private final PcmClip clip;
		private int position;

		ClipStream(PcmClip clip) {
			this.clip = clip;
		}

		@Override
		public AudioFormat getFormat() {
			return clip.format();
		}

		@Override
		public ByteBuffer read(int expectedSize) {
			byte[] samples = clip.samples();
			// Once the clip is used up, length is 0 and an empty buffer marks the end.
			int length = Math.min(expectedSize, samples.length - position);
			ByteBuffer buffer = ByteBuffer.allocateDirect(Math.max(length, 0));
			if (length > 0) {
				buffer.put(samples, position, length);
				position += length;
			}
			buffer.flip();
			return buffer;
		}

		@Override
		public void close() {
		}
	}
}
