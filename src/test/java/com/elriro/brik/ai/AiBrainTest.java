/*
 * Runs whole play sessions, and some direct brain calls, against the AiService server reached
 * through a front HttpServer on a free port. The front records every request body in BODIES. If a
 * scripted status and body is queued in SCRIPTED it answers with that; otherwise it forwards the
 * body and two key headers to AiService and relays the reply. Session tests write config/brik.json
 * pointing apiBaseUrl at the front, play through Game.play in a temporary world, and check the
 * printed output and saved attachments. The last tests call ClaudeBrain and OpenAiBrain directly
 * and script failing replies to see which BrainException kind each one becomes.
 */
package com.elriro.brik.ai;

import static com.elriro.brik.ai.CompanionBrain.BrainException.Kind.BAD_KEY;
import static com.elriro.brik.ai.CompanionBrain.BrainException.Kind.BUSY;
import static com.elriro.brik.ai.CompanionBrain.BrainException.Kind.REFUSED;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import standin.AiService;
import standin.Game;

/** Talk through BrikBrain and the brains, against the stand-in service behind a front that records and scripts. */
class AiBrainTest {
    /**
     * service is the AiService server; front sits in front of it and is the address that url
     * holds.
     */
    private static HttpServer service, front;
    private static String url;
    /**
     * Queued [status, body] answers. Each request takes one from the head, and an empty queue
     * means the request is forwarded. Concurrent collections are used because the server's handler
     * thread and the test thread both touch them.
     */
    private static final Deque<String[]> SCRIPTED = new ConcurrentLinkedDeque<>();
    /**
     * Every request body the front received, in arrival order; tests clear it just before the part
     * they inspect.
     */
    private static final List<String> BODIES = new CopyOnWriteArrayList<>();

    /**
     * A fresh world directory for each test, so the world.json read by brikData holds only that
     * test's session.
     */
    @TempDir
    Path world;

