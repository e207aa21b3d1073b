package com.elriro.brik.client;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/** Delivers Brik's spoken lines into vanilla chat. */
public final class BrikChat {
    /** How long vanilla chat keeps an added message, in ticks. */
    public static final int VANILLA_LIFETIME_TICKS = 200;

    private static final int MIN_SECONDS = 5;
    private static final int MAX_SECONDS = 30;
    /** Reading speed used to size how long a line stays visible. */
    private static final double CHARS_PER_SECOND = 12.0;

    /**
     * While non-zero, the chat line being added by {@link #add} is kept for this many ticks instead of vanilla's 200.
     * Reset to 0 as soon as the line has been added.
     */
    public static int pendingLifetimeTicks;

    private BrikChat() {
    }

    public static void add(Minecraft client, String text, boolean urgent) {
        var line = Component.literal("Brik: ").withStyle(ChatFormatting.GOLD)
                .append(Component.literal(text).withStyle(urgent ? ChatFormatting.RED : ChatFormatting.WHITE));
        pendingLifetimeTicks = lifetimeTicks(text);
        // The finally resets the override even if adding throws, so a later chat line never
        // inherits this lifetime.
        try {
            client.gui.hud.getChat().addClientSystemMessage(line);
        } finally {
            pendingLifetimeTicks = 0;
        }
    }

    /**
     * Seconds are 3 plus one per 12 characters, clamped to 5–30, then times 20 ticks: 60
     * characters give 8s, or 160 ticks; an empty line gives 5s, or 100 ticks.
     */
    public static int lifetimeTicks(String text) {
        double seconds = 3.0 + text.length() / CHARS_PER_SECOND;
        return (int) Math.round(Math.max(MIN_SECONDS, Math.min(MAX_SECONDS, seconds)) * 20.0);
    }
}
