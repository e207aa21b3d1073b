package com.elriro.brik.client.voice;

import com.elriro.brik.Brik;
import com.elriro.brik.ai.BrikConfig;
import com.elriro.brik.client.BrikClientState;
import com.elriro.brik.entity.BrikEntity;
import com.elriro.brik.progression.BrikForm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayDeque;
import java.util.Comparator;
import java.util.Deque;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The client side of Brik's voice: lines are spoken here when a voice provider is configured.
 *
 * Synthesis lifecycle per line: hash the voiced text + provider + form to a cached WAV,
 * fetch it from the provider when not cached, decode to {@link PcmClip} off-thread on a
 * single worker, then play from {@link BrikVoiceSound} on the main thread. Ambient lines
 * queue (two deep, stale after a few seconds); urgent lines cut in. No provider set means
 * no fetch and no sound.
 *
 * Privacy: when a remote provider is set, the exact voiced line (any "N/M" read out in full)
 * is sent to that provider. The first such line shows a one-time notice saying so; the line
 * still speaks.
 */
public final class BrikVoice {
	/** Lines older than this don't play. */
	private static final long STALE_MILLIS = 8_000L;
	/** At most this many lines wait behind the one now playing. */
	private static final int MAX_QUEUED = 2;
	/** Cache ceiling (clips). Oldest-modified are pruned past this. */
	private static final int MAX_CACHED_CLIPS = 300;
	/** Wisp pitches higher than the Spark; both sit a touch above natural voice pitch. */
	private static final float WISP_PITCH = 1.12f;
	private static final float SPARK_PITCH = 1.03f;

	/** "12/20" read aloud becomes "12 out of 20". */
	private static final Pattern FRACTION = Pattern.compile("\\b(\\d+)\\s*/\\s*(\\d+)\\b");

	/**
	 * One worker runs every fetch and decode, one line at a time in arrival order. The daemon
	 * thread doesn't keep the game process alive on exit.
	 */
	private static final ExecutorService WORKER =
			Executors.newSingleThreadExecutor(runnable -> {
				Thread thread = new Thread(runnable, "Brik-Voice");
				thread.setDaemon(true);
				return thread;
			});

	/**
	 * QUEUE and current are only changed on the client thread. The worker reaches enqueue through
	 * client.execute and never touches them itself.
	 */
	private static final Deque<Pending> QUEUE = new ArrayDeque<>();
	private static @Nullable BrikVoiceSound current;
	private static boolean keyRejected;
	private static int linesPlayed;
	private static @Nullable String lastError;

	private BrikVoice() {}

	private record Pending(int entityId, Vec3 position, PcmClip clip, BrikForm form, long createdAt) {
	}

	/**
	 * True when Brik can actually make sound: a provider is configured, and it hasn't
	 * been rejected for a bad key this session. (System voice is keyless, so when it's
	 * chosen no API key is needed.)
	 */
	public static boolean enabled() {
		BrikConfig config = BrikConfig.get();
		return !keyRejected && provider(config) != null;
	}

	/**
	 * Speaks one of the server's voice lines. Always called on the client thread; the
	 * fetch and decode happen off it.
	 */
	public static void speak(Minecraft client, int entityId, String text, boolean urgent) {
		BrikConfig config = BrikConfig.get();
		// A provider whose key was rejected stays silent until reload.
		TextToSpeech provider = keyRejected ? null : provider(config);
		if (provider == null) {
			return;
		}
		// Returns before the privacy notice and the worker when there's no level, the id isn't a
		// BrikEntity, or the text is blank. A line that is never sent never triggers the notice.
		if (!(client.level != null && client.level.getEntity(entityId) instanceof BrikEntity brik)
				|| text.isBlank()) {
			return;
		}
		showPrivacyNotice(client, config);
		// Form, position and time are captured here on the client thread. The worker and the later
		// playback use these copies, not the live entity.
		BrikForm form = brik.getForm();
		Vec3 at = BrikVoiceSound.voicePosition(brik);
		// Age is counted from the request, so slow synthesis or decoding eats into the 8-second
		// staleness window.
		long createdAt = System.currentTimeMillis();
		WORKER.execute(() -> {
			try {
				// A WAV that won't parse throws IllegalArgumentException, which the
				// RuntimeException branch below logs.
				PcmClip clip = PcmClip.fromWav(load(provider, spoken(text), form));
				client.execute(() -> enqueue(client, new Pending(entityId, at, clip, form, createdAt), urgent));
			} catch (TextToSpeech.VoiceException e) {
				lastError = e.getMessage();
				Brik.LOGGER.warn("Brik's voice: {}", e.getMessage());
				if (e.badKey()) {
					keyRejected = true;
					client.execute(() -> notice(client, "Brik's voice service rejected the key (voiceApiKey in config/brik.json). "
							+ "He'll stay silent until it's fixed and you run /brikvoice reload."));
				}
			} catch (RuntimeException e) {
				lastError = e.getMessage();
				Brik.LOGGER.warn("Brik's voice couldn't play a line", e);
			}
		});
	}

