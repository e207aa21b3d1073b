package com.elriro.brik.client.voice;

import com.elriro.brik.progression.BrikForm;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Synthesizes one of Brik's lines into a WAV clip. Each of the three implementations
 * returns WAV bytes: ElevenLabs and OpenAI make network calls with the configured API key,
 * and SystemVoice runs the computer's own speech tool with no key and no network.
 * Errors come back as {@link VoiceException} with a message fit to show in the status line.
 */
public interface TextToSpeech {
	/**
	 * This must change whenever the same text would sound different. BrikVoice hashes it together
	 * with the form and the text.
	 */
	String cacheKey();

	byte[] synthesize(String text, BrikForm form) throws VoiceException;

	/** A failure worth naming to the player (status line or chat) — provider detail capped. */
	class VoiceException extends Exception {
		private final boolean badKey;

		public VoiceException(String message, boolean badKey, Throwable cause) {
			super(message, cause);
			this.badKey = badKey;
		}

		/** True for 401/403 — the key itself was rejected, and retrying won't help. */
		public boolean badKey() {
			return badKey;
		}
	}

	/**
	 * One shared client with a 10-second connect limit. Each request also has a 20-second overall
	 * limit.
	 */
	HttpClient HTTP = HttpClient.newBuilder()
			.connectTimeout(Duration.ofSeconds(10))
			.build();

	/** POSTs a JSON body, validates the reply, returns the body bytes. Runs on the voice worker thread. */
	static byte[] post(URI uri, String authHeader, String authValue, JsonObject body) throws VoiceException {
		HttpRequest request = HttpRequest.newBuilder(uri)
				.timeout(Duration.ofSeconds(20))
				.header("content-type", "application/json")
				.header(authHeader, authValue)
				.POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
				.build();
		HttpResponse<byte[]> response;
		try {
			response = HTTP.send(request, HttpResponse.BodyHandlers.ofByteArray());
		} catch (IOException e) {
			// A network failure isn't a bad key, so the provider stays enabled and later lines try
			// again.
			throw new VoiceException("Couldn't reach the voice service", false, e);
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the worker thread.
			Thread.currentThread().interrupt();
			throw new VoiceException("Interrupted while calling the voice service", false, e);
		}
		int status = response.statusCode();
		// Only exactly 200 succeeds. Only 401 and 403 mark the key as rejected, and the detail is
		// capped at 200 characters for the status line.
		if (status != 200) {
			String detail = new String(response.body(), StandardCharsets.UTF_8);
			if (detail.length() > 200) {
				detail = detail.substring(0, 200);
			}
			throw new VoiceException("Voice service error " + status + ": " + detail, status == 401 || status == 403, null);
		}
		return response.body();
	}

	static String base(String configured, String fallback) {
		String base = (configured == null || configured.isBlank()) ? fallback : configured.strip();
		return base.replaceAll("/+$", "");
	}

	record ElevenLabs(String apiKey, String voiceId, String model, String baseUrl) implements TextToSpeech {
		@Override
		public String cacheKey() {
			// Voice settings are fixed, so they stay out of the key. The form still varies the
			// cache file through BrikVoice's hash.
			return "elevenlabs-" + voiceId + "-" + model;
		}

		@Override
		public byte[] synthesize(String text, BrikForm form) throws VoiceException {
			JsonObject body = new JsonObject();
			body.addProperty("text", text);
			body.addProperty("model_id", model);
			JsonObject settings = new JsonObject();
			settings.addProperty("stability", 0.4);
			settings.addProperty("similarity_boost", 0.75);
			settings.addProperty("style", 0.3);
			body.add("voice_settings", settings);
			// Asks for WAV output so PcmClip can parse the reply.
			URI uri = URI.create(base(baseUrl, "https://api.elevenlabs.io")
					+ "/v1/text-to-speech/" + voiceId + "?output_format=wav_24000");
			return post(uri, "xi-api-key", apiKey, body);
		}
	}

	record OpenAi(String apiKey, String voice, String model, String baseUrl) implements TextToSpeech {
		@Override
		public String cacheKey() {
			return "openai-" + voice + "-" + model;
		}

		@Override
		public byte[] synthesize(String text, BrikForm form) throws VoiceException {
			JsonObject body = new JsonObject();
			body.addProperty("model", model);
			body.addProperty("voice", voice);
			body.addProperty("input", text);
			// These instructions depend on the form, which is one reason the form is part of the
			// cache hash.
			body.addProperty("instructions", instructions(form));
			body.addProperty("response_format", "wav");
			URI uri = URI.create(base(baseUrl, "https://api.openai.com") + "/v1/audio/speech");
			return post(uri, "authorization", "Bearer " + apiKey, body);
		}

		/** Guides delivery toward his persona and toward each stage's register. */
		private static String instructions(BrikForm form) {
			String character = "You are Brik, an ancient barbarian warrior's spirit: gruff, "
					+ "loyal, a little boastful, with dry humor. ";
			return character + (form.atLeast(BrikForm.SPARK)
					? "He is regaining his body: speak low and gravelly with growing strength, "
					+ "a faint ghostly echo, crackling energy."
					: "He is only a wisp of light: speak softly and breathily, distant and "
					+ "echoing, but still clearly a gruff warrior.");
		}
	}

