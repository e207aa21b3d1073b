package com.elriro.brik.client;

import com.elriro.brik.network.BrikNetwork;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.multiplayer.ClientLevel;

import org.jspecify.annotations.Nullable;

/** Latest server-sent state for Brik's HUD, markers and speech bubbles. */
public final class BrikClientState {
    /** How long a spoken line stays floating over Brik's head (4s). */
    private static final int SPEECH_TICKS = 80;

    /** Threats not refreshed within 30 ticks (1.5s) are treated as gone. */
    private static final int THREATS_STALE_TICKS = 30;

    /** Ore marks use a looser expiry than threats: 80 ticks (4s). */
    private static final int ORE_STALE_TICKS = 80;

    private static BrikNetwork.@Nullable StatusPayload status;
    private static boolean resting;
    private static List<BrikNetwork.OreMarker> ores = List.of();
    private static long oresReceivedAt;
    private static List<BrikNetwork.Threat> threats = List.of();
    private static long threatsReceivedAt;

    /** entity id → the line he's saying right now and when it stops showing. */
    private static final Map<Integer, Speech> SPEECH = new HashMap<>();

    private BrikClientState() {
    }

    public static void setThreats(List<BrikNetwork.Threat> newThreats, @Nullable ClientLevel level) {
        // Copied, so later changes to the caller's list don't alter what is drawn; List.copyOf
        // rejects null elements.
        threats = List.copyOf(newThreats);
        // With no level the timestamp is 0, so the marks read as stale once game time passes 30.
        threatsReceivedAt = level != null ? level.getGameTime() : 0;
    }

    /** The threats to draw this frame — empty once the sender has gone quiet for the stale window. */
    public static List<BrikNetwork.Threat> threats(ClientLevel level) {
        // Strictly greater: a batch received at tick 1000 is still drawn at 1030 and gone at 1031.
        return level.getGameTime() - threatsReceivedAt > THREATS_STALE_TICKS ? List.of() : threats;
    }

    public static void setStatus(BrikNetwork.StatusPayload newStatus) {
        status = newStatus;
    }

    public static BrikNetwork.@Nullable StatusPayload status() {
        return status;
    }

    public static boolean resting() {
        return resting;
    }

    public static void setResting(boolean nowResting) {
        resting = nowResting;
        // Only the marks are cleared. Status and speech bubbles stay.
        if (nowResting) {
            // resting clears any marks still showing
            threats = List.of();
            ores = List.of();
        }
    }

    public static void setOres(List<BrikNetwork.OreMarker> newOres, @Nullable ClientLevel level) {
        ores = List.copyOf(newOres);
        oresReceivedAt = level != null ? level.getGameTime() : 0;
    }

    /** The ore marks to draw this frame — empty once the sender has gone quiet for the stale window. */
    public static List<BrikNetwork.OreMarker> ores(ClientLevel level) {
        return level.getGameTime() - oresReceivedAt > ORE_STALE_TICKS ? List.of() : ores;
    }

    /** Show a line over his head for a few seconds. */
    public static void setSpeech(int entityId, String text, long gameTime) {
        // Replaces any line already showing for this entity, restarting the 80-tick window.
        SPEECH.put(entityId, new Speech(text, gameTime + SPEECH_TICKS));
    }

    /**
     * Hold the bubble on until untilGameTime. A no-op unless that bubble is showing and would
     * otherwise expire sooner.
     */
    public static void extendSpeech(int entityId, long untilGameTime) {
        Speech speech = SPEECH.get(entityId);
        // Only lengthens; an earlier untilGameTime never shortens the bubble.
        if (speech != null && speech.expiresAt() < untilGameTime) {
            SPEECH.put(entityId, new Speech(speech.text(), untilGameTime));
        }
    }

    /** His current line, or null once it has worn off. */
    public static @Nullable String speech(int entityId, long gameTime) {
        Speech speech = SPEECH.get(entityId);
        if (speech == null) {
            return null;
        }
        // Expired entries are removed only when read, so an entity never queried keeps its entry
        // until clear().
        if (gameTime > speech.expiresAt()) {
            SPEECH.remove(entityId);
            return null;
        }
        return speech.text();
    }

    private record Speech(String text, long expiresAt) {
    }

    public static void clear() {
        threats = List.of();
        ores = List.of();
        status = null;
        resting = false;
        SPEECH.clear();
    }
}