	/**
	 * Urgent lines drop everything waiting and cut the current sound. stopNow makes isStopped
	 * true, and stop() removes the sound right away.
	 */
	private static void enqueue(Minecraft client, Pending pending, boolean urgent) {
		if (urgent) {
			QUEUE.clear();
			if (current != null) {
				current.stopNow();
				client.getSoundManager().stop(current);
				current = null;
			}
			play(client, pending);
			return;
		}
		QUEUE.addLast(pending);
		// Ambient overflow drops the oldest waiting line. If three lines arrive while one plays,
		// the first is discarded and the newest two wait.
		while (QUEUE.size() > MAX_QUEUED) {
			QUEUE.removeFirst();
		}
		playNext(client);
	}

	/** Client tick: reaps the finished sound and plays the next queued line. */
	public static void tick(Minecraft client) {
		if (current != null && !client.getSoundManager().isActive(current)) {
			current = null;
		}
		playNext(client);
	}

	private static void playNext(Minecraft client) {
		// Stale lines are thrown away inside the loop, so one call can skip several. If play
		// returns early because there is no level, current stays null and the loop keeps draining.
		while (current == null && !QUEUE.isEmpty()) {
			Pending next = QUEUE.removeFirst();
			if (System.currentTimeMillis() - next.createdAt() <= STALE_MILLIS) {
				play(client, next);
			}
		}
	}

	private static void play(Minecraft client, Pending pending) {
		if (client.level == null) {
			return;
		}
		// He may be gone by now. A null entity makes the sound stay at the captured position.
		BrikEntity brik = client.level.getEntity(pending.entityId()) instanceof BrikEntity found ? found : null;
		float pitch = pending.form().atLeast(BrikForm.SPARK) ? SPARK_PITCH : WISP_PITCH;
		current = new BrikVoiceSound(brik, pending.position(), pending.clip(), pitch);
		// Speech state ends after clip ticks divided by pitch, plus 10, because a higher pitch
		// plays faster. For example, 60 ticks at 1.12 rounds to 54, giving 64 ticks past now.
		client.getSoundManager().play(current);
		// Keeps his speech state up for the clip's played length, plus a short tail.
		BrikClientState.extendSpeech(
				pending.entityId(),
				client.level.getGameTime()
						+ Math.round(pending.clip().durationTicks() / pitch) + 10);
		linesPlayed++;
	}

	/** What the voice actually reads out: fractions read in full. */
	public static String spoken(String text) {
		// "3 / 5 logs" becomes "3 out of 5 logs". This runs before hashing, so the cache key
		// follows the spoken wording.
		return FRACTION.matcher(text).replaceAll("$1 out of $2");
	}

	/**
	 * The WAV bytes for a line: from the cache, or fresh from the provider. Runs on the
	 * worker thread. The form joins the cache key because it can change the delivery.
	 */
	private static byte[] load(TextToSpeech provider, String spoken, BrikForm form) throws TextToSpeech.VoiceException {
		// The key joins the provider's cacheKey, the form and the text, hashed with SHA-256 and
		// cut to 32 hex characters. Changing the voice or model writes new files instead of
		// replaying old audio.
		Path file = cacheDir().resolve(hash(provider.cacheKey() + "|" + form.name() + "|" + spoken) + ".wav");
		try {
			// A failed read falls through to a fresh synthesis.
			if (Files.exists(file)) {
				return Files.readAllBytes(file);
			}
		} catch (IOException e) {
			Brik.LOGGER.debug("Couldn't read cached voice clip", e);
		}
		// A VoiceException from here propagates, and nothing is cached. Caching failures below are
		// only logged, and the fresh audio is still returned.
		byte[] wav = provider.synthesize(spoken, form);
		try {
			Files.createDirectories(file.getParent());
			Files.write(file, wav);
			pruneCache();
		} catch (IOException e) {
			Brik.LOGGER.debug("Couldn't cache voice clip", e);
		}
		return wav;
	}

	private static void pruneCache() throws IOException {
		try (Stream<Path> files = Files.list(cacheDir())) {
			// Newest first, so everything past the first 300 is deleted. Every file in the
			// directory counts, and a file whose time can't be read sorts as 0 and goes first.
			// With 305 files, the 5 oldest are removed.
			List<Path> clips = files.sorted(Comparator.comparingLong(BrikVoice::modified).reversed()).toList();
			for (Path old : clips.subList(Math.min(MAX_CACHED_CLIPS, clips.size()), clips.size())) {
				Files.deleteIfExists(old);
			}
		}
	}

