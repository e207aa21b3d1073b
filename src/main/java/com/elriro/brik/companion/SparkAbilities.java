/*
 * Runs the Spark-tier powers for each player whose Brik is at least Spark form, keeping one lazily
 * created State per player UUID in STATES. Each tick first tries a Static Shock, then crackles
 * particles off mobs that shock stunned, then runs an Ore Sense sweep. The stun map is written by
 * the shock and pruned by the crackle, and the oreMarkersShown flag is shared by the sweep and the
 * toggle. Lightning is handled separately as it loads, and forget drops a player's State.
 */
package com.elriro.brik.companion;

import com.elriro.brik.BrikAttachments;
import com.elriro.brik.ai.BrikBrain;
import com.elriro.brik.entity.BrikEntity;
import com.elriro.brik.network.BrikNetwork;
import com.elriro.brik.progression.BrikForm;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Spark-tier active powers: Static Shock (stun-shocks a nearby threat),
 * Ore Sense (sweeps for ores and marks the best one via
 * {@link BrikNetwork.OreSensePayload}), and Conductor (a nearby lightning bolt detours into him).
 */
public final class SparkAbilities {
    private SparkAbilities() {}

    /**
     * Compared against squared distance, so a threat counts if it is within 8 blocks of the
     * player, not of Brik.
     */
    private static final double SHOCK_RANGE = 8.0;
    /** Shock stun duration. Stunned mobs are recorded so sparks can crackle off them. */
    private static final int SHOCK_STUN_BASE_TICKS = 60;     // 3s, plus 1s per point of strength
    /**
     * Stun length is 60 + 20 × strength ticks, so strength 1.5 gives 90 ticks.
     */
    private static final int SHOCK_STUN_STRENGTH_TICKS = 20;
    private static final float SHOCK_DAMAGE = 4.0f;
    /**
     * The cooldown is round(240 / strength), so strength 2 gives 120 ticks and strength 0.5 gives
     * 480.
     */
    private static final int SHOCK_COOLDOWN_TICKS = 240;     // divided by strength

    private static final int ORE_SCAN_INTERVAL = 60;
    /**
     * Each sweep reads a 21 × 21 × 21 cube of 9261 block states centred on the player.
     */
    private static final int ORE_RADIUS = 10;
    /** Only the richest single vein is shown and narrated. */
    private static final int MAX_ORE_MARKERS = 1;
    /**
     * Applies only to finds that are not richer than the last one announced.
     */
    private static final int ORE_LINE_COOLDOWN = 1800;

    private static final double CONDUCTOR_RANGE = 32.0;
    private static final int CONDUCTOR_LINE_COOLDOWN = 600;

    /**
     * Entries are created on first use and removed only by forget.
     */
    private static final Map<UUID, State> STATES = new HashMap<>();

    /** Per-player ability cooldowns and announcement rate limits. */
    private static final class State {
        long nextShockTick;
        /** mob UUID -> game time the shock stun runs out */
        final Map<UUID, Long> stunned = new HashMap<>();
        long nextOreScanTick;
        long nextOreLineTick;
        long nextConductorLineTick;
        /**
         * True while the client is showing a marker, so the clearing empty payload is sent only
         * once.
         */
        boolean oreMarkersShown;
        /** Position of the ore Brik last announced. */
        @Nullable BlockPos lastAnnouncedOre;
        @Nullable OreKind lastAnnouncedKind;
    }

    /**
     * A new State has every tick field at 0, so the first shock, scan and lightning line are never
     * delayed by a cooldown.
     */
    private static State state(ServerPlayer player) {
        return STATES.computeIfAbsent(player.getUUID(), uuid -> new State());
    }

    /** Runs the Spark-tier abilities for a Spark (or better) Brik. */
    public static void tick(ServerPlayer player, BrikEntity brik) {
        if (!brik.getForm().atLeast(BrikForm.SPARK)) return;
        staticShock(player, brik);
        crackleOnStunned(player);
        oreSense(player, brik);
    }

    // --- Static Shock ---------------------------------------------------------------------

