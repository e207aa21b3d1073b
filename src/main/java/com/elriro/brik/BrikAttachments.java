package com.elriro.brik;

import com.elriro.brik.companion.BrikOrders;
import com.elriro.brik.progression.BrikForm;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.item.ItemStack;

/** Persistent data attached to each player. */
public final class BrikAttachments {
    /**
     * copyOnDeath carries the data to the respawned player. A player with no data yet gets NEW.
     */
    public static final AttachmentType<BrikData> BRIK_DATA = AttachmentRegistry.create(
            Brik.id("brik_data"),
            builder -> builder
                    .persistent(BrikData.CODEC)
                    .initializer(() -> BrikData.NEW)
                    .copyOnDeath());

    /** Whether the player has told their Brik to rest. */
    public static final AttachmentType<Boolean> BRIK_RESTING = AttachmentRegistry.create(
            Brik.id("brik_resting"),
            builder -> builder
                    .persistent(Codec.BOOL)
                    .initializer(() -> false)
                    .copyOnDeath());

    /** Persistent count of kept falls, starting at 0 and copied across death. */
    public static final AttachmentType<Integer> BRIK_KEPT_FALLS = AttachmentRegistry.create(
            Brik.id("brik_kept_falls"),
            builder -> builder
                    .persistent(Codec.INT)
                    .initializer(() -> 0)
                    .copyOnDeath());

    private BrikAttachments() {
    }

    /** Called from the mod initializer to load this class and its attachments. */
    public static void register() {
    }