    @BeforeAll
    static void startServices() throws Exception {
        // Port 0 lets the OS choose a free port, which is then read back through getAddress to
        // build the URLs.
        service = AiService.start(0);
        String to = "http://127.0.0.1:" + service.getAddress().getPort();
        HttpClient http = HttpClient.newHttpClient();
        front = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        front.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes());
            BODIES.add(body);
            String[] answer = SCRIPTED.poll();
            if (answer == null) { // forwarded to the stand-in service
                var request = HttpRequest.newBuilder(URI.create(to + ex.getRequestURI())).POST(HttpRequest.BodyPublishers.ofString(body));
                // Only the two auth headers are copied. A header that is absent is sent as an
                // empty string, because Objects.toString turns null into "".
                for (String h : List.of("x-api-key", "authorization")) request.header(h, Objects.toString(ex.getRequestHeaders().getFirst(h), ""));
                try {
                    var response = http.send(request.build(), HttpResponse.BodyHandlers.ofString());
                    answer = new String[] {"" + response.statusCode(), response.body()};
                } catch (InterruptedException e) {
                    // The handler cannot throw the checked InterruptedException, so it is wrapped
                    // in an unchecked exception.
                    throw new RuntimeException(e);
                }
            }
            // The declared length is the body's byte count, matching the bytes written next. A
            // scripted answer goes out with exactly its scripted status.
            ex.sendResponseHeaders(Integer.parseInt(answer[0]), answer[1].getBytes().length);
            ex.getResponseBody().write(answer[1].getBytes());
            ex.close();
        });
        front.start();
        url = "http://127.0.0.1:" + front.getAddress().getPort();
    }

    @AfterAll
    static void stopServices() throws Exception {
        service.stop(0);
        front.stop(0);
        // Leaves an empty config behind and reloads BrikBrain, so the provider, key and front URL
        // of the last test are not left in effect.
        Files.writeString(Path.of("config", "brik.json"), "{}");
        BrikBrain.reload();
    }

    /** Writes config/brik.json with both keys, the front server as the API, and {@code extra} settings. */
    private static void config(String provider, String key, String extra) throws Exception {
        // The config lives under the working directory, not the temp world, which is why
        // stopServices resets it. extra must begin with a comma because it is pasted after the
        // last field.
        Files.createDirectories(Path.of("config"));
        Files.writeString(Path.of("config", "brik.json"), "{\"aiProvider\": \"" + provider + "\", \"claudeApiKey\": \""
                + key + "\", \"openAiApiKey\": \"" + key + "\", \"apiBaseUrl\": \"" + url + "\", \"requestsPerMinute\": 1000"
                + extra + "}");
    }

    /** Meets Brik at nightfall, then plays the lines; "> words" says the words to Brik through the talk screen. */
    private String play(String... lines) throws Exception {
        // /brik reload comes first so that the config just written by config() is the one in use
        // for the session.
        List<String> all = new ArrayList<>(List.of("/brik reload", "/time set night", "wait 20"));
        // A "> " line expands to three inputs: press the talk key, type the rest of the line, then
        // press enter.
        for (String line : lines) all.addAll(line.startsWith("> ") ? List.of("key key.brik.talk", "type " + line.substring(2), "enter") : List.of(line));
        return Game.play(world, all.toArray(String[]::new));
    }

    private static int count(String text, String part) {
        // Limit -1 keeps trailing empty pieces, so a match at the very end still counts, and quote
        // makes part literal. For example, "a-b-" split on "-" gives 3 pieces, so the count is 2.
        return text.split(Pattern.quote(part), -1).length - 1;
    }

    private JsonObject brikData() throws Exception {
        JsonObject players = JsonParser.parseString(Files.readString(world.resolve("world.json"))).getAsJsonObject()
                .getAsJsonObject("players");
        // Takes only the first player entry and returns its attachments object, which holds the
        // brik: keys.
        return players.entrySet().iterator().next().getValue().getAsJsonObject().getAsJsonObject("attachments");
    }

    @ParameterizedTest
    @ValueSource(strings = {"claude", "openai"})
    void talkAppliesTheOrdersTheServiceReturns(String provider) throws Exception {
        // privacyNoticeShown false makes the notice due; the count below shows it appears just
        // once.
        config(provider, "test-key", ", \"privacyNoticeShown\": false");
        String out = play("/brik ai", "> stay here, be aggressive, call me sister, start your ore sense", "wait 1000",
                "/tp @s 20 64 0", "wait 40", "render");
        String name = provider.equals("claude") ? "Claude (claude-haiku-5-5 for talk" : "OpenAI (gpt-6-luna for talk";
        assertTrue(out.contains("[feedback] Reloaded config/brik.json. Brik is thinking with " + name), out);
        assertEquals(1, count(out, "API with your key. What you say to him"), out);
        // The reply echoes the words that were spoken, which shows the talk text reached the
        // service.
        assertTrue(out.contains("Brik: Aye, sister. You say \"stay here, be aggressive"), out);
        // Stayed behind at the meeting place while the player went 20 blocks east.
        assertTrue(out.matches("(?s).*\\[render] BrikEntity #\\d+ at -?\\d\\.\\d.*"), out);
        JsonObject data = brikData();
        // The orders persist in world.json: kin is a plain string, while combat mode and ore sense
        // sit inside brik:brik_data.
        assertEquals("sister", data.get("brik:kin").getAsString());
        assertEquals("AGGRESSIVE", data.getAsJsonObject("brik:brik_data").get("combat_mode").getAsString());
        assertTrue(data.getAsJsonObject("brik:brik_data").get("ore_sense").getAsBoolean());
    }

    @Test
    void aRejectedKeyFallsBackUntilFixedAndReloaded() throws Exception {
        config("openai", "bad-key", "");
        // The /brik ai after the failed talk reports the rejection as command feedback, separately
        // from the chat note checked above it.
        String out = play("> follow me", "wait 1000", "/brik ai");
        assertTrue(out.contains("Brik can't reach OpenAI: the API key was rejected."), out);
        assertTrue(out.contains("[feedback] The OpenAI API rejected the key."), out);
        // No "Brik: Aye" line means no service reply reached chat while the key was bad.
        assertEquals(0, count(out, "Brik: Aye"), out);
        // The next play starts with /brik reload, which picks up the good key.
        config("openai", "good-key", "");
        out = play("> follow me", "wait 1000");
        assertTrue(out.contains("Brik: Aye, brother. You say \"follow me\" - follow it is."), out);
    }

    @Test
    void aStoppedServiceBringsTheNoConnectionNote() throws Exception {
        // Binds a free port and closes it at once, so the port has no listener when the brain
        // tries to connect.
        int port;
        try (var stopped = new java.net.ServerSocket(0)) {
            port = stopped.getLocalPort();
        }
        config("claude", "test-key", ", \"apiBaseUrl\": \"http://127.0.0.1:" + port + "\"");
        String out = play("> come here", "wait 3000");
        assertTrue(out.contains("Brik couldn't reach the Claude API (no connection?), so he's using his short lines."), out);
        // (?s) lets the pattern span lines; it requires the note to come before a Brik chat line,
        // so a fallback answer follows the note.
        assertTrue(out.matches("(?s).*no connection.*\\[chat] Brik: .*"), out);
    }

    @Test
    void theRequestLimitNoticeShowsOnce() throws Exception {
        // One request per minute: the first talk uses it and the next two are limited.
        config("claude", "test-key", ", \"requestsPerMinute\": 1");
        String out = play("> hello", "wait 500", "> follow me", "wait 500", "> stay", "wait 500");
        // Two talks hit the limit but the notice shows only once, and the limited "stay" still
        // gets a short line.
        assertEquals(1, count(out, "Brik has hit his request limit"), out);
        assertTrue(out.contains("[chat] Brik: I'll hold this ground."), out);
    }

    @Test
    void aFormChangeBringsAReflectionAndAChattyBrikRemarks() throws Exception {
        config("claude", "test-key", ", \"chattiness\": \"chatty\"");
        // Copper armour and tools are equipped, /brik attune is run, and then the copper block
        // held in slot 3 is used as the offering that raises Brik to his Spark form.
        String out = play("/item replace entity @s armor.head with minecraft:copper_helmet",
                "/item replace entity @s armor.chest with minecraft:copper_chestplate",
                "/item replace entity @s armor.legs with minecraft:copper_leggings",
                "/item replace entity @s armor.feet with minecraft:copper_boots", "/give @s minecraft:copper_sword",
                "/give @s minecraft:copper_pickaxe", "wait 40", "/brik attune", "/give @s minecraft:copper_block", "slot 3", "use", "wait 4500");
        // The reflection line echoes the event text the mod sent to the service.
        assertTrue(out.contains("[chat] Brik: By my oath, brother! The player offered Brik block of copper and he took his Spark form"), out);
        // With nothing near, 3600 ticks (three minutes) in: a remark the service built.
        assertTrue(out.contains("[chat] Brik: Hm. overworld, plains biome, night"), out);
    }

    @Test
    void memoriesFromTheServiceReachTheNextRequest() throws Exception {
        config("openai", "test-key", "");
        List<String> lines = new ArrayList<>();
        // Nine talks about 300 ticks apart. The longer wait after the eighth lets its memory be
        // stored before the ninth request is built.
        for (int i = 1; i <= 9; i++) lines.addAll(List.of("> message " + i + " about the creek", i == 8 ? "wait 1000" : "wait 300"));
        // Cleared right before play so that only this session's bodies remain.
        BODIES.clear();
        play(lines.toArray(String[]::new));
        // The body is raw JSON, so a newline in the prompt appears as the two characters \n, which
        // this pattern matches literally.
        assertTrue(BODIES.getLast().contains("MEMORIES:\\n- My kin told me: message 8 about the creek\\n"), BODIES.getLast());
    }

    private static CompanionBrain brain(boolean claude) {
        // url makes both brains send to the front; "low" is an extra setting that only OpenAiBrain
        // takes.
        return claude ? new ClaudeBrain("k", "chat", "reflect", url) : new OpenAiBrain("k", "chat", "reflect", "low", url);
    }

    private static CompanionBrain.BrainException.Kind failure(CompanionBrain brain, String... answers) {
        // Clears leftovers so that unused answers from an earlier call cannot answer this one.
        // answers is a flat list of pairs, status then body, and each pair is queued as one reply.
        SCRIPTED.clear();
        for (int i = 0; i < answers.length; i += 2) SCRIPTED.add(new String[] {answers[i], answers[i + 1]});
        // converse must throw, and the test returns the exception's kind, which is what callers
        // branch on.
        return assertThrows(CompanionBrain.BrainException.class, () -> brain.converse("GAME STATE", List.of(), "hi")).kind();
    }

    @Test
    void errorStatusesBecomeTypedFailures() throws Exception {
        for (boolean claude : new boolean[] {true, false}) {
            assertEquals(BAD_KEY, failure(brain(claude), "401", "{\"error\":{\"message\":\"no\"}}"));
            assertEquals(BAD_KEY, failure(brain(claude), "403", "{}"));
            BODIES.clear();
            // Both scripted answers are used: the 503 is retried once, and the 502 then ends the
            // call as BUSY. BODIES shows exactly two requests.
            assertEquals(BUSY, failure(brain(claude), "503", "{}", "502", "{}"));
            assertEquals(2, BODIES.size(), "one retry");
        }
        // A 429 is retried once, and the retry's answer is used.
        SCRIPTED.add(new String[] {"429", "{}"});
        // Only the 429 is scripted, so the retry is forwarded to AiService and its answer is
        // returned. The game-state line supplies the kin word "brother" heard in that answer.
        assertEquals("Aye, brother. You say \"hi\".", brain(false).converse("Brik calls the player: brother", List.of(), "hi").say());
        // A 200 status can still fail: each provider's own refusal shape, a stop_reason of refusal
        // or a refusal content item, becomes REFUSED.
        assertEquals(REFUSED, failure(brain(true), "200",
                "{\"stop_reason\":\"refusal\",\"content\":[]}"));
        assertEquals(REFUSED, failure(brain(false), "200",
                "{\"output\":[{\"type\":\"message\",\"content\":[{\"type\":\"refusal\",\"refusal\":\"no\"}]}]}"));
    }
}
