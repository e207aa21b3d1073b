package com.elriro.brik.progression;

import com.elriro.brik.BrikAttachments;
import com.elriro.brik.BrikAttachments.BrikData;
import com.elriro.brik.ai.BrikBrain;
import com.elriro.brik.companion.BrikLines;
import com.elriro.brik.companion.CompanionManager;
import com.elriro.brik.companion.Kin;
import com.elriro.brik.companion.Vitality;
import com.elriro.brik.companion.WorldSetting;
import com.elriro.brik.entity.BrikEntity;
import com.elriro.brik.network.BrikNetwork;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

/**
 * Owns the player's journey with Brik: the gear scan, Brik's
 * {@link BrikAttachments.BrikData#strength()} following the gear, attunement toward the
 * next form, and the moment of transformation itself.
 */
public final class Progression {

    private Progression() {}

    /**
     * Brik's strength never drops below this.
     */
    public static final float STRENGTH_FLOOR = 0.6f;

    /** Strength rises toward the gear's level fairly quickly and falls back far more slowly. */
    private static final float STRENGTH_RISE_PER_SECOND = 0.0066666664f;
    /**
     * Rise is 1/150 per second, so going from the 0.6 floor to 1.0 takes 60 s. Fall is 1/6000 per
     * second, so the same 0.4 drop takes 2400 s.
     */
    private static final float STRENGTH_FALL_PER_SECOND = 0.00016666665f;

    /** Game ticks of qualified play per point of attunement. */
    private static final int TICKS_PER_ATTUNEMENT_MINUTE = 1200;

    /** A kill together is worth three minutes of attunement. */
    public static final int ATTUNEMENT_PER_KILL = 3;
    /** Gear "with room to spare": well over what the next form asks, not just a foothold. */
    private static final float FAST_ATTUNEMENT_MARGIN = 1.0f;

    /**
     * Entries live until forget or setForm removes them, so gear memory and announcements reset at
     * those points.
     */
    private static final Map<UUID, Tracker> TRACKERS = new HashMap<>();

    private static Tracker tracker(ServerPlayer player) {
        return TRACKERS.computeIfAbsent(player.getUUID(), id -> new Tracker());
    }

    public static GearScore gear(ServerPlayer player) {
        return tracker(player).gear;
    }

    /**
     * One progression tick. {@code intervalTicks} is how many game ticks passed since the
     * last one; strength easing and attunement scale with it.
     */
    public static void tick(ServerPlayer player, BrikEntity brik, int intervalTicks) {
        Tracker tracker = tracker(player);

        tracker.gear.update(player);
        float gearScore = tracker.gear.score();

        BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);

        // Strength eases toward what the current gear supports for this form.
        BrikForm current = data.form();
        // Targets the stored form from data.form().
        float target = targetStrength(current, gearScore);
        // Ticks to seconds: an interval of 20 ticks raises strength by at most about 0.0067.
        float next = nextStrength(data.strength(), target, intervalTicks / 20f);
        data = data.withStrength(next);

        // Qualification & attunement toward the next form down the line.
        BrikForm candidate = current.nextAvailable();
        boolean qualified = candidate != null && qualifies(data, candidate, gearScore);

        if (qualified) {
            // Each qualification line plays once per tracker. It can play again after the tracker
            // is dropped. Dragon-gated forms never announce here.
            if (!candidate.requiresDragon() && tracker.announced.add("qualified:" + candidate.tier())) {
                CompanionManager.say(player, brik,
                        BrikLines.qualified(player.getRandom(), candidate), false);
            }
            // Leftover ticks carry into the next tick. The loop handles intervals longer than a
            // minute.
            tracker.attunementTicks += intervalTicks;
            while (tracker.attunementTicks >= TICKS_PER_ATTUNEMENT_MINUTE) {
                tracker.attunementTicks -= TICKS_PER_ATTUNEMENT_MINUTE;
                // addAttunement caps at the target, so minutes played past it are lost.
                data = addAttunement(data, candidate,
                        attunementGain(1, gearScore, candidate));
            }
            // The regaining flag is part of the key, so the ready line can play once for each
            // value of that flag.
            if (data.attunement() >= data.attunementTarget(candidate)
                    && tracker.announced.add("ready:" + candidate.tier() + ":" + data.regaining(candidate))) {
                CompanionManager.say(player, brik,
                        BrikLines.offeringReady(player.getRandom(), candidate), false);
            }
        }

        // Written back even when not qualified, because strength changed above.
        player.setAttached(BrikAttachments.BRIK_DATA, data);
        brik.setForm(data.activeForm());