    /**
     * @param met            whether the player has met Brik
     * @param tier           the stored form tier, resolved through {@link BrikForm#byTier(int)}
     * @param attunement     progress toward the next tier
     * @param strength       Brik's strength
     * @param combatMode     current combat mode
     * @param memories       remembered notes, at most {@link #MAX_MEMORIES}
     * @param oreSense       whether ore sense is on
     * @param fracturedUntil game time the fracture lasts until, or 0 when whole
     * @param totem          whether a totem is held
     * @param fallenAt       where the player fell, if anywhere
     * @param keptItems      items kept through a fall
     * @param dragonSlain    whether the dragon has been slain
     * @param oathUsedAt     game time the oath was used, or -1 when never
     * @param peakTier       the highest tier ever reached
     */
    public record BrikData(boolean met, int tier, int attunement, float strength,
                           BrikOrders.CombatMode combatMode, List<String> memories, boolean oreSense,
                           long fracturedUntil, boolean totem, Optional<GlobalPos> fallenAt,
                           List<ItemStack> keptItems, boolean dragonSlain, long oathUsedAt, int peakTier) {
        /**
         * The cap enforced by withMemories; the codec itself reads longer lists unchanged.
         */
        public static final int MAX_MEMORIES = 12;

        /**
         * These values match the CODEC defaults field for field, so a brand-new player and a save
         * missing every field read the same. Change both places together.
         */
        public static final BrikData NEW = new BrikData(false, 1, 0, 1f,
                BrikOrders.CombatMode.DEFENSIVE, List.of(), true, 0L, false, Optional.empty(), List.of(),
                false, -1L, 1);

        /**
         * An unknown name or UNCHANGED decodes as DEFENSIVE, so a bad combat mode never stops the
         * rest of the data from loading.
         */
        private static final Codec<BrikOrders.CombatMode> COMBAT_MODE_CODEC = Codec.STRING.xmap(name -> {
            try {
                var mode = BrikOrders.CombatMode.valueOf(name);
                // UNCHANGED is a message sentinel, not a stored value - clamp to the default
                return mode == BrikOrders.CombatMode.UNCHANGED ? BrikOrders.CombatMode.DEFENSIVE : mode;
            } catch (IllegalArgumentException e) {
                return BrikOrders.CombatMode.DEFENSIVE;
            }
        }, Enum::name);

        /**
         * Every field is optional with a default, so saves written before a field existed still
         * decode instead of failing the whole record. An empty fallenAt is left out of the save.
         */
        public static final Codec<BrikData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.BOOL.optionalFieldOf("met", false).forGetter(BrikData::met),
                Codec.INT.optionalFieldOf("tier", 1).forGetter(BrikData::tier),
                Codec.INT.optionalFieldOf("attunement", 0).forGetter(BrikData::attunement),
                Codec.FLOAT.optionalFieldOf("strength", 1.0f).forGetter(BrikData::strength),
                COMBAT_MODE_CODEC.optionalFieldOf("combat_mode", BrikOrders.CombatMode.DEFENSIVE).forGetter(BrikData::combatMode),
                Codec.STRING.listOf().optionalFieldOf("memories", List.of()).forGetter(BrikData::memories),
                Codec.BOOL.optionalFieldOf("ore_sense", true).forGetter(BrikData::oreSense),
                Codec.LONG.optionalFieldOf("fractured_until", 0L).forGetter(BrikData::fracturedUntil),
                Codec.BOOL.optionalFieldOf("totem", false).forGetter(BrikData::totem),
                GlobalPos.CODEC.optionalFieldOf("fallen_at").forGetter(BrikData::fallenAt),
                ItemStack.CODEC.listOf().optionalFieldOf("kept_items", List.of()).forGetter(BrikData::keptItems),
                Codec.BOOL.optionalFieldOf("dragon_slain", false).forGetter(BrikData::dragonSlain),
                Codec.LONG.optionalFieldOf("oath_used_at", -1L).forGetter(BrikData::oathUsedAt),
                Codec.INT.optionalFieldOf("peak_tier", 1).forGetter(BrikData::peakTier)
        ).apply(instance, BrikData::new));

        /** The current form, resolved from the stored tier. */
        public BrikForm form() {
            return BrikForm.byTier(tier);
        }

        /** The highest form ever reached - {@code peakTier}, never below the current {@code tier}. */
        public int peakTier() {
            // This accessor replaces the record's own, so CODEC's forGetter also saves the raised
            // value. A stored peak below the tier, from withPeakTier or old data, is never seen
            // outside the record.
            return Math.max(peakTier, tier);
        }

        /** Drops one tier (never below tier 1) and resets attunement, keeping the peak tier. */
        public BrikData sundered() {
            // Tier 3 drops to 2, while tier 1 stays at 1. Passing peakTier() rather than the raw
            // field keeps the tier being left as the peak.
            BrikForm lower = BrikForm.byTier(Math.max(1, tier - 1));
            return new BrikData(met, lower.tier(), 0, strength, combatMode, memories, oreSense,
                    fracturedUntil, totem, fallenAt, keptItems, dragonSlain, oathUsedAt, peakTier());
        }

        /** Whether {@code next} is at or below the peak tier, i.e. ground already reached before. */
        public boolean regaining(BrikForm next) {
            return next.tier() <= peakTier();
        }

        /** The attunement needed to reach {@code next}, half on regained ground. */
        public int attunementTarget(BrikForm next) {
            // On regained ground the target is half the full cost, rounded up: a cost of 25 gives
            // 13 and 24 gives 12. A tier above the peak costs the full amount.
            return regaining(next) ? (next.attunementNeeded() + 1) / 2 : next.attunementNeeded(); // +1 rounds up
        }

        /** Whether a fracture time is set. */
        public boolean fractured() {
            // Only compares with zero, not with the current game time. A fracture time that has
            // already passed still counts until something writes 0 back.
            return fracturedUntil > 0L;
        }

        /** The form Brik takes - WISP while fractured, otherwise the current form. */
        public BrikForm activeForm() {
            // Fracture changes only the form shown, never the stored tier.
            return fractured() ? BrikForm.WISP : form();
        }

        public BrikData withMet(boolean met) {
            return new BrikData(met, tier, attunement, strength, combatMode, memories, oreSense,
                    fracturedUntil, totem, fallenAt, keptItems, dragonSlain, oathUsedAt, peakTier);
        }

        public BrikData withAttunement(int attunement) {
            return new BrikData(met, tier, attunement, strength, combatMode, memories, oreSense,
                    fracturedUntil, totem, fallenAt, keptItems, dragonSlain, oathUsedAt, peakTier);
        }

        public BrikData withStrength(float strength) {
            return new BrikData(met, tier, attunement, strength, combatMode, memories, oreSense,
                    fracturedUntil, totem, fallenAt, keptItems, dragonSlain, oathUsedAt, peakTier);
        }

        public BrikData withOreSense(boolean oreSense) {
            return new BrikData(met, tier, attunement, strength, combatMode, memories, oreSense,
                    fracturedUntil, totem, fallenAt, keptItems, dragonSlain, oathUsedAt, peakTier);
        }

        public BrikData withFracturedUntil(long fracturedUntil) {
            return new BrikData(met, tier, attunement, strength, combatMode, memories, oreSense,
                    fracturedUntil, totem, fallenAt, keptItems, dragonSlain, oathUsedAt, peakTier);
        }

        public BrikData withTotem(boolean totem) {
            return new BrikData(met, tier, attunement, strength, combatMode, memories, oreSense,
                    fracturedUntil, totem, fallenAt, keptItems, dragonSlain, oathUsedAt, peakTier);
        }

        public BrikData withFallenAt(Optional<GlobalPos> fallenAt) {
            return new BrikData(met, tier, attunement, strength, combatMode, memories, oreSense,
                    fracturedUntil, totem, fallenAt, keptItems, dragonSlain, oathUsedAt, peakTier);
        }

        public BrikData withDragonSlain(boolean dragonSlain) {
            return new BrikData(met, tier, attunement, strength, combatMode, memories, oreSense,
                    fracturedUntil, totem, fallenAt, keptItems, dragonSlain, oathUsedAt, peakTier);
        }

        public BrikData withOathUsedAt(long oathUsedAt) {
            return new BrikData(met, tier, attunement, strength, combatMode, memories, oreSense,
                    fracturedUntil, totem, fallenAt, keptItems, dragonSlain, oathUsedAt, peakTier);
        }

        /** Sets the tier, resets attunement and raises the peak tier if the new tier is higher. */
        public BrikData withForm(BrikForm form) {
            // Attunement restarts at 0 on every form change, and the stored peak only ever rises
            // here.
            return new BrikData(met, form.tier(), 0, strength, combatMode, memories, oreSense,
                    fracturedUntil, totem, fallenAt, keptItems, dragonSlain, oathUsedAt,
                    Math.max(peakTier(), form.tier()));
        }

        public BrikData withPeakTier(int peakTier) {
            return new BrikData(met, tier, attunement, strength, combatMode, memories, oreSense,
                    fracturedUntil, totem, fallenAt, keptItems, dragonSlain, oathUsedAt, peakTier);
        }

        public BrikData withCombatMode(BrikOrders.CombatMode combatMode) {
            // UNCHANGED is a message sentinel, not a stored mode - keep the current one
            if (combatMode == BrikOrders.CombatMode.UNCHANGED) return this;
            return new BrikData(met, tier, attunement, strength, combatMode, memories, oreSense,
                    fracturedUntil, totem, fallenAt, keptItems, dragonSlain, oathUsedAt, peakTier);
        }

        public BrikData withKeptItems(List<ItemStack> keptItems) {
            // Empty stacks are dropped and each stack is copied, so later changes to the caller's
            // stacks never reach the stored list. The stored list is immutable.
            List<ItemStack> copies = new ArrayList<>();
            for (ItemStack stack : keptItems) {
                if (!stack.isEmpty()) copies.add(stack.copy());
            }
            return new BrikData(met, tier, attunement, strength, combatMode, memories, oreSense,
                    fracturedUntil, totem, fallenAt, List.copyOf(copies), dragonSlain, oathUsedAt, peakTier);
        }

        public BrikData withMemories(List<String> memories) {
            // Nulls and blank notes are dropped and the rest stripped, keeping order. Only the
            // first MAX_MEMORIES survive: 15 notes with 2 blank keep the first 12 non-blank ones.
            List<String> trimmed = memories.stream()
                    .filter(memory -> memory != null && !memory.isBlank())
                    .map(String::strip)
                    .limit(MAX_MEMORIES)
                    .toList();
            return new BrikData(met, tier, attunement, strength, combatMode, trimmed, oreSense,
                    fracturedUntil, totem, fallenAt, keptItems, dragonSlain, oathUsedAt, peakTier);
        }
    }
}
