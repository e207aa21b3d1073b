/*
 * Holds the mod's settings as public fields that Gson reads from and writes to a pretty-printed
 * brik.json in the Fabric config directory, with each field initializer acting as the default when
 * the file omits that key. get() lazily loads one shared instance and reload() rereads the file
 * and replaces it. Every successful load overwrites the help-note arrays with the current wording
 * and saves straight away, so newly added settings appear in the player's file. The accessor
 * methods choose keys and models by provider and fall back to environment variables for keys.
 */
package com.elriro.brik.ai;

import com.elriro.brik.Brik;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.annotations.SerializedName;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Brik's settings, stored in {@code config/brik.json} with defaults for everything.
 */
public final class BrikConfig {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
    private static final String FILE_NAME = "brik.json";

    /** Notes written into the file itself so a stranger can self-serve. */
    public String[] _readme = {
            "Brik's settings. You don't need any API key to play: without one, Brik still follows you, warns you, fights,",
            "grows through all six forms and understands simple orders like 'follow', 'stay' and 'come here'.",
            "He just answers in short pre-written lines instead of real conversation.",
            "An AI key gives him his personality: real conversation, remarks about what's going on, and memories of your adventures.",
            "After editing this file in-game, run /brik reload (AI) or /brikvoice reload (voice)."
    };

    /**
     * Like every underscore-prefixed array, this is serialized as ordinary JSON data, but
     * refreshNotes discards whatever the file held for it on each load.
     */
    public String[] _aboutAi = {
            "aiProvider: who writes Brik's words. \"claude\" (Anthropic, the default) or \"openai\".",
            "Put that provider's key in its section below. You only need a key for the provider you pick.",
            "aiEnabled: false turns the AI off even if a key is set.",
            "chattiness: how often he speaks up on his own. \"quiet\" (never), \"normal\" (about every 8 minutes) or \"chatty\" (about every 3).",
            "dailyRequestLimit / requestsPerMinute: spending guards. When he hits one, he uses his short lines until it resets."
    };
    /**
     * Only "openai" (any case, surrounding whitespace ignored) selects OpenAI; null, empty or
     * misspelled values all fall through to Claude in usesOpenAi.
     */
    public String aiProvider = "claude";
    public boolean aiEnabled = true;
    /**
     * Read by ambientIntervalTicks; an unrecognized value behaves like "normal".
     */
    public String chattiness = "normal";
    public int dailyRequestLimit = 400;
    public int requestsPerMinute = 8;

    public String[] _aboutClaude = {
            "Used when aiProvider is \"claude\". Get a key at console.anthropic.com, or leave claudeApiKey empty and set the",
            "ANTHROPIC_API_KEY environment variable instead.",
            "claudeChatModel: fast, inexpensive model for conversation and everyday remarks.",
            "claudeReflectionModel: stronger model for big moments (new forms) and keeping his long-term memories.",
            "Claude doesn't make audio, so for a spoken voice pick a voice provider below."
    };
    /**
     * The alternate names let files that use the shorter keys still load; save() writes only the
     * primary name, so the file moves to the new key on the next load.
     */
    @SerializedName(value = "claudeApiKey", alternate = "apiKey")
    public String claudeApiKey = "";
    @SerializedName(value = "claudeChatModel", alternate = "chatModel")
    public String claudeChatModel = "claude-haiku-5-5";
    @SerializedName(value = "claudeReflectionModel", alternate = "reflectionModel")
    public String claudeReflectionModel = "claude-sonnet-5-5";

    public String[] _aboutOpenAi = {
            "Used when aiProvider is \"openai\", and for his voice when voiceProvider is \"openai\".",
            "Get a key at platform.openai.com, or leave openAiApiKey empty and set the OPENAI_API_KEY environment variable.",
            "One OpenAI key can do both jobs: set aiProvider and voiceProvider to \"openai\", leave voiceApiKey empty,",
            "and Brik thinks and speaks with this key.",
            "openAiChatModel: fast, inexpensive model for conversation. openAiReflectionModel: stronger model for big moments and memories.",
            "Any current OpenAI model ID works (see platform.openai.com/docs/models).",
            "openAiReasoningEffort: how hard reasoning models think before answering (\"low\" keeps replies quick); \"\" leaves it to the model."
    };
    public String openAiApiKey = "";
    public String openAiChatModel = "gpt-6-luna";
    public String openAiReflectionModel = "gpt-6.1-sol";
    public String openAiReasoningEffort = "low";

