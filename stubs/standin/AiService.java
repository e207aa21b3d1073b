// Stand-in for the Anthropic, OpenAI and ElevenLabs web services: chat replies built from the request, speech from espeak-ng.
package standin;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Locale.ROOT;

/** POST /v1/messages, /v1/responses, /v1/text-to-speech/{voice}, /v1/audio/speech on 127.0.0.1. */
public final class AiService {
    private static final String SAYS = "The player says to Brik: ";

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println("AiService listening on http://127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setExecutor(Executors.newVirtualThreadPerTaskExecutor());
        server.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                send(ex, 500, "text/plain", ("stand-in failure: " + e).getBytes(UTF_8));
            } finally {
                ex.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String kind = path.equals("/v1/messages") ? "anthropic" : path.equals("/v1/responses") ? "openai"
                : path.startsWith("/v1/text-to-speech/") ? "elevenlabs" : path.equals("/v1/audio/speech") ? "openai-tts" : null;
        if (kind == null || !ex.getRequestMethod().equals("POST")) {
            send(ex, 404, "text/plain", ("no " + ex.getRequestMethod() + " " + path).getBytes());
            return;
        }
        var h = ex.getRequestHeaders();
        String key = switch (kind) {
            case "anthropic" -> h.getFirst("x-api-key");
            case "elevenlabs" -> h.getFirst("xi-api-key");
            default -> Objects.toString(h.getFirst("authorization"), "").replaceFirst("^Bearer", "");
        };
        // Any non-blank key passes unless it starts with "bad" once the Bearer prefix is stripped,
        // unlike the real services, which check the key itself.
        if (key == null || key.isBlank() || key.strip().startsWith("bad")) {
            refuse(ex, kind, key == null || key.isBlank() ? "No API key was sent." : "Invalid API key.");
            return;
        }
        JsonObject body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), UTF_8)).getAsJsonObject();
        if (kind.startsWith("openai-") || kind.equals("elevenlabs")) speech(ex, kind, body, path);
        else chat(ex, kind.equals("anthropic"), body);
    }

    private static void chat(HttpExchange ex, boolean claude, JsonObject body) throws IOException {
        // No model runs here: the reply is filled in from the JSON schema the request asks for. A
        // request without that output format throws and gets a 500, where the real services would
        // answer in free text.
        JsonObject props = body.getAsJsonObject(claude ? "output_config" : "text").getAsJsonObject("format")
                .getAsJsonObject("schema").getAsJsonObject("properties");
        JsonArray messages = body.getAsJsonArray(claude ? "messages" : "input");
        String prompt = messages.get(messages.size() - 1).getAsJsonObject().get("content").getAsString();
        int at = prompt.lastIndexOf(SAYS);
        String words = at < 0 ? "" : prompt.substring(at + SAYS.length()).strip();
        JsonObject reply = new JsonObject();
        for (var field : props.entrySet()) {
            JsonObject p = field.getValue().getAsJsonObject();
            if (p.get("enum") instanceof JsonArray values) reply.addProperty(field.getKey(), pick(field.getKey(), values, words));
            else if (String.valueOf(p.get("type")).contains("array")) reply.add(field.getKey(), memories(prompt));
            else reply.addProperty(field.getKey(), "");
        }
        if (reply.has("say")) reply.addProperty("say", say(prompt, words, reply)); // after the enums it acknowledges
        String out = reply.toString();
        // Token counts are characters divided by four, not a tokenizer's count: a 2,000-character
        // request body reports 500 input tokens.
        int in = body.toString().length() / 4, done = out.length() / 4;
        JsonObject env = claude
                ? obj("id", "msg_" + UUID.randomUUID(), "type", "message", "role", "assistant", "model", body.get("model"),
                        "content", List.of(obj("type", "text", "text", out)), "stop_reason", "end_turn", "stop_sequence", null,
                        "usage", obj("input_tokens", in, "output_tokens", done))
                : obj("id", "resp_" + UUID.randomUUID(), "object", "response", "created_at", System.currentTimeMillis() / 1000,
                        "status", "completed", "model", body.get("model"), "output", List.of(obj("type", "message", "status", "completed",
                                "role", "assistant", "content", List.of(obj("type", "output_text", "text", out, "annotations", new JsonArray())))),
                        "usage", obj("input_tokens", in, "output_tokens", done, "total_tokens", in + done));
        send(ex, 200, "application/json", env.toString().getBytes(UTF_8));
    }

    /** The value whose word the player said last; else NONE/UNCHANGED, else the first listed. */
    private static String pick(String field, JsonArray values, String words) {
        String best = values.get(0).getAsString(), lower = words.toLowerCase(ROOT);
        for (JsonElement v : values) if (v.getAsString().matches("(?i)NONE|UNCHANGED")) best = v.getAsString();
        // Short words (on/off) only count when the field's first word ("ore" of oreSense) is said too.
        boolean topic = at(lower, field.split("(?=[A-Z])")[0].toLowerCase(ROOT)) >= 0;
        int bestAt = -1;
        for (JsonElement v : values) {
            String word = v.getAsString().toLowerCase(ROOT), alt = Map.of("on", "start", "off", "stop").getOrDefault(word, word);
            int i = word.length() > 3 ? at(lower, word) : topic ? Math.max(at(lower, word), at(lower, alt)) : -1;
            if (i > bestAt) {
                best = v.getAsString();
                bestAt = i;
            }
        }
        return best;
    }

    /** Where the word (or its -s/-ing/-ed form) last starts in text, or -1. */
    private static int at(String text, String word) {
        var m = Pattern.compile("\\b" + Pattern.quote(word) + "(s|ing|ed)?\\b").matcher(text);
        int i = -1;
        while (m.find()) i = m.start();
        return i;
    }

    private static String say(String prompt, String words, JsonObject reply) {
        String kin = line(prompt, "Brik calls the player: ").replaceFirst(" \\(.*", "");
        kin = kin.isEmpty() ? "battle brother" : kin;
        if (!words.isEmpty()) {
            String asked = String.join(", ", reply.entrySet().stream().filter(e -> e.getValue().isJsonPrimitive() && !e.getValue().getAsString().matches("NONE|UNCHANGED|"))
                    .map(e -> (e.getKey().equals("oreSense") ? "ore sense " : "") + e.getValue().getAsString().toLowerCase(ROOT)).toList());
            return cut("Aye, " + kin + ". You say \"" + cut(words, 120) + "\"" + (asked.isEmpty() ? "." : " - " + asked + " it is."));
        }
        String moment = line(prompt, "What happened: "), mobs = line(prompt, "Hostile mobs in sight or close: "), world = line(prompt, "World: ");
        if (!moment.isEmpty()) return cut("By my oath, " + kin + "! " + moment + " - that one goes into the saga.");
        if (!mobs.isEmpty() && !mobs.equals("none")) return cut("Steady, " + kin + ". I see " + mobs + ".");
        return world.isEmpty() ? "" : cut("Hm. " + world + ".");
    }

    /** The sent CURRENT MEMORIES, plus a note from the last thing the player said in RECENT CONVERSATION. */
    private static JsonArray memories(String prompt) {
        List<String> kept = new ArrayList<>();
        String last = "", section = "";
        for (String l : prompt.split("\n")) {
            if (section.equals("CURRENT MEMORIES:") && l.startsWith("- ")) kept.add(l.substring(2).strip());
            else if (l.endsWith(":") && l.equals(l.toUpperCase(ROOT))) section = l;
            else if (section.equals("RECENT CONVERSATION:") && l.startsWith("Player: ")) last = l.substring(8).strip();
        }
        String note = cut("My kin told me: " + last, 99);
        if (!last.isEmpty() && !kept.contains(note)) kept.add(note);
        while (kept.size() > 12) kept.remove(kept.size() - 2); // at most 12, the newest note kept
        return new Gson().toJsonTree(kept).getAsJsonArray();
    }

    private static void speech(HttpExchange ex, String kind, JsonObject body, String path) throws Exception {
        boolean eleven = kind.equals("elevenlabs");
        String text = body.get(eleven ? "text" : "input").getAsString();
        // The voice id from the path, or the voice in the body, is handed to espeak-ng as a voice
        // name rather than chosen from the provider's voices.
        String voice = eleven ? path.substring("/v1/text-to-speech/".length()) : body.has("voice") ? body.get("voice").getAsString() : "";
        // Any model, speed or output format in the body is ignored; only the text and the voice
        // are read.
        byte[] wav = espeak(voice, text);
        if (wav.length <= 44) wav = espeak("", text); // not an espeak voice name: use the default voice
        if (wav.length <= 44) {
            send(ex, 500, "text/plain", "espeak-ng is missing or made no audio".getBytes());
            return;
        }
        // espeak-ng --stdout leaves placeholder sizes in its 44-byte header.
        if (new String(wav, 36, 4, UTF_8).equals("data")) {
            ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).putInt(4, wav.length - 8).putInt(40, wav.length - 44);
        }
        send(ex, 200, "audio/wav", wav); // the mod asks both for WAV; PcmClip reads the real rate
    }

    private static byte[] espeak(String voice, String text) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("espeak-ng", "--stdout"));
        if (!voice.isBlank()) cmd.addAll(List.of("-v", voice));
        cmd.addAll(List.of("--", text));
        try {
            Process p = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            byte[] out = p.getInputStream().readAllBytes();
            return p.waitFor() == 0 ? out : new byte[0];
        } catch (IOException notInstalled) {
            return new byte[0];
        }
    }

    /** 401 with the provider's own error body. */
    private static void refuse(HttpExchange ex, String kind, String message) throws IOException {
        JsonObject body = switch (kind) {
            case "anthropic" -> obj("type", "error", "error", obj("type", "authentication_error", "message", message));
            case "elevenlabs" -> obj("detail", obj("status", "invalid_api_key", "message", message));
            default -> obj("error", obj("message", message, "type", "invalid_request_error", "code", "invalid_api_key"));
        };
        send(ex, 401, "application/json", body.toString().getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("content-type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** The rest of the last line starting with prefix, or "". */
    private static String line(String prompt, String prefix) {
        return prompt.lines().filter(l -> l.startsWith(prefix)).reduce((a, b) -> b).map(l -> l.substring(prefix.length()).strip()).orElse("");
    }

    /** A JSON object from key, value pairs (values: JSON, lists, strings, numbers, null). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v == null ? JsonNull.INSTANCE : v instanceof JsonElement e ? e : new Gson().toJsonTree(v));
        }
        return o;
    }

    /** Whitespace folded, at most 220 characters (the persona's limit) or the cap given. */
    private static String cut(String s, int... max) {
        int cap = max.length > 0 ? max[0] : 220;
        s = s.replaceAll("\\s+", " ").strip();
        return s.length() <= cap ? s : s.substring(0, cap - 3) + "...";
    }
}
