/*
 * Implements CompanionBrain by posting JSON requests to a Responses-style endpoint and reading
 * back one JSON object that the model was made to fit to a schema. Each of the four public calls
 * builds its input with BrainFormat, picks the chat or reflection model and a schema, and passes
 * through send. send adds the persona instructions, sends through sendWithRetry and extracts the
 * first output text. failure maps HTTP errors to BrainException kinds. The endpoint, models, key
 * and reasoning effort are fixed at construction and shared by every call.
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
 * Talks to the OpenAI Responses API (https://api.openai.com/v1/responses).
 *
 * <p>The reply is constrained to a JSON schema. {@code baseUrl} can point at any other
 * OpenAI-compatible server instead.
 */
public final class OpenAiBrain implements CompanionBrain {
    private static final String DEFAULT_BASE_URL = "https://api.openai.com";
    private static final int MAX_OUTPUT_TOKENS = 2000;
    /**
     * This limit applies to each attempt. With one retry and the pause between attempts, a call
     * can take roughly 30 s + 1.5 s + 30 s before it fails.
     */
    private static final Duration TIMEOUT = Duration.ofSeconds(30);

    /**
     * One client is shared by every request this brain makes; its 10-second limit covers only
     * opening the connection.
     */
    private final HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build();
    private final String apiKey;
    private final String chatModel;
    private final String reflectionModel;
    private final String reasoningEffort;
    private final URI endpoint;

    public OpenAiBrain(String apiKey, String chatModel, String reflectionModel, String reasoningEffort,
                       String baseUrl) {
        this.apiKey = apiKey;
        this.chatModel = chatModel;
        this.reflectionModel = reflectionModel;
        // Empty leaves the reasoning effort to the server.
        this.reasoningEffort = reasoningEffort == null ? "" : reasoningEffort.strip();
        // Any OpenAI-compatible base is accepted; a trailing slash would double up below.
        String base = (baseUrl == null || baseUrl.isBlank()) ? DEFAULT_BASE_URL : baseUrl.strip();
        // The regex strips every trailing slash, not just one, so a base ending in two slashes
        // still yields a single "/" before v1/responses.
        this.endpoint = URI.create(base.replaceAll("/+$", "") + "/v1/responses");
    }

    @Override
    public BrainReply converse(String context, List<Turn> history, String playerMessage) throws BrainException {
        JsonArray messages = BrainFormat.conversation(history,
                context + "\n\nThe player says to Brik: " + playerMessage);
        return BrainFormat.toReply(send(chatModel, messages, "brik_reply", BrainFormat.REPLY_SCHEMA));
    }

    @Override
    public BrainReply remark(String context, List<Turn> history) throws BrainException {
        JsonArray messages = BrainFormat.conversation(history,
                context + "\n\n" + BrikPersona.REMARK_INSTRUCTION);
        return BrainFormat.toReply(send(chatModel, messages, "brik_reply", BrainFormat.REPLY_SCHEMA));
    }

    @Override
    public String reflect(String context, String moment) throws BrainException {
        // Reflection runs on the reflection model without chat history and returns only the "say"
        // string from the parsed object.
        JsonArray messages = BrainFormat.single(context
                + "\n\n" + BrikPersona.REFLECT_INSTRUCTION + "\n\nWhat happened: " + moment);
        return BrainFormat.string(send(reflectionModel, messages,
                "brik_reflection", BrainFormat.REFLECTION_SCHEMA), "say");
    }

    @Override
    public List<String> remember(List<String> memories, List<Turn> recent) throws BrainException {
        // Memory consolidation also uses the reflection model. The previous memories are passed to
        // BrainFormat.memories together with the parsed reply.
        JsonArray messages = BrainFormat.single(BrainFormat.memoryPrompt(memories, recent));
        return BrainFormat.memories(send(reflectionModel, messages,
                "brik_memories", BrainFormat.MEMORY_SCHEMA), memories);
    }

