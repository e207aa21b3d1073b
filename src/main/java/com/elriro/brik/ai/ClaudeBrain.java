/*
 * Sends each of the four brain operations to the Messages API and turns the JSON replies into a
 * BrainReply, a string or a memory list through BrainFormat. Each public method builds its
 * messages and then calls send with a model, a schema and an effort level: converse and remark use
 * the chat model, while reflect and remember use the reflection model. send builds the request
 * body, posts it through sendWithRetry, maps a non-200 status through failure and raises REFUSED
 * on a refusal stop reason. It then parses the first text block as JSON. The shared HttpClient is
 * the only state kept between calls, apart from the fixed settings from the constructor.
 */
package com.elriro.brik.ai;

import com.elriro.brik.Brik;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;

/**
 * Brik's brain backed by Claude's Messages API, using the player's own key.
 *
 * <p>API failures (401/403 key problems, 429/5xx capacity, refusal) reach the UI as typed
 * {@link CompanionBrain.BrainException}s, and transient failures get one quick retry.</p>
 */
public final class ClaudeBrain implements CompanionBrain
{
    /**
     * Used only when baseUrl is null or blank; otherwise the stripped baseUrl replaces it.
     */
    private static final String DEFAULT_BASE_URL = "https://api.anthropic.com";
    private static final String API_VERSION = "2023-06-01";

    /** Beta header sent along with server-side fallbacks. */
    private static final String FALLBACK_BETA = "server-side-fallback-2026-07-01";

    /**
     * Sent as max_tokens on every request, whichever of the four operations makes it.
     */
    private static final int MAX_TOKENS = 2000;

    /**
     * Applied to each request as a whole, apart from the 10-second connect timeout set on the
     * client.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(30);

    /**
     * One client per instance, reused by every call and by both attempts of a retry.
     */
    private final HttpClient http = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    private final String apiKey;
    private final String chatModel;
    private final String reflectionModel;
    private final URI endpoint;

    public ClaudeBrain(String apiKey, String chatModel, String reflectionModel, String baseUrl)
    {
        this.apiKey = apiKey;
        this.chatModel = chatModel;
        this.reflectionModel = reflectionModel;

        // Trailing slashes are dropped before the messages path is appended.
        String base = (baseUrl == null || baseUrl.isBlank()) ? DEFAULT_BASE_URL : baseUrl.strip();
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        this.endpoint = URI.create(base + "/v1/messages");
    }

    @Override
    public BrainReply converse(String context, List<Turn> history, String playerMessage) throws BrainException
    {
        // The context and the player's line are joined into one text that BrainFormat.conversation
        // receives together with the history.
        JsonArray messages = BrainFormat.conversation(history, context + "\n\nThe player says to Brik: " + playerMessage);
        return BrainFormat.toReply(send(chatModel, messages, BrainFormat.REPLY_SCHEMA, "low"));
    }

    @Override
    public BrainReply remark(String context, List<Turn> history) throws BrainException
    {
        // Built and sent like converse, with the same model, schema and effort, so both go through
        // the same reply parsing.
        JsonArray messages = BrainFormat.conversation(history, context + "\n\n" + BrikPersona.REMARK_INSTRUCTION);
        return BrainFormat.toReply(send(chatModel, messages, BrainFormat.REPLY_SCHEMA, "low"));
    }

    @Override
    public String reflect(String context, String moment) throws BrainException
    {
        JsonArray messages = BrainFormat.single(context + "\n\n" + BrikPersona.REFLECT_INSTRUCTION
                + "\n\nWhat happened: " + moment);
        // Only the "say" field of the reflection object is kept, read through BrainFormat.string.
        return BrainFormat.string(send(reflectionModel, messages, BrainFormat.REFLECTION_SCHEMA, "low"), "say");
    }

    @Override
    public List<String> remember(List<String> memories, List<Turn> recent) throws BrainException
    {
        JsonArray messages = BrainFormat.single(BrainFormat.memoryPrompt(memories, recent));
        // Uses medium effort, the only call not at low, and passes the current memories on to
        // BrainFormat.memories along with the parsed reply.
        return BrainFormat.memories(send(reflectionModel, messages, BrainFormat.MEMORY_SCHEMA, "medium"), memories);
    }