        sendStatus(player, brik, data, tracker.gear, qualified);
    }

    /** Drops the player's tracker. */
    public static void forget(ServerPlayer player) {
        TRACKERS.remove(player.getUUID());
    }

    /**
     * A kill made together adds attunement toward the next form, doubled when the gear is
     * well past what that form needs. Forms that need the dragon gain nothing here.
     */
    public static void onTeamKill(ServerPlayer player) {
        BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
        BrikForm candidate = data.form().nextAvailable();
        float gear = tracker(player).gear.score();
        // Kills need the same gear threshold as ticking attunement. Example: with Spark as
        // candidate (1.8), gear of 2.8 or more gives 6 per kill.
        if (candidate == null || candidate.requiresDragon() || gear < candidate.gearScoreNeeded()) {
            return;
        }
        player.setAttached(BrikAttachments.BRIK_DATA,
                addAttunement(data, candidate, attunementGain(ATTUNEMENT_PER_KILL, gear, candidate)));
    }

    /** Gear qualifies a form on its own; only the Legend needs the dragon slain. */
    private static boolean qualifies(BrikData data, BrikForm candidate, float gearScore) {
        // Dragon-gated forms ignore gear entirely.
        return candidate.requiresDragon() ? data.dragonSlain() : gearScore >= candidate.gearScoreNeeded();
    }

    /**
     * The dragon is down. Recorded once, with Brik remarking on it and remembering it.
     */
    public static void onDragonSlain(ServerPlayer player, BrikEntity brik) {
        BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
        // Repeat calls do nothing, so the line and the memory happen once.
        if (data.dragonSlain()) return;

        player.setAttached(BrikAttachments.BRIK_DATA, data.withDragonSlain(true));

        CompanionManager.say(player, brik,
                BrikLines.dragonSlain(player.getRandom(), data.form() == BrikForm.BARBARIAN), false);
        BrikBrain.bigMoment(player, "The player and Brik defeated the Ender Dragon together");
    }

    /** Records the dragon as slain without any announcement. */
    public static void markDragonSlain(ServerPlayer player) {
        BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
        player.setAttached(BrikAttachments.BRIK_DATA, data.withDragonSlain(true));
    }

    /** Gear that comfortably exceeds the next form's ask fills the attunement bar faster. */
    private static int attunementGain(int base, float gearScore, BrikForm candidate) {
        // Example: Wraith-Warrior needs 2.8, so gear of 3.8 or more turns one point into two.
        return gearScore >= candidate.gearScoreNeeded() + FAST_ATTUNEMENT_MARGIN ? base * 2 : base;
    }

    private static BrikData addAttunement(BrikData data, BrikForm target, int gain) {
        // Never exceeds the target for the candidate form.
        return data.withAttunement(Math.min(data.attunementTarget(target), data.attunement() + gain));
    }

    /** Brik's strength: gear score against the form's strength value, never below the floor. */
    public static float targetStrength(BrikForm current, float gearScore) {
        // Example: Ascendant (value 4) with gear 3.0 gives 0.75, and gear 1.0 gives 0.25, raised
        // to 0.6. Every shown strength value is non-zero.
        return Mth.clamp(gearScore / current.strengthValue(), STRENGTH_FLOOR, 1f);
    }

    /**
     * When strength already equals the target, the max below returns it unchanged.
     */
    private static float nextStrength(float strength, float target, float seconds) {
        if (strength < target) {
            return Math.min(target, strength + STRENGTH_RISE_PER_SECOND * seconds);
        }
        return Math.max(target, strength - STRENGTH_FALL_PER_SECOND * seconds);
    }

    /**
     * The player offers Brik an item. If it seals a form they've earned enough toward,
     * Brik transforms on the spot.
     */
    public static void tryOffer(ServerPlayer player, BrikEntity brik, ItemStack stack) {
        BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);

        // The checks run in this order, and the item is consumed only after all of them pass.
        if (data.fractured()) {
            CompanionManager.say(player, brik,
                    "Let me pull myself back together first, brother.", false);
            return;
        }

        BrikForm candidate = data.form().nextAvailable();
        if (candidate == null) {
            CompanionManager.say(player, brik,
                    BrikLines.noFurtherForm(player.getRandom()), false);
            return;
        }

        if (candidate.requiresDragon() && !data.dragonSlain()) {
            CompanionManager.say(player, brik,
                    BrikLines.legendNotYet(player.getRandom()), false);
            return;
        }

        if (data.attunement() < data.attunementTarget(candidate)) {
            boolean gearReady = tracker(player).gear.score() >= candidate.gearScoreNeeded();
            CompanionManager.say(player, brik,
                    BrikLines.notReady(player.getRandom(), candidate, gearReady,
                            data.attunement(), data.attunementTarget(candidate)), false);
            return;
        }

        if (!candidate.acceptsOffering(stack)) {
            CompanionManager.say(player, brik,
                    BrikLines.wrongOffering(player.getRandom(), candidate), false);
            return;
        }

        // The offering is made.
        String offered = stack.getHoverName().getString().toLowerCase();
        stack.consume(1, player);
        BrikData raised = data.withForm(candidate);
        player.setAttached(BrikAttachments.BRIK_DATA, raised);
        brik.setForm(candidate);
        // Drops partial-minute progress so it does not carry toward the following form.
        tracker(player).attunementTicks = 0;

        celebrate(brik);
        CompanionManager.say(player, brik,
                BrikLines.transformed(player.getRandom(), candidate), false);

        // Let Brik remember the offering that raised him.
        BrikBrain.bigMoment(player,
                "The player offered Brik " + offered
                        + " and he took his " + candidate.displayName() + " form, gaining more of his old body back");

        // Sends qualified as false; the next tick recomputes it.
        sendStatus(player, brik, raised, tracker(player).gear, false);
    }

    /** Fills attunement toward the next form at once. */
    public static boolean fillAttunement(ServerPlayer player) {
        BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
        BrikForm candidate = data.form().nextAvailable();
        // False when there is no form left to attune toward.
        if (candidate == null) return false;
        player.setAttached(BrikAttachments.BRIK_DATA,
                data.withAttunement(data.attunementTarget(candidate)));
        return true;
    }

    /**
     * Admin override jumping straight to any form. Clears any fracture, sets the peak tier
     * to the chosen form and drops the player's tracker.
     */
    public static void setForm(ServerPlayer player, BrikForm form) {
        BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
        // fracturedUntil 0 clears any fracture. Peak tier follows the chosen form, even downward.
        player.setAttached(BrikAttachments.BRIK_DATA, data.withForm(form)
                .withFracturedUntil(0L)
                .withPeakTier(form.tier()));
        // Resets gear memory, leftover ticks and announcements, so qualification lines can play
        // again.
        TRACKERS.remove(player.getUUID());

        BrikEntity brik = CompanionManager.get(player);
        if (brik != null) brik.setForm(form);
    }

    private static void celebrate(BrikEntity brik) {
        ServerLevel level = (ServerLevel) brik.level();
        // Effects are centred at half Brik's height.
        double x = brik.getX(), y = brik.getY() + brik.getBbHeight() / 2.0, z = brik.getZ();

        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, x, y, z, 60, 0.6, 0.8, 0.6, 0.4);
        level.sendParticles(ParticleTypes.END_ROD, x, y, z, 30, 0.3, 0.5, 0.3, 0.15);
        level.playSound(null, x, y, z, SoundEvents.BEACON_POWER_SELECT, SoundSource.NEUTRAL, 1.0f, 1.3f);
        level.playSound(null, x, y, z, SoundEvents.COPPER_BULB_TURN_ON, SoundSource.NEUTRAL, 1.0f, 0.8f);
    }

    private static void sendStatus(ServerPlayer player, BrikEntity brik, BrikData data, GearScore gear,
                                   boolean qualified) {
        // In the payload, tier 0 and an empty offering key mean there is no next form.
        BrikForm candidate = data.form().nextAvailable();
        ServerPlayNetworking.send(player,
                new BrikNetwork.StatusPayload(
                        data.tier(),
                        data.strength(),
                        gear.score(),
                        Arrays.stream(gear.values()).boxed().toList(),
                        gear.descriptions(),
                        candidate != null ? candidate.tier() : 0,
                        data.attunement(),
                        qualified,
                        candidate != null && candidate.offering() != null
                                ? BuiltInRegistries.ITEM
                                .getKey(candidate.offering()).toString() : "",
                        data.oreSense(),
                        vitals(player, brik, data),
                        candidate != null && data.regaining(candidate),
                        WorldSetting.get(player.level().getServer()).id(),
                        Kin.get(player).id()));
    }

    private static BrikNetwork.Vitals vitals(ServerPlayer player, BrikEntity brik, BrikData data) {
        // The grave is reported only when it lies in the player's current dimension. X and Z are
        // shifted to block centre.
        Optional<GlobalPos> grave = data.fallenAt()
                .filter(pos -> pos.dimension().equals(player.level().dimension()));
        return new BrikNetwork.Vitals(
                brik.getHealth(),
                brik.mortal() ? brik.getMaxHealth() : 0f,
                Vitality.secondsToReform(player),
                data.totem(),
                grave.isPresent(),
                grave.map(pos -> pos.pos().getX() + 0.5).orElse(0.0),
                grave.map(pos -> (double) pos.pos().getY()).orElse(0.0),
                grave.map(pos -> pos.pos().getZ() + 0.5).orElse(0.0),
                data.keptItems().size(),
                data.fallenAt().isEmpty() && !data.keptItems().isEmpty());
    }

    /**
     * Per-player mutable trackers, held in a static map keyed by UUID.
     * {@link #forget} cleans the slate on leaving.
     */
    private static final class Tracker {
        final GearScore gear = new GearScore();
        int attunementTicks;
        final Set<String> announced = new HashSet<>();
    }
}
