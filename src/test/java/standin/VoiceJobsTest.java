/*
 * Runs voice scenarios through Game.play against a local HTTP server, started once for the class
 * and named as voiceBaseUrl. It covers the system voice and its clip cache, two hosted voice
 * services first with a good key and then with a rejected one, and the status messages when Brik
 * is silent. Each config() call empties config/brik/voice-cache and rewrites config/brik.json, and
 * play() runs /brikvoice reload first. Loaded voice settings outlast a session, so the class ends
 * by writing {} and calling BrikVoice.reload(). The last check starts a separate JVM with no
 * usable PATH to see the message when no system voice program is found.
 */
package standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elriro.brik.client.voice.BrikVoice;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Brik's voice through the start: the system voice (espeak-ng), ElevenLabs and OpenAI against the stand-in service. */
class VoiceJobsTest {
    /**
     * Under the working directory, beside the game's config file.
     */
    private static final Path CACHE = Path.of("config", "brik", "voice-cache");
    /**
     * Prefix of the transcript line for each voiced clip.
     */
    private static final String VOICED = "[sound] brik:voice (voice) at ";
    /**
     * Static, so every test talks to one server, stopped in stopService.
     */
    private static HttpServer service;

    @TempDir
    Path world;

    @BeforeAll
    static void startService() throws Exception {
        service = AiService.start(0);
    }

    @AfterAll
    static void stopService() throws Exception {
        // Writing {} and reloading keeps this class's voice provider and key from reaching later
        // tests in the same JVM.
        service.stop(0);
        Files.writeString(Path.of("config", "brik.json"), "{}");
        BrikVoice.reload();
    }

    private static void config(String settings) throws Exception {
        // Created first because Files.list throws when the folder is missing; emptying it makes
        // each test start with no cached clips.
        Files.createDirectories(CACHE);
        try (Stream<Path> clips = Files.list(CACHE)) {
            for (Path clip : clips.toList()) Files.delete(clip);
        }
        // settings must be JSON members; they follow voiceBaseUrl inside the braces.
        Files.writeString(Path.of("config", "brik.json"), "{\"voiceBaseUrl\": \"http://127.0.0.1:"
                + service.getAddress().getPort() + "\", " + settings + "}");
    }

    private String play(String... lines) throws Exception {
        // A reload, nightfall and a wait precede the given lines, so Brik is present and uses the
        // new settings.
        return Game.play(world, Stream.concat(Stream.of("/brikvoice reload", "/time set night", "wait 20"), Stream.of(lines))
                .toArray(String[]::new));
    }

    /**
     * Maps each cached clip to its modification time.
     */
    private static Map<Path, FileTime> cached() throws Exception {
        Map<Path, FileTime> times = new HashMap<>();
        try (Stream<Path> clips = Files.list(CACHE)) {
            for (Path clip : clips.toList()) times.put(clip, Files.getLastModifiedTime(clip));
        }
        return times;
    }

    @Test
    void theSystemVoiceSpeaksAndReusesItsCache() throws Exception {
        config("\"voiceProvider\": \"system\"");
        String out = play("/brikvoice test", "wait 2500", "/brikvoice");
        assertTrue(out.contains("[feedback] Reloaded config/brik.json. Brik speaks with your computer's built-in voice"), out);
        // \Q...\E quotes VOICED literally; the clip's sound line must follow the test phrase and
        // report 22050 Hz audio.
        assertTrue(out.matches("(?s).*Hah! Can you hear me\\?.*\\Q" + VOICED + "\\E.*, streamed \\d+ bytes of 22050 Hz audio.*"), out);
        Map<Path, FileTime> before = cached();
        // Two clips are cached after the first run.
        assertEquals(2, before.size(), before.toString());

        out = play("/brikvoice test", "wait 500");
        assertTrue(out.contains(VOICED), out);
        Map<Path, FileTime> after = cached();
        // Equal modification times for every clip mean the second run replayed them rather than
        // writing them again.
        before.forEach((clip, time) -> assertEquals(time, after.get(clip), "replayed from the cache, not made again"));
    }

