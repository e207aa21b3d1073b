package com.elriro.brik.companion;

import com.elriro.brik.ai.BrikBrain;
import com.elriro.brik.entity.BrikEntity;
import com.elriro.brik.network.BrikNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.Vec3;

/**
 * Brik watches the player's flanks: hostiles close by, in sight or targeting
 * the player, and creepers about to blow. Fresh threats are announced in
 * plain words, marked with HUD arrows, and hostiles out of sight can be
 * reported on request.
 */
public final class DangerSense {
    private DangerSense() {
    }

    private static final double RANGE = 16;
    private static final double CLOSE_RANGE = 6;
    private static final double HEARING_RANGE = 24;
    private static final int MAX_ARROWS = 6;

    private static final int REPEAT_TICKS = 600; // same threat warned about at most twice a minute
    private static final int CHATTER_TICKS = 80; // kin-chatter never floods faster than this
    private static final int URGENT_TICKS = 40; // even urgent warnings have a floor
    private static final int PACK_SIZE = 3; // mobs at once counted as a pack, not noise

    /**
     * Per-player state, kept in memory until forget removes it.
     */
    private static final Map<UUID, Watch> WATCHES = new HashMap<>();

    private static final class Watch {
        /**
         * Records when each mob, by UUID, was last named. Entries older than REPEAT_TICKS are
         * dropped on each scan.
         */
        final Map<UUID, Long> warned = new HashMap<>();
        // Far in the past, but safe to subtract from without overflowing.
        long lastWarnTick = Long.MIN_VALUE / 2;
        long lastUrgentTick = Long.MIN_VALUE / 2;
        boolean arrowsShown;
    }

    /** Sense tick — run from the companion tick loop. */
    public static void scan(ServerPlayer player, BrikEntity brik) {
        Watch watch = WATCHES.computeIfAbsent(player.getUUID(), id -> new Watch());
        long now = player.level().getGameTime();
        List<Mob> threats = findThreats(player);

        // Arrows go out on every scan before any warning logic, because the creeper path returns
        // early.
        sendArrows(player, watch, threats);

        // A lit creeper right beside her cannot be missed — it trumps courtesy.
        for (Mob mob : threats) {
            // A lit creeper preempts the normal warning, with at most one such line per 40 ticks.
            // Setting lastWarnTick also silences ordinary warnings for the next 80.
            if (isAboutToExplode(mob) && now - watch.lastUrgentTick >= URGENT_TICKS) {
                watch.lastUrgentTick = now;
                watch.lastWarnTick = now; // it is already announced; don't chatter on top
                watch.warned.put(mob.getUUID(), now);
                CompanionManager.say(player, brik, BrikLines.creeperFuse(player.getRandom()), true);
                BrikBrain.recordEvent(player, "A creeper's fuse was lit right next to the player");
                return;
            }
        }

        // Fade old memories of threats, then find fresh ones worth naming.
        watch.warned.values().removeIf(tick -> now - tick > REPEAT_TICKS);
        List<Mob> fresh = new ArrayList<>();
        for (Mob mob : threats) {
            if (!watch.warned.containsKey(mob.getUUID())) {
                fresh.add(mob);
            }
        }
        // Nothing is marked as warned while chatter is throttled, so new mobs stay fresh and are
        // named once the 80 ticks pass.
        if (fresh.isEmpty() || now - watch.lastWarnTick < CHATTER_TICKS) {
            return;
        }
        // Every fresh mob is marked, even those only counted in a pack line.
        for (Mob mob : fresh) {
            watch.warned.put(mob.getUUID(), now);
        }
        watch.lastWarnTick = now;

        // threats is sorted nearest first and fresh keeps that order, so index 0 is the nearest
        // new mob.
        Mob closest = fresh.get(0);
        String where = direction(player, closest.position());
        String line = fresh.size() >= PACK_SIZE
            ? BrikLines.pack(player.getRandom(), fresh.size(), where)
            : BrikLines.threat(player.getRandom(), closest, where);
        CompanionManager.say(player, brik, line, false);
        BrikBrain.recordEvent(player, "Brik warned: " + line);
    }

    /** Hostiles close to, seen by, targeting or lit against the player, nearest first. */
    public static List<Mob> findThreats(ServerPlayer player) {
        List<Mob> threats = player.level().getEntitiesOfClass(Mob.class,
            player.getBoundingBox().inflate(RANGE), mob -> isThreat(player, mob));
        // The box query is narrowed to a 16-block sphere by isThreat. Sorting by squared distance
        // gives the same order as sorting by distance.
        threats.sort(Comparator.comparingDouble(mob -> mob.distanceToSqr(player)));
        return threats;
    }

    /** Hostiles within hearing range that do not count as threats, nearest first. */
    public static List<Mob> findHeard(ServerPlayer player) {
        // This excludes anything isThreat accepts, so report never names a mob twice.
        List<Mob> heard = player.level().getEntitiesOfClass(Mob.class,
            player.getBoundingBox().inflate(HEARING_RANGE),
            mob -> mob instanceof Enemy && mob.isAlive()
                // a neutral mob beyond sight is only bad news if it has chosen you
                && (!(mob instanceof NeutralMob) || mob.getTarget() == player)
                && mob.distanceToSqr(player) <= HEARING_RANGE * HEARING_RANGE
                && !isThreat(player, mob));
        heard.sort(Comparator.comparingDouble(mob -> mob.distanceToSqr(player)));
        return heard;
    }

