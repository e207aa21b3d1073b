/*
 * Defines Brik's six forms in ascending tier order. Each form carries the gear score that unlocks
 * it, the attunement it takes, the divisor used for Brik's strength and the item that seals it,
 * with combat stats picked per form by switch. The boolean traits compare tiers through atLeast,
 * while next() walks declaration order, so the constants must stay declared in ascending tier for
 * the two to agree. byTier maps a stored tier number back to its form.
 */
package com.elriro.brik.progression;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * The forms of Brik.
 *
 * {@link Progression} drives the whole journey: Brik's strength follows the player's gear
 * against {@link #strengthValue}, forms become reachable as the player's gear climbs toward
 * {@link #gearScoreNeeded}, attunement fills from adventuring, and the player seals the form
 * with the matching {@link #offering}.
 */
public enum BrikForm {

    WISP(1, "Wisp", 0f, 0, 1, null),
    SPARK(2, "Spark", 1.8f, 60, 2, Items.COPPER_BLOCK.weathering().unaffected()),
    WRAITH_WARRIOR(3, "Wraith-Warrior", 2.8f, 100, 3, Items.IRON_BLOCK),
    ASCENDANT(4, "Ascendant", 3.8f, 150, 4, Items.DIAMOND_BLOCK),
    BARBARIAN(5, "Barbarian", 4.6f, 200, 5, Items.NETHERITE_INGOT),
    /**
     * Legend's zero gear threshold goes unused in qualification, since requiresDragon makes the
     * dragon flag decide instead; its strength value repeats Barbarian's.
     */
    LEGEND(6, "Legend", 0f, 0, 5, Items.NETHER_STAR);

    /** The highest form currently reachable through progression. */
    public static final BrikForm HIGHEST_AVAILABLE = LEGEND;

    private final int tier;
    private final String displayName;
    private final float gearScoreNeeded;
    private final int attunementNeeded;
    /**
     * Divisor in Progression.targetStrength: for example a gear score of 3.0 in Ascendant gives 3
     * / 4 = 0.75 strength. Every constant uses at least 1, so that division never hits zero.
     */
    private final int strengthValue;
    private final @Nullable Item offering;

    BrikForm(int tier, String displayName, float gearScoreNeeded, int attunementNeeded, int strengthValue,
             @Nullable Item offering) {
        this.tier = tier;
        this.displayName = displayName;
        this.gearScoreNeeded = gearScoreNeeded;
        this.attunementNeeded = attunementNeeded;
        this.strengthValue = strengthValue;
        this.offering = offering;
    }

    public int tier() { return tier; }
    public String displayName() { return displayName; }
    public float gearScoreNeeded() { return gearScoreNeeded; }
    public int attunementNeeded() { return attunementNeeded; }
    public int strengthValue() { return strengthValue; }
    public @Nullable Item offering() { return offering; }

    /**
     * Spark accepts an unweathered copper block, waxed or not.
     */
    public boolean acceptsOffering(ItemStack stack) {
        if (this == SPARK) {
            // The stored offering is only the unwaxed block, so this case also admits the waxed
            // variant; the status sync still reports just the stored item.
            return stack.is(Items.COPPER_BLOCK.weathering().unaffected())
                    || stack.is(Items.COPPER_BLOCK.waxed().unaffected());
        }
        // Wisp has no offering, so it accepts nothing.
        return offering != null && stack.is(offering);
    }

    public boolean mortal() { return atLeast(WRAITH_WARRIOR); }

    public float maxHealth() {
        return switch (this) {
            case WRAITH_WARRIOR -> 30f;
            case ASCENDANT -> 40f;
            case BARBARIAN -> 80f;
            case LEGEND -> 100f;
            default -> 20f;
        };
    }

    public int armor() {
        return switch (this) {
            case WRAITH_WARRIOR -> 4;
            case ASCENDANT -> 8;
            case BARBARIAN, LEGEND -> 20;
            default -> 0;
        };
    }

    public int armorToughness() {
        return switch (this) {
            case BARBARIAN -> 8;
            case LEGEND -> 12;
            default -> 0;
        };
    }

    public float meleeDamage() {
        return switch (this) {
            case ASCENDANT -> 8f;
            case BARBARIAN -> 10f;
            case LEGEND -> 12f;
            default -> 6f;
        };
    }

    public double meleeKnockback() {
        // Barbarian is at least Ascendant but not Legend, so it gets 0.9.
        return atLeast(LEGEND) ? 1.2 : atLeast(ASCENDANT) ? 0.9 : 0.4;
    }

    public boolean shieldWall() { return atLeast(ASCENDANT); }
    public boolean keeper() { return atLeast(ASCENDANT); }
    public boolean requiresDragon() { return this == LEGEND; }
    public boolean champion() { return atLeast(BARBARIAN); }
    public boolean legend() { return this == LEGEND; }

    /** The item that rekindles this form, or null if it has none. */
    public @Nullable Item rekindleItem() {
        return switch (this) {
            case SPARK -> Items.COPPER_INGOT;
            case WRAITH_WARRIOR -> Items.IRON_INGOT;
            case ASCENDANT -> Items.DIAMOND;
            case BARBARIAN, LEGEND -> Items.NETHERITE_SCRAP;
            default -> null;
        };
    }

    /** The gear material this form is associated with. */
    public String gearMaterial() {
        return switch (this) {
            case SPARK -> "copper";
            case WRAITH_WARRIOR -> "iron";
            case ASCENDANT -> "diamond";
            case BARBARIAN, LEGEND -> "netherite";
            default -> "any";
        };
    }

    public @Nullable BrikForm next() {
        int i = ordinal() + 1;
        // Legend is the last constant and returns null.
        return i < values().length ? values()[i] : null;
    }

    /** The next form, if it is within {@link #HIGHEST_AVAILABLE}. */
    public @Nullable BrikForm nextAvailable() {
        BrikForm next = next();
        // With HIGHEST_AVAILABLE set to the last constant this matches next(); lowering it caps
        // progression without removing forms.
        return next != null && next.tier <= HIGHEST_AVAILABLE.tier ? next : null;
    }

    public boolean atLeast(BrikForm other) {
        return tier >= other.tier;
    }

    public static BrikForm byTier(int tier) {
        for (BrikForm form : values()) {
            if (form.tier == tier) return form;
        }
        // An unknown tier such as 0 or 7 falls back to Wisp instead of throwing.
        return WISP;
    }
}
