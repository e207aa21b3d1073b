package com.elriro.brik.ai;

import com.elriro.brik.companion.BrikOrders;
import com.elriro.brik.companion.Kin;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Brik's mind: turns the world state, the conversation so far, and what the player said into
 * what Brik says back, plus which orders (if any) he accepted.
 *
 * <p>Two implementations: {@link ClaudeBrain} (bring-your-own-key Claude) and
 * {@link FallbackBrain} (no key: he answers the handful of things he can answer for
 * himself). Every brain's failures come through as a typed {@link BrainException}, so the
 * UI can phrase them without parsing prose.</p>
 */
public interface CompanionBrain
{
    /** Brik's reply to something the player actually said. */
    BrainReply converse(String context, List<Turn> history, String playerMessage) throws BrainException;

    /**
     * A brief unprompted remark when nobody has spoken: the time, the weather, the gear,
     * the biome, or whatever just happened. Returning an empty "say" means Brik stays quiet.
     */
    BrainReply remark(String context, List<Turn> history) throws BrainException;

    /** A first-person, in-character reaction to one important moment. */
    String reflect(String context, String moment) throws BrainException;

    /**
     * Brik's revised list of long-term memories: the given list amended with anything from
     * the recent conversation worth keeping long term. Keyless play returns the list unchanged.
     */
    List<String> remember(List<String> memories, List<Turn> recent) throws BrainException;

    /** One line of conversation. */
    record Turn(boolean fromPlayer, String text) {}

    /** A setting left alone, switched on, or switched off. */
    enum Toggle { UNCHANGED, ON, OFF }

    /**
     * What Brik said, which order he accepted (NONE when none), a change to his
     * combat or ore-sense settings (UNCHANGED when not asked), and a change of the word he
     * calls the player by (null when not asked).
     */
    record BrainReply(String say, BrikOrders.Order order, BrikOrders.CombatMode combatMode, Toggle oreSense, @Nullable Kin callMe)
    {
        /**
         * A null callMe means the word for the player stays as it is.
         */
        public BrainReply(String say, BrikOrders.Order order, BrikOrders.CombatMode combatMode, Toggle oreSense)
        {
            this(say, order, combatMode, oreSense, null);
        }

        /**
         * Ore sense stays UNCHANGED and callMe stays null.
         */
        public BrainReply(String say, BrikOrders.Order order, BrikOrders.CombatMode combatMode)
        {
            this(say, order, combatMode, Toggle.UNCHANGED);
        }

        /** A reply with no orders and nothing changed. */
        public static BrainReply saying(String text)
        {
            // An empty text is how a brain says "stay quiet" from remark().
            return new BrainReply(text, BrikOrders.Order.NONE, BrikOrders.CombatMode.UNCHANGED);
        }
    }

    /**
     * A brain failure the UI can phrase without parsing prose. Network brains set
     * {@link #kind()} from the provider's status (401/403, 429/5xx, connection problems,
     * refusals).
     */
    class BrainException extends Exception
    {
        /**
         * The UI chooses its wording from this, never from the message text.
         */
        public enum Kind
        {
            /** The key was rejected (401/403). */
            BAD_KEY,
            /** Rate limited, overloaded or the provider hiccuped (429/5xx). Try again in a moment. */
            BUSY,
            /** Couldn't reach the API at all. */
            OFFLINE,
            /** The model declined to answer. */
            REFUSED,
            /** Anything else. */
            OTHER
        }

        private final Kind kind;

        /**
         * cause may be null. API failures and refusals carry none, and only connection problems
         * wrap the underlying exception.
         */
        public BrainException(Kind kind, String message, Throwable cause)
        {
            super(message, cause);
            this.kind = kind;
        }

        public Kind kind()
        {
            return kind;
        }
    }
}