    @ParameterizedTest
    @ValueSource(strings = {"elevenlabs", "openai"})
    void aVoiceServiceSpeaksUntilItRejectsTheKey(String provider) throws Exception {
        // voicePrivacyNoticeShown is false, so the service notice is expected, and exactly once.
        String settings = "\"voiceProvider\": \"" + provider + "\", \"voicePrivacyNoticeShown\": false, \"voiceApiKey\": ";
        config(settings + "\"good-key\"");
        String out = play("/brikvoice test", "wait 2500", "/brikvoice");
        assertEquals(1, out.split("Brik's voice uses " + provider + " with your key").length - 1, out);
        // Two voiced lines with the good key.
        assertEquals(2, out.split("\\Q" + VOICED).length - 1, out);
        assertTrue(out.contains("[feedback] Brik speaks with " + provider + ". Lines voiced this session: "), out);

        config(settings + "\"bad-key\"");
        // With the bad key both rest and call try to speak, yet the rejection note must appear
        // once and nothing be voiced.
        out = play("/brik rest", "wait 1500", "/brikvoice", "/brik call", "wait 1500");
        String note = "[system] Brik's voice service rejected the key (voiceApiKey in config/brik.json).";
        assertEquals(1, out.split("\\Q" + note).length - 1, out);
        assertTrue(out.contains("[feedback] The voice service rejected the key."), out);
        assertFalse(out.contains(VOICED), out);

        config(settings + "\"good-key\"");
        // Game.play directly, with no reload first, so the rejection is still reported until
        // /brikvoice reload reads the good key.
        out = Game.play(world, "/brikvoice", "/brikvoice reload");
        assertTrue(out.contains("[feedback] The voice service rejected the key."), out);
        assertTrue(out.contains("[feedback] Reloaded config/brik.json. Brik speaks with " + provider + "."), out);
    }

    @Test
    void theStatusSaysWhyBrikIsSilent() throws Exception {
        config("\"voiceProvider\": \"off\"");
        // No nightfall here, so Brik is not nearby and the voice test is refused.
        String out = Game.play(world, "/brikvoice reload", "/brikvoice test");
        assertTrue(out.contains("[feedback] Reloaded config/brik.json. Brik's voice is off. Set voiceProvider"), out);
        assertTrue(out.contains("[feedback] Brik needs to be nearby to test his voice."), out);

        // The system voice with no espeak-ng on PATH: a start of its own, in this world's folder.
        Files.createDirectories(world.resolve("config"));
        Files.writeString(world.resolve("config/brik.json"), "{\"voiceProvider\": \"system\"}");
        String classPath = System.getProperty("java.class.path");
        // When the class loader is a URLClassLoader its URLs are added, since java.class.path
        // alone may miss them.
        if (Start.class.getClassLoader() instanceof URLClassLoader loader) { // a launcher's own class path
            for (URL url : loader.getURLs()) classPath += File.pathSeparator + Path.of(url.toURI());
        }
        // Runs standin.Start in a new JVM with --tps 1000 and world w; its working directory is
        // this world folder, so it reads the config/brik.json written above.
        ProcessBuilder start = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath, "standin.Start", "--tps", "1000", "w")
                .directory(world.toFile()).redirectErrorStream(true);
        // PATH holds only the world folder, so no system voice program is found.
        start.environment().put("PATH", world.toString());
        Process game = start.start();
        // Closing the writer at the end of the block ends the script sent to the game.
        try (var in = game.outputWriter(StandardCharsets.UTF_8)) {
            in.write("/time set night\nwait 20\n/brikvoice test\nwait 1000\n/brikvoice\n");
        }
        // readAllBytes returns only once the process closes its output.
        out = new String(game.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(out.contains("Last problem: No system voice found: install espeak-ng (or espeak)"), out);
    }
}
