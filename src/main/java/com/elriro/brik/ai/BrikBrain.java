/*
 * Turns player chat, notable moments and server ticks into requests to a text-generation brain,
 * runs each request on one background thread, and applies the result back on the server thread.
 * When the AI is off, the key was rejected or the request budget is spent, chat is answered
 * synchronously by the fallback brain instead. Per-player sessions hold the recent turns, recent
 * events and timing for ambient remarks. A global daily and per-minute budget gates every request.
 * The brain instance is cached and rebuilt when its config signature changes.
 */
package com.elriro.brik.ai;

import com.elriro.brik.Brik;
import com.elriro.brik.BrikAttachments;
import com.elriro.brik.companion.CompanionManager;
import com.elriro.brik.companion.DangerSense;
import com.elriro.brik.companion.Kin;
import com.elriro.brik.companion.Resting;
import com.elriro.brik.companion.SparkAbilities;
import com.elriro.brik.entity.BrikEntity;

import java.time.LocalDate;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

/**
 * Orchestrates Brik's head: which brain to use, conversation memory, the
 * request API calls, privacy notices, and his unprompted remarks.
 * Everything that touches the server or the world happens on the server
 * thread; the network work runs on one background worker.
 */
public final class BrikBrain {

    /** The most a player may type at Brik in one message. */
    public static final int MAX_MESSAGE_LENGTH = 256;

    /**
     * addTurn drops the oldest turns past this count; player and Brik turns both count toward it.
     */
    private static final int MAX_HISTORY = 16;
    /**
     * recordEvent keeps only this many of the newest events for the game context.
     */
    private static final int MAX_EVENTS = 10;
    /** Re-summarize long-term memories after this many player messages. */
    private static final int MESSAGES_PER_MEMORY_UPDATE = 8;
    /** Ambient remarks stay away for this long after talking to him. */
    private static final int QUIET_AFTER_TALK_TICKS = 1800;

    /**
     * A single worker runs requests one at a time in submission order. The daemon flag means the
     * thread does not keep the JVM alive at shutdown.
     */
    private static final ExecutorService NETWORK =
            Executors.newSingleThreadExecutor(r -> {
                var thread = new Thread(r, "Brik-Brain");
                thread.setDaemon(true);
                return thread;
            });

    /** Per-player conversation state, kept on the server. */
    private static final class Session {
        final Deque<CompanionBrain.Turn> history = new ArrayDeque<>();
        final Deque<Event> events = new ArrayDeque<>();
        /**
         * Counts player messages since the last memory update; onPlayerTalk resets it to zero once
         * it reaches MESSAGES_PER_MEMORY_UPDATE.
         */
        int messagesSinceMemory;
        /**
         * Game time of the player's last message; tick stays silent until QUIET_AFTER_TALK_TICKS
         * have passed since it.
         */
        long lastTalkTick;
        /**
         * Zero means no remark is scheduled yet; tick's first pass for a player only schedules
         * one.
         */
        long nextRemarkTick;
        /**
         * Set by runAsync when a request is submitted and cleared on the server thread when its
         * result is handled; tick skips remarks while it is set.
         */
        boolean busy;
        /**
         * Set once the limit notice has been sent; only forget, which drops the whole session,
         * clears it.
         */
        boolean limitNoticeShown;
    }

    /** Something that happened, as described to Brik. */
    public record Event(long gameTime, String text) {}

    /**
     * Like Callable, but limited to BrainException so runAsync can route failures to the failure
     * handler.
     */
    @FunctionalInterface
    private interface BrainCall<T> {
        T call() throws CompanionBrain.BrainException;
    }

    /**
     * Sessions are created lazily by session and removed only by forget.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();
    private static final FallbackBrain FALLBACK = new FallbackBrain();

    /**
     * Cached by brain() and replaced whenever brainSignature stops matching the config.
     */
    private static @Nullable CompanionBrain brain;
    private static String brainSignature = "";
    /** True once the API rejected the key, so we stop retrying until reload. */
    private static boolean keyRejected;