    public String[] _aboutVoice = {
            "Brik's spoken voice, read aloud on top of his speech bubbles. Optional: he's fully playable with it off.",
            "voiceProvider: \"off\", \"system\", \"elevenlabs\" or \"openai\". ElevenLabs is the recommended voice.",
            "\"system\" is free: your computer's built-in speech, offline, nothing to download and no key. It sounds more",
            "robotic than ElevenLabs or OpenAI. systemVoice picks the voice; empty uses your system's default. On a Mac,",
            "\"Ralph\" is a deep male voice that suits a gruff barbarian (list them all with: say -v '?'). On Windows, a",
            "voice name such as \"Microsoft David Desktop\". On Linux it needs espeak-ng or espeak; try \"en-us+m3\".",
            "voiceApiKey: that voice service's key. For \"openai\" you can leave it empty to reuse openAiApiKey (or OPENAI_API_KEY).",
            "ElevenLabs (elevenlabs.io) has the most characterful voices. elevenLabsVoiceId is any voice ID from your ElevenLabs",
            "library; the default is a premade gravelly older man. elevenLabsModel: eleven_flash_v2_5 is quick and cheap.",
            "OpenAI voices: alloy, ash, ballad, cedar, coral, echo, fable, marin, nova, onyx, sage, shimmer, verse.",
            "Volume is the Voice/Speech slider in Minecraft's Music & Sounds settings."
    };
    /**
     * voiceKey compares this against "openai" to decide whether the OpenAI key can be reused.
     */
    public String voiceProvider = "off";
    public String systemVoice = "";
    public String voiceApiKey = "";
    public String elevenLabsVoiceId = "2EiwWnXFnvU5JabPnv8n";
    public String elevenLabsModel = "eleven_flash_v2_5";
    public String openAiVoice = "onyx";
    public String openAiVoiceModel = "gpt-4o-mini-tts";

    public String[] _aboutGameplay = {
            "keeperEnabled: Keeper (Ascendant and up). When you die, Brik gathers your dropped items and keeps them safe until you get back.",
            "The world's difficulty (Forgiving, Standard or Brutal) is kept per world: see /brik difficulty."
    };
    public boolean keeperEnabled = true;

    public String[] _aboutBookkeeping = {
            "Set by the mod; you can leave these alone. The notice flags remember that you've seen the note about what's sent",
            "to the AI and voice services. The base URLs are for testing against a different server; leave them empty."
    };
    /**
     * These flags are written to disk by save() like any setting, so they persist across restarts.
     */
    public boolean privacyNoticeShown = false;
    public boolean voicePrivacyNoticeShown = false;
    public String apiBaseUrl = "";
    public String voiceBaseUrl = "";

    /**
     * Guarded by the class lock, since get and reload are both static synchronized.
     */
    private static BrikConfig instance;

    /**
     * The first call reads the file and may also write it, because load() saves in most cases.
     */
    public static synchronized BrikConfig get() {
        if (instance == null) instance = load();
        return instance;
    }

    /**
     * Builds a new object rather than updating the old one, so callers that kept the earlier
     * instance keep its old values.
     */
    public static synchronized BrikConfig reload() {
        instance = load();
        return instance;
    }

    public boolean usesOpenAi() {
        return "openai".equalsIgnoreCase(aiProvider == null ? "" : aiProvider.strip());
    }

    /** Display name of the chosen AI provider. */
    public String providerName() {
        return usesOpenAi() ? "OpenAI" : "Claude";
    }

    /** The key for whichever provider this settings file named. Never log it. */
    public String aiKey() {
        return usesOpenAi() ? openAiKey() : claudeKey();
    }

