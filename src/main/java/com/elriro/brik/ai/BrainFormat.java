package com.elriro.brik.ai;

import com.elriro.brik.companion.BrikOrders;
import com.elriro.brik.companion.Kin;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jspecify.annotations.Nullable;

/**
 * Shared shapes for the two text-generation brains: the conversation
 * flattened to the role/content pairs both APIs understand, the JSON schemas
 * that force a model to reply with exactly the fields the brain needs, and
 * the tolerant parsing of whatever comes back.
 */
final class BrainFormat {

    private BrainFormat() {}

    /**
     * The recent conversation as alternating user/assistant messages with
     * {@code latestUserMessage} appended last. Leading turns from Brik are
     * dropped so the conversation opens on the player, consecutive turns from
     * the same speaker are merged into one, and a trailing player turn is
     * folded into the latest message. An empty history sends only the latest
     * message.
     */
    static JsonArray conversation(List<CompanionBrain.Turn> history, String latestUserMessage) {
        // Builds a strictly alternating list that starts with the player. For example, history
        // [Brik "hi", Player "a", Player "b", Brik "c", Player "d"] drops "hi", merges "a\nb",
        // keeps "c", and folds "d" into the latest message.
        List<CompanionBrain.Turn> merged = new ArrayList<>();
        for (var turn : history) {
            if (merged.isEmpty() && !turn.fromPlayer()) continue; // window opens on Brik mid-thought
            if (!merged.isEmpty() && merged.getLast().fromPlayer() == turn.fromPlayer()) {
                var last = merged.removeLast();
                merged.add(new CompanionBrain.Turn(last.fromPlayer(), last.text() + "\n" + turn.text()));
            } else {
                merged.add(turn);
            }
        }
        // After this, merged is empty or ends on a Brik turn, so appending the latest user message
        // never puts two user messages in a row.
        if (!merged.isEmpty() && merged.getLast().fromPlayer()) {
            // Fold the dangling player turn into the new question instead of
            // leaving two player messages in a row.
            latestUserMessage = "The player earlier said: " + merged.removeLast().text()
                    + "\n\n" + latestUserMessage;
        }
        var messages = new JsonArray();
        for (var turn : merged) {
            // Only history turns get the "The player says to Brik:" prefix. The latest message is
            // sent exactly as given.
            messages.add(turn.fromPlayer()
                    ? message("user", "The player says to Brik: " + turn.text())
                    : message("assistant", turn.text()));
        }
        messages.add(message("user", latestUserMessage));
        return messages;
    }

    /** A conversation with a single user message. */
    static JsonArray single(String userMessage) {
        var messages = new JsonArray();
        messages.add(message("user", userMessage));
        return messages;
    }

    static String memoryPrompt(List<String> memories, List<CompanionBrain.Turn> recent) {
        var prompt = new StringBuilder(BrikPersona.MEMORY_INSTRUCTION);
        prompt.append("\n\nCURRENT MEMORIES:\n");
        // Prints a placeholder so the section is never left blank when there are no memories yet.
        if (memories.isEmpty()) prompt.append("(none yet)\n");
        memories.forEach(memory -> prompt.append("- ").append(memory).append('\n'));
        prompt.append("\nRECENT CONVERSATION:\n");
        recent.forEach(turn -> prompt.append(turn.fromPlayer() ? "Player: " : "Brik: ")
                .append(turn.text()).append('\n'));
        return prompt.toString();
    }

    /**
     * The replacement memory list from a reply: the model's new list when it
     * produced one, the previous list otherwise.
     */
    static List<String> memories(JsonObject reply, List<String> previous) {
        // A missing or non-array field keeps the previous list. An empty array returns an empty
        // list, which clears every memory.
        if (!reply.has("memories") || !reply.get("memories").isJsonArray()) return previous;
        List<String> updated = new ArrayList<>();
        reply.getAsJsonArray("memories").forEach(element -> {
            // Nested arrays, objects and nulls are skipped. Numbers and booleans come through as
            // their text.
            if (element.isJsonPrimitive()) updated.add(element.getAsString());
        });
        return updated;
    }

    /** The reply fields as a brain reply; missing or unknown values mean no change. */
    static CompanionBrain.BrainReply toReply(JsonObject reply) {
        return new CompanionBrain.BrainReply(
                string(reply, "say"),
                enumValue(reply, "order", BrikOrders.Order.class, BrikOrders.Order.NONE),
                enumValue(reply, "combatMode", BrikOrders.CombatMode.class, BrikOrders.CombatMode.UNCHANGED),
                enumValue(reply, "oreSense", CompanionBrain.Toggle.class, CompanionBrain.Toggle.UNCHANGED),
                callPlayer(string(reply, "callPlayer")));
    }

    /** The kin name the reply asked for, or null when it asked for no change. */
    private static @Nullable Kin callPlayer(String name) {
        for (var kin : Kin.values()) {
            // Matching ignores case. An empty string or "UNCHANGED" matches no kin and gives null.
            if (kin.name().equalsIgnoreCase(name)) return kin;
        }
        // Includes "UNCHANGED": no change requested.
        return null;
    }