    // Daily and per-minute request budget.
    private static LocalDate requestDay = LocalDate.now();
    /**
     * Reset to zero by allowRequest on the first request of a new local date.
     */
    private static int requestsToday;
    /**
     * Millisecond timestamps of granted requests; allowRequest prunes entries older than 60
     * seconds before counting.
     */
    private static final Deque<Long> RECENT_REQUESTS = new ArrayDeque<>();

    private static Session session(ServerPlayer player) {
        return SESSIONS.computeIfAbsent(player.getUUID(), id -> new Session());
    }

    /**
     * Records something that happened for the game context sent to the brain,
     * keeping only the latest few. Call on the server thread.
     */
    public static void recordEvent(ServerPlayer player, String description) {
        var events = session(player).events;
        events.addLast(new Event(player.level().getGameTime(), description));
        while (events.size() > MAX_EVENTS) events.removeFirst();
    }

    /** True when real AI will be attempted (configured, not disabled, key not rejected). */
    public static boolean aiActive() {
        var config = BrikConfig.get();
        return config.aiEnabled && !keyRejected && !config.aiKey().isEmpty();
    }

    /** Called on the server thread when the player types something at Brik. */
    public static void onPlayerTalk(ServerPlayer player, String rawMessage) {
        // Surrounding whitespace is stripped before the empty check, so a message of only spaces
        // is ignored without an echo. A 300-character message is cut to its first 256 characters.
        String message = rawMessage.strip();
        if (message.isEmpty()) return;
        if (message.length() > MAX_MESSAGE_LENGTH) message = message.substring(0, MAX_MESSAGE_LENGTH);

        // Echo the player's own words so the log reads like a conversation.
        player.sendSystemMessage(Component.literal("You → Brik: ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(message).withStyle(ChatFormatting.WHITE)));

        // A resting companion is reached through Resting.call; otherwise the active companion
        // comes from CompanionManager.
        var brik = Resting.isResting(player) ? Resting.call(player, false)
                : CompanionManager.get(player);
        if (brik == null) {
            player.sendSystemMessage(Component.literal("Brik isn't with you right now.")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }

        var session = session(player);
        // Stamped before any request, so even a fallback reply holds off ambient remarks.
        session.lastTalkTick = player.level().getGameTime();

        // History first (without this message), then record it - the chat call
        // appends the message itself.
        List<CompanionBrain.Turn> history = List.copyOf(session.history);
        var turn = new CompanionBrain.Turn(true, message);
        addTurn(session, turn);
        // Counted only for messages that reached a companion; the early returns above leave it
        // untouched.
        session.messagesSinceMemory++;

        var data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
        // Built here on the server thread because it reads the player and world; the worker only
        // receives the finished string.
        String facts = GameContext.build(player, brik, data, session.events);

        // aiActive is checked first so a disabled or keyless setup never spends budget or triggers
        // the limit notice.
        if (aiActive() && allowRequest(player)) {
            showPrivacyNotice(player);
            // An effectively final copy is needed for the lambdas because message may have been
            // reassigned by the truncation above.
            String sent = message;
            // Resolved on the server thread, so the request uses the brain that matches the config
            // at this moment.
            var requestBrain = brain();
            runAsync(player,
                    () -> requestBrain.converse(facts, history, sent),
                    reply -> apply(player, reply),
                    failure -> {
                        explainFailure(player, failure);
                        // Refusals get an in-character deflection; other failures fall back to his short lines.
                        apply(player, failure.kind() == CompanionBrain.BrainException.Kind.REFUSED
                                ? CompanionBrain.BrainReply.saying("Hmph. Let's talk of something else, brother.")
                                : FALLBACK.converse(facts, history, sent));
                    });
            // The snapshot taken for the memory update includes this player message but not Brik's
            // pending reply. The memory request spends its own unit of budget.
            if (session.messagesSinceMemory >= MESSAGES_PER_MEMORY_UPDATE) {
                session.messagesSinceMemory = 0;
                updateMemories(player, session);
            }
        } else {
            // Answered synchronously, so the reply is applied before this method returns.
            apply(player, FALLBACK.converse(facts, history, message));
        }
    }

    /**
     * Records a notable moment and, when the AI is available, asks Brik to say
     * something about it. Call on the server thread.
     */
    public static void bigMoment(ServerPlayer player, String moment) {
        // Recorded first so the moment appears in the facts sent with it, and it is kept even when
        // no request follows.
        recordEvent(player, moment);
        var brik = CompanionManager.get(player);
        if (brik == null || !aiActive() || !allowRequest(player)) return;
        var data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
        String facts = GameContext.build(player, brik, data, session(player).events);
        var requestBrain = brain();
        runAsync(player,
                () -> requestBrain.reflect(facts, moment),
                line -> {
                    // The companion is looked up again because it may have changed while the
                    // request ran.
                    var current = CompanionManager.get(player);
                    if (current != null && !line.isBlank()) {
                        CompanionManager.say(player, current, line, false);
                        addTurn(session(player), new CompanionBrain.Turn(false, line));
                    }
                },
                failure -> explainFailure(player, failure));
    }

    /** Called every server tick: drives Brik's ambient remarks. Call on the server thread. */
    public static void tick(MinecraftServer server) {
        var config = BrikConfig.get();
        int interval = config.ambientIntervalTicks();
        // A non-positive interval switches ambient remarks off entirely.
        if (interval <= 0 || !aiActive()) return;

        for (var player : server.getPlayerList().getPlayers()) {
            var session = session(player);
            long gameTime = player.level().getGameTime();

            // With an interval of 6000 and game time 1000 on the first pass, the first remark is
            // due no sooner than 7000.
            if (session.nextRemarkTick == 0) {
                session.nextRemarkTick = gameTime + interval;
                continue;
            }
            var brik = CompanionManager.get(player);
            // Any of these holds the remark without moving nextRemarkTick, so it is retried on the
            // next tick once they clear.
            if (gameTime < session.nextRemarkTick || session.busy || brik == null
                    || gameTime - session.lastTalkTick < QUIET_AFTER_TALK_TICKS
                    || !DangerSense.findThreats(player).isEmpty()) {
                continue;
            }
            // Rescheduled before the budget check so a denied request waits a full interval
            // instead of retrying every tick.
            session.nextRemarkTick = gameTime + interval;
            if (!allowRequest(player)) continue; // request budget spent for now

            var data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
            String facts = GameContext.build(player, brik, data, session.events);
            List<CompanionBrain.Turn> history = List.copyOf(session.history);
            var requestBrain = brain();
            runAsync(player,
                    () -> requestBrain.remark(facts, history),
                    reply -> {
                        // Remarks are best-effort: never interrupt with an error.
                        if (!reply.say().isBlank()) {
                            // Only the speech is used; any order, combat mode, ore-sense or kin
                            // change in a remark reply is dropped.
                            apply(player, CompanionBrain.BrainReply.saying(reply.say()));
                        }
                    },
                    failure -> Brik.LOGGER.debug("Brik's remark failed: {}", failure.getMessage()));
        }
    }

    // --- internals ---

    private static void updateMemories(ServerPlayer player, Session session) {
        if (!allowRequest(player)) return;
        var data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
        List<String> currentMemories = data.memories();
        // The copy keeps later turns added on the server thread out of the snapshot the worker
        // reads.
        List<CompanionBrain.Turn> recent = List.copyOf(session.history);
        var requestBrain = brain();
        runAsync(player,
                () -> requestBrain.remember(currentMemories, recent),
                memories -> {
                    // The data is read again on completion so changes made while the request ran,
                    // such as combat mode, survive; only the memories are replaced.
                    var current = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
                    player.setAttached(BrikAttachments.BRIK_DATA, current.withMemories(memories));
                },
                failure -> Brik.LOGGER.debug("Brik's memory update failed: {}", failure.getMessage()));
    }

    private static void apply(ServerPlayer player, CompanionBrain.BrainReply reply) {
        var brik = CompanionManager.get(player);
        if (brik == null) return;

        // A null value means the reply asked for no change of how the player is addressed.
        if (reply.callMe() != null) {
            Kin.set(player, reply.callMe(), false);
        }
        // Only spoken lines are added to the history, so a silent reply leaves no assistant turn.
        if (!reply.say().isBlank()) {
            CompanionManager.say(player, brik, reply.say(), false);
            addTurn(session(player), new CompanionBrain.Turn(false, reply.say()));
        }

        // Called for every reply, including the NONE order.
        brik.giveOrder(player, reply.order());

        // UNCHANGED leaves ore sense alone; otherwise ON enables it and OFF disables it.
        if (reply.oreSense() != CompanionBrain.Toggle.UNCHANGED) {
            SparkAbilities.setOreSense(player, reply.oreSense() == CompanionBrain.Toggle.ON, false);
        }
        var data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
        var newData = data.withCombatMode(reply.combatMode());
        // The identity check treats a returned instance identical to the old one as no change, so
        // nothing is stored and no event is recorded then.
        if (newData != data) {
            player.setAttached(BrikAttachments.BRIK_DATA, newData);
            recordEvent(player, "The player set Brik's combat mode to "
                    + newData.combatMode().name().toLowerCase());
        }
    }

    private static void addTurn(Session session, CompanionBrain.Turn turn) {
        // Oldest turns are trimmed first.
        session.history.addLast(turn);
        while (session.history.size() > MAX_HISTORY) session.history.removeFirst();
    }

    /** Runs a brain call on the worker thread, then applies the result on the server thread. */
    private static <T> void runAsync(ServerPlayer player, BrainCall<T> call,
            Handler<T> onSuccess, Handler<CompanionBrain.BrainException> onFailure) {
        // The server and session are captured here on the server thread, so the worker never looks
        // them up.
        MinecraftServer server = player.level().getServer();
        var session = session(player);
        session.busy = true;
        NETWORK.execute(() -> {
            try {
                T result = call.call();
                // Results go back through server.execute, so handlers and the busy flag are
                // touched only on the server thread.
                server.execute(() -> {
                    session.busy = false;
                    // A player who left while the request ran gets no handler call, though busy is
                    // still cleared.
                    if (!player.hasDisconnected()) onSuccess.handle(result);
                });
            } catch (CompanionBrain.BrainException e) {
                // Written from the worker thread; from then on aiActive reports false until reload
                // clears it.
                if (e.kind() == CompanionBrain.BrainException.Kind.BAD_KEY) keyRejected = true;
                Brik.LOGGER.warn("Brik's brain: {}", e.getMessage());
                server.execute(() -> {
                    session.busy = false;
                    if (!player.hasDisconnected()) onFailure.handle(e);
                });
            }
        });
    }

    @FunctionalInterface
    private interface Handler<T> {
        void handle(T value);
    }

    private static void explainFailure(ServerPlayer player, CompanionBrain.BrainException failure) {
        // Only key, busy and offline failures produce a chat note; other kinds return null and
        // send nothing.
        String note = switch (failure.kind()) {
            case BAD_KEY -> "Brik can't reach " + provider()
                    + ": the API key was rejected. Fix it in config/brik.json, then run /brik reload.";
            case BUSY -> provider() + " is busy right now, so Brik is using his short lines. Try again in a moment.";
            case OFFLINE -> "Brik couldn't reach the " + provider() + " API (no connection?), so he's using his short lines.";
            default -> null; // refusals become in-character lines; real errors stay in the log
        };
        if (note != null) {
            player.sendSystemMessage(Component.literal(note)
                    .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        }
    }

    /**
     * Synchronized on the class, the same lock brain() uses. A denied request is not counted
     * toward either limit.
     */
    private static synchronized boolean allowRequest(ServerPlayer player) {
        var config = BrikConfig.get();
        LocalDate today = LocalDate.now();
        if (!today.equals(requestDay)) {
            requestDay = today;
            requestsToday = 0;
        }
        long now = System.currentTimeMillis();
        // With requestsPerMinute set to 5 and five timestamps all within the last 60 seconds, the
        // size check below denies the request.
        while (!RECENT_REQUESTS.isEmpty() && now - RECENT_REQUESTS.peekFirst() > 60_000) {
            RECENT_REQUESTS.removeFirst();
        }
        if (requestsToday >= config.dailyRequestLimit
                || RECENT_REQUESTS.size() >= config.requestsPerMinute) {
            var session = session(player);
            if (!session.limitNoticeShown) {
                // Tell each player only once.
                session.limitNoticeShown = true;
                player.sendSystemMessage(Component.literal(
                        "Brik has hit his request limit (see config/brik.json), so he's using his short lines for now.")
                        .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
            }
            return false;
        }
        requestsToday++;
        RECENT_REQUESTS.addLast(now);
        return true;
    }

    /**
     * The flag lives in the saved config, so the notice appears once across all players rather
     * than once per player.
     */
    private static void showPrivacyNotice(ServerPlayer player) {
        var config = BrikConfig.get();
        if (config.privacyNoticeShown) return;
        config.privacyNoticeShown = true;
        config.save();
        // Any provider other than OpenAI is named as Anthropic.
        String company = config.usesOpenAi() ? "OpenAI" : "Anthropic";
        player.sendSystemMessage(Component.literal("Brik talks using the " + config.providerName()
                        + " API with your key. What you say to him, plus a short summary of your game "
                        + "(gear, surroundings, recent events, his memories), is sent to " + company
                        + " to write his replies. Turn this off with aiEnabled in config/brik.json.")
                .withStyle(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }

    /**
     * The brain for the current config, rebuilt whenever the provider, key,
     * models, reasoning effort or endpoint change.
     */
    private static synchronized CompanionBrain brain() {
        var config = BrikConfig.get();
        // The key enters the signature only as its hash code. Any differing part, such as a new
        // chat model, makes brain() build a fresh brain.
        String signature = config.providerName() + "|" + config.aiKey().hashCode() + "|"
                + config.aiChatModel() + "|" + config.aiReflectionModel() + "|"
                + config.openAiReasoningEffort + "|" + config.apiBaseUrl;
        if (brain == null || !signature.equals(brainSignature)) {
            // The OpenAI brain takes a reasoning effort; the Claude brain does not.
            brain = config.usesOpenAi()
                    ? new OpenAiBrain(config.aiKey(), config.openAiChatModel, config.openAiReflectionModel,
                            config.openAiReasoningEffort, config.apiBaseUrl)
                    : new ClaudeBrain(config.aiKey(), config.claudeChatModel, config.claudeReflectionModel, config.apiBaseUrl);
            brainSignature = signature;
        }
        return brain;
    }

    private static String provider() {
        return BrikConfig.get().providerName();
    }

    /** Re-reads config/brik.json and retries the key (used by /brik reload). */
    public static void reload() {
        // Clearing keyRejected lets the next request try the key again.
        BrikConfig.reload();
        keyRejected = false;
    }

    /** One-line status for /brik status. */
    public static String status() {
        // Checks run in order: disabled, then missing key, then rejected key. The request count
        // appears only when all pass.
        var config = BrikConfig.get();
        if (!config.aiEnabled) {
            return "Brik's AI is switched off (aiEnabled in config/brik.json). He's using his short lines.";
        }
        if (config.aiKey().isEmpty()) {
            return config.usesOpenAi()
                    ? "No OpenAI API key found. Add one as openAiApiKey in config/brik.json "
                            + "(or set OPENAI_API_KEY), then run /brik reload."
                    : "No Claude API key found. Add one as claudeApiKey in config/brik.json "
                            + "(or set ANTHROPIC_API_KEY), then run /brik reload. "
                            + "Brik works without one, using his short lines.";
        }
        if (keyRejected) {
            return "The " + config.providerName() + " API rejected the key. Fix it in config/brik.json, then run /brik reload.";
        }
        return "Brik is thinking with " + config.providerName() + " (" + config.aiChatModel() + " for talk, "
                + config.aiReflectionModel() + " for big moments). "
                + requestsToday + "/" + config.dailyRequestLimit + " requests used today.";
    }

    /**
     * Removing the session drops history, events, remark timing and the limit-notice flag; a later
     * call to session starts over with a fresh one.
     */
    public static void forget(ServerPlayer player) {
        SESSIONS.remove(player.getUUID());
    }

    private BrikBrain() {}
}