	/**
	 * The computer's own voice — espeak-ng (or espeak) on Linux, `say` on macOS,
	 * System.Speech on Windows. Free, offline, and keyless. Each line runs the OS tool once
	 * into its own temp file, and the result comes back as WAV so it plays through the same
	 * {@code PcmClip} path as every other provider.
	 */
	record SystemVoice(String voice) implements TextToSpeech {
		@Override
		public String cacheKey() {
			// The OS is in the key because the same voice name sounds different, or is missing, on
			// each platform.
			return "system-" + os() + '-' + voice;
		}

		@Override
		public byte[] synthesize(String text, BrikForm form) throws VoiceException {
			Path wav = null;
			try {
				// The tool overwrites this file. The finally block deletes it on every path.
				wav = Files.createTempFile("brik-voice", ".wav");
				run(command(text, wav), text, wav);
				byte[] audio = Files.readAllBytes(wav);
				// Under a header's worth of bytes means the tool failed quietly.
				if (audio.length <= 44) {
					throw new VoiceException("The system voice made no audio", false, null);
				}
				return audio;
			} catch (IOException e) {
				throw new VoiceException("The system voice failed: " + e.getMessage(), false, e);
			} finally {
				if (wav != null) {
					try {
						Files.deleteIfExists(wav);
					} catch (IOException ignored) {
					}
				}
			}
		}

		private List<String> command(String text, Path wav) throws VoiceException {
			String voice = this.voice == null ? "" : this.voice.strip();
			List<String> command = new ArrayList<>();
			switch (os()) {
				case "mac" -> {
					command.add("say");
					if (!voice.isEmpty()) {
						// The voice name is its own argv element and is never parsed by a shell.
						command.addAll(List.of("-v", voice));
					}
					// LEI16 = linear PCM 16-bit little-endian, which is what PcmClip reads.
					// `--` so a line that starts with a dash isn't taken for a flag.
					command.addAll(List.of("-o", wav.toString(), "--data-format=LEI16@22050", "--", text));
				}
				// The Windows script reads BRIK_VOICE, BRIK_WAV and BRIK_TEXT, which run() sets.
				case "windows" -> {
					// PowerShell reads the text, voice and output path from its environment,
					// so they can never split or smuggle extra arguments.
					command.addAll(List.of("powershell", "-NoProfile", "-NonInteractive", "-Command",
							"Add-Type -AssemblyName System.Speech; $s = New-Object System.Speech.Synthesis.SpeechSynthesizer; "
							+ "if ($env:BRIK_VOICE) { $s.SelectVoice($env:BRIK_VOICE) }; "
							+ "$f = New-Object System.Speech.AudioFormat.SpeechAudioFormatInfo(22050, "
							+ "[System.Speech.AudioFormat.AudioBitsPerSample]::Sixteen, "
							+ "[System.Speech.AudioFormat.AudioChannel]::Mono); "
							+ "$s.SetOutputToWaveFile($env:BRIK_WAV, $f); $s.Speak($env:BRIK_TEXT); $s.Dispose()"));
				}
				default -> {
					// espeak-ng is preferred over espeak.
					String espeak = onPath("espeak-ng") ? "espeak-ng" : onPath("espeak") ? "espeak" : null;
					if (espeak == null) {
						throw new VoiceException(
								"No system voice found: install espeak-ng (or espeak) to use voiceProvider \"system\"",
								false, null);
					}
					command.add(espeak);
					if (!voice.isEmpty()) {
						command.addAll(List.of("-v", voice));
					}
					// `--` keeps text that starts with a dash from being read as a flag.
					command.addAll(List.of("-w", wav.toString(), "--", text));
				}
			}
			return command;
		}

		private void run(List<String> command, String text, Path wav) throws IOException, VoiceException {
			ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
			// Some synthesizers read the spoken text from the environment, not from argv: then
			// the line can't be split, quoted, or misparsed.
			builder.environment().put("BRIK_TEXT", text);
			// These are set on every OS, but only the Windows script reads them. say and espeak
			// get the text in argv.
			builder.environment().put("BRIK_VOICE", voice == null ? "" : voice.strip());
			builder.environment().put("BRIK_WAV", wav.toString());
			Process process = builder.start();
			try {
				// Closing stdin lets a tool waiting on input see end of input rather than sit
				// until the timeout.
				process.getOutputStream().close();
				if (!process.waitFor(20, TimeUnit.SECONDS)) {
					process.destroyForcibly();
					throw new VoiceException("The system voice took too long", false, null);
				}
			} catch (InterruptedException e) {
				process.destroyForcibly();
				Thread.currentThread().interrupt();
				throw new VoiceException("Interrupted while making the system voice", false, e);
			}
			if (process.exitValue() != 0) {
				// stderr is merged into this stream, so the tool's error text shows up here.
				String detail = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).strip();
				if (detail.length() > 200) {
					detail = detail.substring(0, 200);
				}
				throw new VoiceException("The system voice failed (" + command.getFirst() + "): " + detail, false, null);
			}
		}

		/** "mac" / "windows" / "linux" — deliberately coarse; anything else takes the Linux (espeak) path. */
		static String os() {
			String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
			return name.contains("mac") ? "mac" : name.contains("win") ? "windows" : "linux";
		}

		private static boolean onPath(String program) {
			String path = System.getenv("PATH");
			if (path == null) {
				return false;
			}
			for (String dir : path.split(File.pathSeparator)) {
				// Empty PATH entries are skipped.
				if (!dir.isEmpty() && Files.isExecutable(Path.of(dir, program))) {
					return true;
				}
			}
			return false;
		}
	}
}
