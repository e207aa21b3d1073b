package com.elriro.brik.companion;

import com.elriro.brik.Brik;
import com.elriro.brik.ai.BrikBrain;
import com.elriro.brik.entity.BrikEntity;
import com.mojang.serialization.Codec;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.server.level.ServerPlayer;

/**
 * How the player wants Brik to address them, with the matching pronouns. Stored per player; {@link #address}
 * rewrites the word "brother" in Brik's speech to the chosen form.
 */
public enum Kin {
    BROTHER("he/him"),
    SISTER("she/her"),
    SHIELDMATE("they/them");

    /** Whole word only; "battle brother" is left alone. */
    private static final Pattern BROTHER_WORD =
            Pattern.compile("(?<!battle )\\b(brother|Brother|BROTHER)\\b");

    private static final AttachmentType<Kin> ATTACHMENT = AttachmentRegistry.create(
            Brik.id("kin"),
            builder -> builder
                    .persistent(Codec.STRING.xmap(Kin::byName, Kin::id))
                    .initializer(() -> BROTHER)
                    .copyOnDeath());

    private final String pronouns;

    Kin(String pronouns) {
        this.pronouns = pronouns;
    }

    /** Touch the class so the attachment exists before the first player reads it. */
    public static void register() {}

    public String id() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** "Brother", "Sister", "Shieldmate". */
    public String displayName() {
        String id = id();
        // Uppercase first letter of the constant name plus the rest of the lowercase id:
        // SHIELDMATE gives "Shieldmate".
        return name().charAt(0) + id.substring(1);
    }

    public String pronouns() {
        return pronouns;
    }

    public Kin next() {
        // Cycles BROTHER, SISTER, SHIELDMATE, then back to BROTHER.
        return values()[(ordinal() + 1) % values().length];
    }

    /**
     * Case-insensitive. Anything unmatched, null included, gives BROTHER.
     */
    public static Kin byName(String name) {
        for (Kin kin : values()) {
            if (kin.id().equalsIgnoreCase(name)) {
                return kin;
            }
        }
        return BROTHER;
    }

    public static Kin get(ServerPlayer player) {
        return player.getAttachedOrCreate(ATTACHMENT);
    }

    /** Stores the choice, records a change for Brik's memory, and optionally has Brik acknowledge it. */
    public static void set(ServerPlayer player, Kin kin, boolean acknowledge) {
        Kin before = get(player);
        player.setAttached(ATTACHMENT, kin);
        // A memory event only on an actual change. The acknowledgement below is spoken either way.
        if (before != kin) {
            BrikBrain.recordEvent(player, "The player asked Brik to call them "
                    + kin.id() + " (" + kin.pronouns() + ")");
        }
        BrikEntity brik = CompanionManager.get(player);
        if (acknowledge && brik != null) {
            CompanionManager.say(player, brik, BrikLines.kinChanged(kin), false);
        }
    }

    /** Replaces "brother" in the text with this kin's word, keeping its capitalization; BROTHER leaves it as is. */
    public String address(String text) {
        if (this == BROTHER) {
            return text;
        }
        Matcher matcher = BROTHER_WORD.matcher(text);
        StringBuilder out = new StringBuilder();
        while (matcher.find()) {
            String word = matcher.group(1);
            // "BROTHER" becomes the constant name, "Brother" the display name, and lowercase the
            // id.
            String replacement = word.equals("BROTHER") ? name()
                    : Character.isUpperCase(word.charAt(0)) ? displayName() : id();
            matcher.appendReplacement(out, replacement);
        }
        matcher.appendTail(out);
        return out.toString();
    }
}