    /** Sends one Responses request and returns the parsed JSON object the model wrote. */
    private JsonObject send(String model, JsonArray messages, String schemaName, JsonObject schema)
            throws BrainException {
        // The body follows the Responses shape: the persona as instructions, the messages as
        // input, and a strict json_schema text format, so the returned text is meant to be one
        // object matching the schema.
        JsonObject body = new JsonObject();
        body.addProperty("model", model);
        // The persona and the order rules are sent in full with every request. The enum words in it
        // must match the reply schema the answer is checked against.
        body.addProperty("instructions", BrikPersona.SYSTEM_PROMPT);
        body.add("input", messages);
        body.addProperty("max_output_tokens", MAX_OUTPUT_TOKENS);
        // Setting store to false asks the service not to keep the response.
        body.addProperty("store", false);
        // The reasoning object is added only for a non-empty effort; the constructor maps null to
        // empty, so no null check is needed here.
        if (!reasoningEffort.isEmpty()) {
            JsonObject reasoning = new JsonObject();
            reasoning.addProperty("effort", reasoningEffort);
            body.add("reasoning", reasoning);
        }

        JsonObject format = new JsonObject();
        format.addProperty("type", "json_schema");
        format.addProperty("name", schemaName);
        format.add("schema", schema);
        format.addProperty("strict", true);
        JsonObject text = new JsonObject();
        text.add("format", format);
        body.add("text", text);

        HttpRequest request = HttpRequest.newBuilder(endpoint)
                .timeout(TIMEOUT)
                .header("content-type", "application/json")
                .header("authorization", "Bearer " + apiKey)
                .POST(HttpRequest.BodyPublishers.ofString(body.toString(), StandardCharsets.UTF_8))
                .build();

        HttpResponse<String> response = sendWithRetry(request);
        // The body is parsed before the status is checked, so an error response's detail can go
        // into the failure message.
        JsonObject json = BrainFormat.parseObject(response.body(), "OpenAI");
        if (response.statusCode() != 200) {
            throw failure(response.statusCode(), json);
        }
        // Token usage is only logged at debug level and never affects the result.
        if (json.has("usage") && json.get("usage").isJsonObject()) {
            JsonObject usage = json.getAsJsonObject("usage");
            Brik.LOGGER.debug("OpenAI usage: {} in, {} out",
                    usage.get("input_tokens"), usage.get("output_tokens"));
        }
        // Output items that aren't messages with content are skipped. Within a message, the first
        // refusal or output_text part decides the outcome, and the output_text is itself JSON to
        // be parsed into the returned object.
        if (json.has("output") && json.get("output").isJsonArray()) {
            for (JsonElement item : json.getAsJsonArray("output")) {
                JsonObject output = item.getAsJsonObject();
                if (!"message".equals(BrainFormat.string(output, "type")) || !output.has("content")) {
                    continue;
                }
                for (JsonElement part : output.getAsJsonArray("content")) {
                    JsonObject content = part.getAsJsonObject();
                    String type = BrainFormat.string(content, "type");
                    if ("refusal".equals(type)) {
                        throw new BrainException(BrainException.Kind.REFUSED, "OpenAI declined to answer", null);
                    }
                    if ("output_text".equals(type)) {
                        return BrainFormat.parseObject(content.get("text").getAsString(), "OpenAI");
                    }
                }
            }
        }
        // No usable output text; report the response status instead.
        throw new BrainException(BrainException.Kind.OTHER,
                "OpenAI sent no reply (status " + BrainFormat.string(json, "status") + ")", null);
    }

    /** One retry on transient trouble: rate limits, server errors, and network hiccups. */
    private HttpResponse<String> sendWithRetry(HttpRequest request) throws BrainException {
        // There are at most two attempts. The first one retries after a 1.5-second pause on status
        // 429, any 5xx status, or an I/O error. The second returns its response whatever the
        // status, or turns an I/O error into OFFLINE.
        for (int attempt = 0; ; attempt++) {
            try {
                HttpResponse<String> response = http.send(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8));
                int status = response.statusCode();
                boolean retryable = status == 429 || status >= 500;
                if (!retryable || attempt >= 1) {
                    return response;
                }
            } catch (IOException e) {
                if (attempt >= 1) {
                    throw new BrainException(BrainException.Kind.OFFLINE, "Couldn't reach the OpenAI API", e);
                }
            } catch (InterruptedException e) {
                // An interrupt restores the thread's flag and stops at once without retrying,
                // whether it arrives during the request or during the pause.
                Thread.currentThread().interrupt();
                throw new BrainException(BrainException.Kind.OFFLINE, "Interrupted while calling the OpenAI API", e);
            }
            try {
                Thread.sleep(1500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new BrainException(BrainException.Kind.OFFLINE, "Interrupted while calling the OpenAI API", e);
            }
        }
    }

    /**
     * Only the listed statuses become BUSY; other 5xx codes such as 501 fall to OTHER. 401 and 403
     * map to BAD_KEY, so a key problem can be told apart from other errors.
     */
    private static BrainException failure(int status, JsonObject json) {
        String message = "OpenAI API error " + status + ": " + BrainFormat.errorDetail(json);
        BrainException.Kind kind = switch (status) {
            case 401, 403 -> BrainException.Kind.BAD_KEY;
            case 429, 500, 502, 503, 504 -> BrainException.Kind.BUSY;
            default -> BrainException.Kind.OTHER;
        };
        return new BrainException(kind, message, null);
    }
}