    private static void staticShock(ServerPlayer player, BrikEntity brik) {
        State state = state(player);
        long now = player.level().getGameTime();
        // The cooldown is checked before any target search, so no threat scan runs while it lasts.
        if (now < state.nextShockTick) return;

        BrikOrders.CombatMode mode =
            player.getAttachedOrCreate(BrikAttachments.BRIK_DATA).combatMode();
        Mob target = pickShockTarget(player, mode);
        if (target == null) return;

        float strength = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA).strength();
        int stunTicks = Math.round(SHOCK_STUN_BASE_TICKS
            + SHOCK_STUN_STRENGTH_TICKS * strength);
        ServerLevel level = (ServerLevel) brik.level();
        // Damage scales as 4 × strength. Kill credit is given only when the hit actually landed.
        if (target.hurtServer(level, brik.damageSources().mobAttack(brik), SHOCK_DAMAGE * strength)) {
            // Credit the player so a shocked kill counts as a player kill.
            target.setLastHurtByPlayer(player, 100);
        }
        // The stun: crippling slowness plus weakness so the mob can't re-engage at swing speed.
        target.addEffect(new MobEffectInstance(MobEffects.SLOWNESS, stunTicks, 9, false, false), brik);
        // Amplifiers 9 and 2 give Slowness X and Weakness III. They are hidden, non-ambient
        // effects attributed to Brik.
        target.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, stunTicks, 2, false, false), brik);
        target.getNavigation().stop();
        // The expiry tick is stored so crackleOnStunned knows when to stop.
        state.stunned.put(target.getUUID(), now + stunTicks);
        // Computed before the fuse is reversed. It picks the creeper variant of the line and is
        // also passed to say.
        boolean creeper = target instanceof Creeper;
        // Reverse the fuse in case it was already running when the zap landed.
        if (target instanceof Creeper fuse) fuse.setSwellDir(-1);
        // Set only after a target was found, so a tick with no target leaves the shock ready.
        state.nextShockTick = now + Math.round(SHOCK_COOLDOWN_TICKS / strength);

        brik.triggerAnim("action", "static_shock");
        // The bolt runs from 45% of Brik's height to the target's mid-height.
        drawBolt(level, brik.position().add(0, brik.getBbHeight() * 0.45, 0),
            target.position().add(0, target.getBbHeight() / 2.0, 0), player.getRandom());
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
            SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.NEUTRAL, 0.5f, 1.8f);
        level.playSound(null, target.getX(), target.getY(), target.getZ(),
            SoundEvents.COPPER_BULB_TURN_ON, SoundSource.NEUTRAL, 1.0f, 1.6f);
        CompanionManager.say(player, brik,
            BrikLines.shock(player.getRandom(), creeper), creeper);
        BrikBrain.recordEvent(player,
            "Brik's Static Shock stunned a " + target.getType().getDescription().getString());
    }

    @Nullable
    private static Mob pickShockTarget(ServerPlayer player, BrikOrders.CombatMode mode) {
        // In PASSIVE mode Brik never shocks, not even a creeper about to explode.
        if (mode == BrikOrders.CombatMode.PASSIVE) return null;
        Mob best = null;
        for (Mob mob : DangerSense.findThreats(player)) {
            if (mob.distanceToSqr(player) > SHOCK_RANGE * SHOCK_RANGE) continue;
            // Any slowness, from any source, excludes the mob.
            if (mob.hasEffect(MobEffects.SLOWNESS)) continue; // don't re-shock a stunned mob
            // Returns at once, even when a target was already chosen and whatever the non-passive
            // mode is.
            if (DangerSense.isAboutToExplode(mob)) return mob; // warnings outrank aggro
            // Once a target is chosen, the loop keeps going only to look for an exploding mob.
            if (best != null) continue;
            // Outside AGGRESSIVE mode, only a mob that is targeting the player qualifies.
            if (mode == BrikOrders.CombatMode.AGGRESSIVE || mob.getTarget() == player) best = mob;
        }
        return best;
    }

    private static void drawBolt(ServerLevel level, Vec3 from, Vec3 to, RandomSource random) {
        Vec3 step = to.subtract(from);
        // Roughly five points per block with a floor of six, so a 4-block bolt draws 21 points (i
        // = 0 to 20).
        int points = Math.max(6, (int) (step.length() * 5));
        for (int i = 0; i <= points; i++) {
            // Both endpoints stay exact so the bolt visibly touches Brik and the target.
            double jitter = (i == 0 || i == points) ? 0.0 : 0.18;
            Vec3 point = from.add(step.scale(i / (double) points))
                .add((random.nextDouble() - 0.5) * jitter,
                    (random.nextDouble() - 0.5) * jitter,
                    (random.nextDouble() - 0.5) * jitter);
            level.sendParticles(ParticleTypes.END_ROD, point.x, point.y, point.z, 1, 0, 0, 0, 0);
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK, point.x, point.y, point.z, 3, 0.06, 0.06, 0.06, 0.02);
        }
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, to.x, to.y, to.z, 35, 0.35, 0.5, 0.35, 0.3);
    }

    /** Electric sparks crackle off stunned mobs for as long as the stun lasts. */
    private static void crackleOnStunned(ServerPlayer player) {
        State state = state(player);
        if (state.stunned.isEmpty()) return;
        ServerLevel level = player.level();
        long now = level.getGameTime();
        // An entry is dropped when its entity is no longer found as a mob, is dead, or is past
        // expiry. Because the test is strict, a mob still crackles on its expiry tick.
        state.stunned.entrySet().removeIf(entry -> {
            Entity entity = level.getEntity(entry.getKey());
            if (!(entity instanceof Mob mob) || !mob.isAlive() || now > entry.getValue()) return true;
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                mob.getX(), mob.getY() + mob.getBbHeight() * 0.7, mob.getZ(),
                6, mob.getBbWidth() * 0.5, mob.getBbHeight() * 0.35, mob.getBbWidth() * 0.5, 0.05);
            return false;
        });
    }

    // --- Ore Sense -------------------------------------------------------------------------

    private static void oreSense(ServerPlayer player, BrikEntity brik) {
        State state = state(player);
        long now = player.level().getGameTime();
        if (!player.getAttachedOrCreate(BrikAttachments.BRIK_DATA).oreSense()
            || now < state.nextOreScanTick) return;
        // The next scan is scheduled before scanning, so the 60-tick interval holds whether or not
        // ores are found.
        state.nextOreScanTick = now + ORE_SCAN_INTERVAL;

        ServerLevel level = player.level();
        BlockPos center = player.blockPosition();
        List<BrikNetwork.OreMarker> found = new ArrayList<>();
        // Coordinates are copied into the marker at once, so the position object handed out by the
        // loop is never kept.
        for (BlockPos pos : BlockPos.betweenClosed(
            center.offset(-ORE_RADIUS, -ORE_RADIUS, -ORE_RADIUS),
            center.offset(ORE_RADIUS, ORE_RADIUS, ORE_RADIUS))) {
            OreKind kind = OreKind.of(level.getBlockState(pos));
            if (kind != null) found.add(new BrikNetwork.OreMarker(
                pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, kind));
        }
        Vec3 feet = player.position();
        // Sorted by OreKind's natural order, highest first. Equal kinds are ordered by squared
        // distance to the player's feet, nearest first.
        found.sort(Comparator.comparing(BrikNetwork.OreMarker::kind).reversed() // richest first
            .thenComparingDouble(ore -> feet.distanceToSqr(ore.x(), ore.y(), ore.z())));
        List<BrikNetwork.OreMarker> markers =
            List.copyOf(found.subList(0, Math.min(MAX_ORE_MARKERS, found.size())));
        // Send an empty payload once to clear markers when nothing is found; stay silent otherwise.
        if (!markers.isEmpty() || state.oreMarkersShown) {
            // Sent when there is a marker, or when a marker was shown and must now be cleared.
            ServerPlayNetworking.send(player, new BrikNetwork.OreSensePayload(markers));
            state.oreMarkersShown = !markers.isEmpty();
        }
        // The announcement below uses the full sorted list, so its best entry is the same as the
        // single marker.
        if (found.isEmpty()) return;

        BrikNetwork.OreMarker best = found.get(0);
        BlockPos bestPos = BlockPos.containing(best.x(), best.y(), best.z());
        boolean betterFind = state.lastAnnouncedKind == null
            || best.kind().compareTo(state.lastAnnouncedKind) > 0;
        // distSqr above 64 means the find is more than 8 blocks from the last announced ore. A
        // spot 6 blocks away counts as the same vein.
        boolean newVein = state.lastAnnouncedOre == null
            || state.lastAnnouncedOre.distSqr(bestPos) > 64.0;
        // A richer ore within 8 blocks of the last announcement stays silent. A farther one of
        // equal or lower kind must wait out the 1800-tick cooldown.
        if (newVein && (betterFind || now >= state.nextOreLineTick)) {
            state.lastAnnouncedOre = bestPos;
            state.lastAnnouncedKind = best.kind();
            state.nextOreLineTick = now + ORE_LINE_COOLDOWN;
            String direction = DangerSense.direction(player, new Vec3(best.x(), best.y(), best.z()));
            CompanionManager.say(player, brik,
                BrikLines.ore(player.getRandom(), best.kind(), direction), false);
            BrikBrain.recordEvent(player, "Brik smelled " + best.kind().spokenName().toLowerCase() + " nearby");
        }
    }

    // --- Conductor ------------------------------------------------------------------------

    /** Brik takes a lightning strike that landed near his player. */
    public static void onEntityLoad(Entity entity, ServerLevel level) {
        if (!(entity instanceof LightningBolt bolt)) return;
        // Players are checked in list order, and the first one whose Spark-or-better Brik is
        // within 32 blocks of the bolt claims it.
        for (ServerPlayer player : level.players()) {
            BrikEntity brik = CompanionManager.get(player);
            if (brik == null || !brik.getForm().atLeast(BrikForm.SPARK)) continue;
            if (bolt.distanceToSqr(player) > CONDUCTOR_RANGE * CONDUCTOR_RANGE) continue;

            // Made visual only and moved onto Brik, so the strike happens at Brik's position.
            bolt.setVisualOnly(true); // it strikes Brik, not the player
            bolt.snapTo(brik.getX(), brik.getY(), brik.getZ());
            level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                brik.getX(), brik.getY() + brik.getBbHeight() / 2.0, brik.getZ(),
                40, 0.5, 0.7, 0.5, 0.3);
            State state = state(player);
            long now = level.getGameTime();
            // The bolt is redirected every time, but the spoken line and brain event fire at most
            // once per 600 ticks.
            if (now >= state.nextConductorLineTick) {
                state.nextConductorLineTick = now + CONDUCTOR_LINE_COOLDOWN;
                CompanionManager.say(player, brik, BrikLines.conductor(player.getRandom()), false);
                BrikBrain.recordEvent(player,
                    "Lightning struck near the player and Brik drew it into himself");
            }
            // Returning here keeps one bolt from being redirected to more than one Brik.
            return;
        }
    }

    // --- Ore Sense toggle -----------------------------------------------------------------

    /** Turning Ore Sense off clears the client's outlines the same tick. */
    public static void setOreSense(ServerPlayer player, boolean on, boolean announce) {
        player.setAttached(BrikAttachments.BRIK_DATA,
            player.getAttachedOrCreate(BrikAttachments.BRIK_DATA).withOreSense(on));
        State state = state(player);
        if (on) {
            // Zero means the next oreSense call scans right away.
            state.nextOreScanTick = 0; // first sweep happens on the next tick
            // Clearing both makes betterFind and newVein true, so the first find after enabling is
            // always announced.
            state.lastAnnouncedOre = null;
            state.lastAnnouncedKind = null;
        } else if (state.oreMarkersShown) {
            ServerPlayNetworking.send(player, new BrikNetwork.OreSensePayload(List.of()));
            state.oreMarkersShown = false;
        }
        BrikEntity brik = CompanionManager.get(player);
        // The attachment and State change even when no Brik is loaded. Only the spoken line needs
        // one.
        if (announce && brik != null) {
            CompanionManager.say(player, brik, BrikLines.oreSenseToggled(player.getRandom(), on), false);
        }
    }

    public static void forget(ServerPlayer player) {
        // Drops the cooldowns, stun records and announcement memory together. The next call
        // recreates a State with all fields at zero.
        STATES.remove(player.getUUID());
    }
}