    static String string(JsonObject object, String key) {
        var value = object.get(key);
        // A missing key, JSON null, object or array gives "". Primitives are stripped of
        // surrounding whitespace.
        return value != null && value.isJsonPrimitive() ? value.getAsString().strip() : "";
    }

    private static <E extends Enum<E>> E enumValue(JsonObject object, String key, Class<E> type, E fallback) {
        String name = string(object, key);
        try {
            // Upper-casing uses Locale.ROOT so a default locale with special case rules cannot
            // change the letters. A blank or unknown name yields the fallback.
            return name.isEmpty() ? fallback : Enum.valueOf(type, name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /** Parses a reply body that must be a JSON object. */
    static JsonObject parseObject(String text, String provider) throws CompanionBrain.BrainException {
        try {
            JsonElement element = JsonParser.parseString(text);
            // Valid JSON that is not an object, such as an array or a bare string, falls through
            // to the second exception.
            if (element.isJsonObject()) return element.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new CompanionBrain.BrainException(CompanionBrain.BrainException.Kind.OTHER,
                    provider + " sent something that wasn't JSON", e);
        }
        throw new CompanionBrain.BrainException(CompanionBrain.BrainException.Kind.OTHER,
                provider + " sent something that wasn't a JSON object", null);
    }

    /** The human-friendly detail from a {"error":{"message":...}} body. */
    static String errorDetail(JsonObject json) {
        // Falls back to "no details" when there is no "error" object or it has no "message".
        return json.has("error") && json.get("error").isJsonObject()
                && json.getAsJsonObject("error").has("message")
                ? json.getAsJsonObject("error").get("message").getAsString()
                : "no details";
    }

    static JsonObject message(String role, String text) {
        var message = new JsonObject();
        message.addProperty("role", role);
        message.addProperty("content", text);
        return message;
    }

    /**
     * Keeps each property name paired with its schema until objectSchema lays them out.
     */
    private record Property(String name, JsonObject schema) {}

    private static Property property(String name, JsonObject schema) {
        return new Property(name, schema);
    }

    /**
     * Every property is listed as required and no other keys are allowed, so a schema-following
     * reply carries exactly these fields. Properties keep their argument order.
     */
    private static JsonObject objectSchema(Property... properties) {
        var schema = new JsonObject();
        schema.addProperty("type", "object");
        var props = new JsonObject();
        var required = new JsonArray();
        for (var property : properties) {
            props.add(property.name(), property.schema());
            required.add(property.name());
        }
        schema.add("properties", props);
        schema.add("required", required);
        schema.addProperty("additionalProperties", false);
        return schema;
    }

    private static JsonObject stringSchema(String description) {
        var schema = new JsonObject();
        schema.addProperty("type", "string");
        schema.addProperty("description", description);
        return schema;
    }

    /**
     * Offers only the constant names, the same strings Enum.valueOf in enumValue accepts.
     */
    private static JsonObject enumSchema(String description, Enum<?>[] values) {
        var names = new String[values.length];
        for (int i = 0; i < values.length; i++) names[i] = values[i].name();
        return enumSchema(description, names);
    }

    private static JsonObject enumSchema(String description, String... values) {
        var schema = stringSchema(description);
        var options = new JsonArray();
        for (var value : values) options.add(value);
        schema.add("enum", options);
        return schema;
    }

    private static JsonObject arraySchema(String description) {
        var schema = new JsonObject();
        schema.addProperty("type", "array");
        schema.addProperty("description", description);
        var items = new JsonObject();
        items.addProperty("type", "string");
        schema.add("items", items);
        return schema;
    }

    /**
     * What Brik says out loud, in character, plus any order or preference the
     * player asked for. Every turn returns every field; "UNCHANGED"/"NONE"
     * mean the player asked for nothing.
     */
    static final JsonObject REPLY_SCHEMA = objectSchema(
            property("say", stringSchema(
                    "What Brik says out loud, in character. One or two short sentences. Empty to stay quiet.")),
            property("order", enumSchema(
                    "An order the player gave that Brik should carry out now, or NONE.", BrikOrders.Order.values())),
            property("combatMode", enumSchema(
                    "A change to how eagerly Brik fights, if the player asked for one, or UNCHANGED.",
                    BrikOrders.CombatMode.values())),
            property("oreSense", enumSchema(
                    "ON or OFF if the player asked Brik to start or stop sensing ore, otherwise UNCHANGED.",
                    CompanionBrain.Toggle.values())),
            property("callPlayer", enumSchema(
                    "BROTHER, SISTER or SHIELDMATE if the player asked to be called something else, otherwise UNCHANGED.",
                    "UNCHANGED", "BROTHER", "SISTER", "SHIELDMATE")));

    /** Speech only, no orders to interpret. */
    static final JsonObject REFLECTION_SCHEMA = objectSchema(
            property("say", stringSchema(
                    "What Brik says, in character. One or two short sentences.")));

    /** Merged long-term notes. */
    static final JsonObject MEMORY_SCHEMA = objectSchema(
            property("memories", arraySchema(
                    "Up to 12 short notes, most important first, written from Brik's point of view.")));
}