	private static long modified(Path path) {
		try {
			return Files.getLastModifiedTime(path).toMillis();
		} catch (IOException e) {
			return 0L;
		}
	}

	private static Path cacheDir() {
		return FabricLoader.getInstance().getConfigDir().resolve("brik").resolve("voice-cache");
	}

	private static String hash(String value) {
		try {
			return HexFormat.of().formatHex(
					MessageDigest.getInstance("SHA-256").digest(value.getBytes(StandardCharsets.UTF_8))).substring(0, 32);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The configured provider, or null when voice is off. */
	private static @Nullable TextToSpeech provider(BrikConfig config) {
		String key = config.voiceKey();
		// A null provider means off. Names are trimmed and matched case-insensitively.
		String provider = config.voiceProvider == null ? "off" : config.voiceProvider.strip().toLowerCase();
		// "system" is the computer's own voice: free, offline, and needs no key. It's the
		// one provider the key check doesn't gate below, since it never leaves the machine.
		if (provider.equals("system")) {
			return new TextToSpeech.SystemVoice(config.systemVoice);
		}
		// Without a key, both remote providers are off. Only "system" passes the check above.
		if (key.isEmpty()) {
			return null;
		}
		return switch (provider) {
			case "elevenlabs" -> new TextToSpeech.ElevenLabs(key, config.elevenLabsVoiceId,
					config.elevenLabsModel, config.voiceBaseUrl);
			case "openai" -> new TextToSpeech.OpenAi(key, config.openAiVoice,
					config.openAiVoiceModel, config.voiceBaseUrl);
			// An unrecognised provider name turns the voice off.
			default -> null;
		};
	}

	/** One-time: name the destination before anyone's lines leave the machine. System speech is local, so it is never sent anywhere and needs no notice. */
	private static void showPrivacyNotice(Minecraft client, BrikConfig config) {
		if (config.voicePrivacyNoticeShown || isSystem(config)) {
			return;
		}
		// The flag is saved before the message, so the notice shows once across sessions. isSystem
		// matches names the same way provider() does.
		config.voicePrivacyNoticeShown = true;
		config.save();
		notice(client, "Brik's voice uses " + config.voiceProvider + " with your key: the text of each line he speaks is sent "
				+ "there to make audio. Turn it off with voiceProvider \"off\" in config/brik.json. "
				+ "Volume is the Voice/Speech slider.");
	}

	private static boolean isSystem(BrikConfig config) {
		return config.voiceProvider != null && config.voiceProvider.strip().equalsIgnoreCase("system");
	}

	private static void notice(Minecraft client, String message) {
		if (client.player != null) {
			client.player.sendSystemMessage(Component.literal(message)
					.withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
		}
	}

	/** Re-reads the config and forgets a bad-key rejection (after editing the key). */
	public static void reload() {
		BrikConfig.reload();
		// Only the rejection and the last error reset. Queued lines and the current sound are
		// kept.
		keyRejected = false;
		lastError = null;
	}

	/** A chat-ready summary line for /brikvoice status. */
	public static String status() {
		BrikConfig config = BrikConfig.get();
		if (provider(config) == null) {
			return "Brik's voice is off. Set voiceProvider in config/brik.json: \"system\" for your "
					+ "computer's free built-in voice (no key), or elevenlabs or openai with voiceApiKey "
					+ "(for openai, openAiApiKey works too). Then run /brikvoice reload.";
		}
		// This is reached only when a provider exists, because a rejected key doesn't null out
		// provider().
		if (keyRejected) {
			return "The voice service rejected the key. Fix voiceApiKey in config/brik.json, then run /brikvoice reload.";
		}
		String voice = isSystem(config)
				? "your computer's built-in voice"
						+ (config.systemVoice != null && !config.systemVoice.isBlank()
								? " (" + config.systemVoice.strip() + ")" : "")
						+ ", offline with no key"
				: config.voiceProvider;
		return "Brik speaks with " + voice + ". Lines voiced this session: " + linesPlayed
				+ (lastError != null ? ". Last problem: " + lastError : ".");
	}

	public static boolean isSpeaking() {
		return current != null && Minecraft.getInstance().getSoundManager().isActive(current);
	}

	public static int linesPlayed() {
		return linesPlayed;
	}

	/** Forgets the queue and the current sound. */
	public static void clear() {
		QUEUE.clear();
		// Only the reference is dropped; the sound manager isn't told.
		current = null;
	}
}