    public String aiChatModel() {
        return usesOpenAi() ? openAiChatModel : claudeChatModel;
    }

    public String aiReflectionModel() {
        return usesOpenAi() ? openAiReflectionModel : claudeReflectionModel;
    }

    /** The Claude key: the file wins, the environment is the fallback. Never log it. */
    public String claudeKey() {
        return keyOrEnvironment(claudeApiKey, "ANTHROPIC_API_KEY");
    }

    public String openAiKey() {
        return keyOrEnvironment(openAiApiKey, "OPENAI_API_KEY");
    }

    /** The key the chosen voice service uses. OpenAI voice falls back to the OpenAI key. */
    public String voiceKey() {
        // An explicit voice key wins for every provider. With voiceProvider "openai" and an empty
        // voiceApiKey, the result is openAiKey(), which may itself come from OPENAI_API_KEY; any
        // other provider gives "".
        if (voiceApiKey != null && !voiceApiKey.isBlank()) return voiceApiKey.strip();
        return "openai".equalsIgnoreCase(voiceProvider == null ? "" : voiceProvider.strip()) ? openAiKey() : "";
    }

    private static String keyOrEnvironment(String key, String variable) {
        // A blank value counts as unset, so "  " falls back to the environment; the result is
        // never null.
        if (key != null && !key.isBlank()) return key.strip();
        String fromEnvironment = System.getenv(variable);
        return fromEnvironment == null ? "" : fromEnvironment.strip();
    }

    /** Ticks between Brik's ambient remarks, or 0 for never. */
    public int ambientIntervalTicks() {
        // Only lowercased, not stripped, so " chatty" lands on the default. At 20 ticks per
        // second, 3600 ticks is 180 s and 9600 ticks is 480 s.
        return switch (chattiness == null ? "normal" : chattiness.toLowerCase()) {
            case "quiet" -> 0;
            case "chatty" -> 3600;     // every 3 minutes
            default -> 9600;           // every 8 minutes
        };
    }

    /**
     * Rewrites the whole file from this object's fields; an I/O failure is only logged, leaving
     * the caller unaware.
     */
    public synchronized void save() {
        try (Writer writer = Files.newBufferedWriter(path())) {
            GSON.toJson(this, writer);
        } catch (IOException e) {
            Brik.LOGGER.warn("Couldn't save {}", FILE_NAME, e);
        }
    }

    private static BrikConfig load() {
        Path path = path();
        if (Files.exists(path)) {
            try (Reader reader = Files.newBufferedReader(path)) {
                BrikConfig config = GSON.fromJson(reader, BrikConfig.class);
                // The _readme and _about* notes are replaced with this build's wording;
                // everything the player chose (keys, chattiness, providers) survives untouched.
                if (config != null) {
                    config.refreshNotes();
                    // Saving right after parsing writes any settings the old file lacked, using
                    // their defaults, along with the refreshed notes.
                    config.save();
                    return config;
                }
            } catch (IOException | com.google.gson.JsonParseException e) {
                Brik.LOGGER.warn("Couldn't read {}; using defaults", FILE_NAME, e);
                return new BrikConfig();
            }
        }
        // Reached when the file is missing, or when it parses to null (for example, an empty
        // file); then defaults are written out.
        BrikConfig config = new BrikConfig();
        config.save();
        return config;
    }

    /** Replaces every _readme/_about* note with this build's wording. Never touches a
     *  real setting. */
    private void refreshNotes() {
        // A fresh default object supplies the current note arrays; its settings are ignored.
        BrikConfig defaults = new BrikConfig();
        _readme = defaults._readme;
        _aboutAi = defaults._aboutAi;
        _aboutClaude = defaults._aboutClaude;
        _aboutOpenAi = defaults._aboutOpenAi;
        _aboutVoice = defaults._aboutVoice;
        _aboutGameplay = defaults._aboutGameplay;
        _aboutBookkeeping = defaults._aboutBookkeeping;
    }

    private static Path path() {
        // Resolved on each call, so save() and load() always target the loader's current config
        // directory.
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }
}