    /**
     * The model must be non-null, because supportsServerFallback calls startsWith on it; the
     * result is the JSON object the model wrote, not the API envelope.
     */
    private JsonObject send(String model, JsonArray messages, JsonObject schema, String effort)
            throws BrainException
    {
        JsonObject body = new JsonObject();
        body.addProperty("model", model);
        body.addProperty("max_tokens", MAX_TOKENS);

        // The system prompt is the same for every call and is marked for prompt caching.
        JsonObject system = new JsonObject();
        system.addProperty("type", "text");
        system.addProperty("text", BrikPersona.SYSTEM_PROMPT);
        // Any change to the system text changes the cached prefix, so the first call after
        // the change is billed without a cache read.
        JsonObject cache = new JsonObject();
        cache.addProperty("type", "ephemeral");
        system.add("cache_control", cache);
        JsonArray systemBlocks = new JsonArray();
        systemBlocks.add(system);
        body.add("system", systemBlocks);

        body.add("messages", messages);

        // Structured output: the reply must match the given JSON schema.
        JsonObject format = new JsonObject();
        format.addProperty("type", "json_schema");
        format.add("schema", schema);
        JsonObject outputConfig = new JsonObject();
        // Effort and the schema format travel together in output_config on every call.
        outputConfig.addProperty("effort", effort);
        outputConfig.add("format", format);
        body.add("output_config", outputConfig);

        HttpRequest.Builder request = HttpRequest.newBuilder(endpoint)
                .timeout(TIMEOUT)
                .header("content-type", "application/json")
                .header("x-api-key", apiKey)
                .header("anthropic-version", API_VERSION);

        // Models that support it get the API's server-side fallback.
        if (supportsServerFallback(model))
        {
            // The body field and its beta header are set in the same branch, so one is never sent
            // without the other.
            body.addProperty("fallbacks", "default");
            request.header("anthropic-beta", FALLBACK_BETA);
        }

        request.POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8));

        HttpResponse<String> response = sendWithRetry(request.build());
        // The body is parsed before the status check, so error responses also give failure a
        // JsonObject to read details from.
        JsonObject json = BrainFormat.parseObject(response.body(), "Claude");
        if (response.statusCode() != 200) throw failure(response.statusCode(), json);

        // A missing or JSON-null stop_reason becomes the empty string, which never matches
        // "refusal".
        String stopReason = json.has("stop_reason") && !json.get("stop_reason").isJsonNull()
                ? json.get("stop_reason").getAsString() : "";
        if ("refusal".equals(stopReason))
        {
            throw new BrainException(BrainException.Kind.REFUSED, "Claude declined to answer", null);
        }

        if (json.has("usage"))
        {
            JsonObject usage = json.getAsJsonObject("usage");
            // The fields are logged as raw JsonElements, and any that are absent print as null.
            Brik.LOGGER.debug("Claude usage: {} in, {} out, {} cache read",
                    usage.get("input_tokens"), usage.get("output_tokens"), usage.get("cache_read_input_tokens"));
        }

        // Non-text blocks are skipped and only the first text block counts; its text must itself
        // parse as a JSON object.
        for (JsonElement block : json.getAsJsonArray("content"))
        {
            JsonObject content = block.getAsJsonObject();
            if ("text".equals(content.get("type").getAsString()))
            {
                return BrainFormat.parseObject(content.get("text").getAsString(), "Claude");
            }
        }
        throw new BrainException(BrainException.Kind.OTHER, "Claude sent no reply", null);
    }

    /**
     * One quick retry on 429 / 529 / 5xx / connection errors. Other statuses
     * (401, 400, 404...) are returned immediately.
     */
    private HttpResponse<String> sendWithRetry(HttpRequest request) throws BrainException
    {
        // Attempt 0 is the first try and attempt 1 the last. Example: a 503, then a pause, then
        // another 503 returns that response, and send maps it to BUSY.
        for (int attempt = 0;; attempt++)
        {
            try
            {
                HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                int status = response.statusCode();
                // The check status >= 500 already covers 529. Any 5xx is retried, even one such as
                // 501 that failure later maps to OTHER.
                boolean retryable = status == 429 || status == 529 || status >= 500;
                if (!retryable || attempt >= 1) return response;
            }
            catch (IOException e)
            {
                // A connection error on attempt 0 falls through to the pause and is tried once
                // more.
                if (attempt >= 1) throw new BrainException(BrainException.Kind.OFFLINE, "Couldn't reach the Claude API", e);
            }
            catch (InterruptedException e)
            {
                // The interrupt flag is restored before the exception, and no retry is made.
                Thread.currentThread().interrupt();
                throw new BrainException(BrainException.Kind.OFFLINE, "Interrupted while calling the Claude API", e);
            }
            try
            {
                // A fixed 1.5-second pause sits between the two attempts.
                Thread.sleep(1500);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
                throw new BrainException(BrainException.Kind.OFFLINE, "Interrupted while calling the Claude API", e);
            }
        }
    }

    /** Maps an API error response onto the typed failures the UI phrases from. */
    private static BrainException failure(int status, JsonObject json)
    {
        String message = "Claude API error " + status + ": " + BrainFormat.errorDetail(json);
        // Example: 403 gives BAD_KEY, 529 gives BUSY, and 501 or 400 fall to OTHER.
        CompanionBrain.BrainException.Kind kind = switch (status)
        {
            case 401, 403 -> CompanionBrain.BrainException.Kind.BAD_KEY;
            case 429, 500, 502, 503, 504, 529 -> CompanionBrain.BrainException.Kind.BUSY;
            default -> CompanionBrain.BrainException.Kind.OTHER;
        };
        return new BrainException(kind, message, null);
    }

    /** Only these model families are sent the server-side fallback request. */
    private static boolean supportsServerFallback(String model)
    {
        // Prefix checks, so any model id that begins with one of these strings also gets the
        // fallback.
        return model.startsWith("claude-sonnet-5-5")
                || model.startsWith("claude-opus-5")
                || model.startsWith("claude-fable-5");
    }

}