    /** The plain-words report of what Brik sees and hears. */
    public static String report(ServerPlayer player) {
        List<Mob> threats = findThreats(player);
        List<Mob> heard = findHeard(player);
        if (threats.isEmpty() && heard.isEmpty()) {
            return "All quiet, brother. Nothing within earshot.";
        }
        StringBuilder out = new StringBuilder();
        if (!threats.isEmpty()) {
            out.append("I see ").append(describe(player, threats)).append('.');
        }
        if (!heard.isEmpty()) {
            // The separating space is only needed when a "seen" clause came first.
            out.append(out.isEmpty() ? "" : " ")
                .append(threats.isEmpty() ? "Nothing in sight, but I hear " : "And I hear ")
                .append(describe(player, heard)).append(", out of sight.");
        }
        return out.toString();
    }

    /** "2 Zombies behind you, maybe 15 blocks off" — direction and rough range in words. */
    public static String describe(ServerPlayer player, List<Mob> group) {
        // Group by mob type and direction; more than four groups collapse into a summary.
        Map<String, List<Mob>> factions = new LinkedHashMap<>();
        // Mobs of one type in one direction share a key. LinkedHashMap keeps first-seen order, so
        // with nearest-first input the groups stay nearest first and members.get(0) is each
        // group's nearest mob.
        for (Mob mob : group) {
            String key = mob.getType().getDescription().getString()
                + "|" + direction(player, mob.position());
            factions.computeIfAbsent(key, k -> new ArrayList<>()).add(mob);
        }
        List<String> phrases = new ArrayList<>();
        factions.forEach((key, members) -> {
            String name = key.substring(0, key.indexOf('|'));
            String where = key.substring(key.indexOf('|') + 1);
            int range = Math.round(members.get(0).distanceTo(player));
            phrases.add((members.size() == 1 ? "a " + name : members.size() + " " + name + "s")
                + " " + where + ", maybe " + range + " blocks off");
        });
        // Five or more groups keep the first three plus a summary, so six groups give three
        // phrases and "more besides (3 other groups)".
        if (phrases.size() > 4) {
            int more = phrases.size() - 3;
            phrases.subList(3, phrases.size()).clear();
            phrases.add("more besides (" + more + " other groups)");
        }
        if (phrases.size() == 1) {
            return phrases.get(0);
        }
        // group must be non-empty, and report only passes non-empty lists. Three phrases join as
        // "a, b and c".
        return String.join(", ", phrases.subList(0, phrases.size() - 1))
            + " and " + phrases.get(phrases.size() - 1);
    }

    /** Whether a hostile actually concerns the player right now. */
    private static boolean isThreat(ServerPlayer player, Mob mob) {
        // A mob that is non-hostile, dead, or beyond 16 blocks never counts. A neutral mob counts
        // only when it targets the player. Targeting the player or being about to explode always
        // counts; otherwise the mob must be within 6 blocks or have line of sight.
        if (!(mob instanceof Enemy) || !mob.isAlive()
            || mob.distanceToSqr(player) > RANGE * RANGE) {
            return false;
        }
        boolean onPlayer = mob.getTarget() == player;
        if (mob instanceof NeutralMob && !onPlayer) {
            return false; // a pig zombie at her side is not a threat against her
        }
        if (onPlayer || isAboutToExplode(mob)) {
            return true;
        }
        return mob.distanceToSqr(player) <= CLOSE_RANGE * CLOSE_RANGE
            || mob.hasLineOfSight(player);
    }

    /** A creeper mid-swell or ignited. */
    static boolean isAboutToExplode(Mob mob) {
        // A positive swell direction means the fuse is running.
        return mob instanceof Creeper creeper && (creeper.getSwellDir() > 0 || creeper.isIgnited());
    }

    /** Threat arrows for the HUD, sent while threats exist and once more to clear them. */
    private static void sendArrows(ServerPlayer player, Watch watch, List<Mob> threats) {
        // Once threats are gone, one empty payload clears the HUD, and sends then stop until
        // threats return.
        if (threats.isEmpty() && !watch.arrowsShown) {
            return;
        }
        List<BrikNetwork.Threat> arrows = new ArrayList<>();
        for (Iterator<Mob> it = threats.iterator(); it.hasNext() && arrows.size() < MAX_ARROWS; ) {
            Mob mob = it.next();
            arrows.add(new BrikNetwork.Threat(mob.getX(), mob.getY(), mob.getZ(),
                isAboutToExplode(mob) || mob.getTarget() == player));
        }
        ServerPlayNetworking.send(player, new BrikNetwork.ThreatsPayload(arrows));
        watch.arrowsShown = !arrows.isEmpty();
    }

    /** Where a point lies relative to the player's facing. */
    public static String direction(ServerPlayer player, Vec3 point) {
        Vec3 offset = point.subtract(player.position());
        // Steep offsets win: more than 4 blocks up or down, and more vertical than horizontal.
        if (offset.y > 4 && offset.horizontalDistance() < offset.y) {
            return "above you";
        }
        if (offset.y < -4 && offset.horizontalDistance() < -offset.y) {
            return "below you";
        }
        // atan2 matches Minecraft's facing convention, so yaw and angle compare directly.
        float angle = (float) (Mth.atan2(-offset.x, offset.z) * Mth.RAD_TO_DEG);
        // Example: facing yaw 0 (+z), a point at offset (1, 0, 0) gives an angle of -90, so delta
        // is -90 and it reads "to your left".
        float delta = Mth.wrapDegrees(angle - player.getYRot());
        // Ahead covers 45 degrees either side, behind starts at 135, and the sides lie between.
        if (Math.abs(delta) <= 45) {
            return "ahead";
        }
        if (Math.abs(delta) >= 135) {
            return "behind you";
        }
        return delta > 0 ? "to your right" : "to your left";
    }

    public static void forget(ServerPlayer player) {
        WATCHES.remove(player.getUUID());
    }
}
