package com.elriro.brik.companion;

import com.elriro.brik.BrikAttachments;
import com.elriro.brik.ai.BrikBrain;
import com.elriro.brik.ai.BrikConfig;
import com.elriro.brik.entity.BrikEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * What happens to a player's drops when they die: a keeper-form Brik gathers the fresh drops around the death
 * spot and holds them until the player gets back there. The death spot is remembered as the player's
 * fallen position and marked with a particle plume while they are on their way.
 */
public final class Fallen {
    /** How many ticks after the death the drops keep being swept up. */
    private static final int GATHER_TICKS = 10;
    /**
     * Half-width of the box swept around the death spot: inflating the one-block box by 8 gives a
     * cube 17 blocks across. The same box is reused when checking for items left on the ground.
     */
    private static final double GATHER_RADIUS = 8.0;

    /** Only items younger than this (in ticks) count as fresh death drops. */
    private static final int DROP_MAX_AGE = 60;
    /**
     * Arrival measured as full 3D distance from the bottom centre of the death block.
     */
    private static final double ARRIVE_DISTANCE = 3.5;
    /**
     * Arrival measured horizontally only, ignoring height. It applies only while items are kept,
     * so it is a little looser than ARRIVE_DISTANCE.
     */
    private static final double KEEPER_ARRIVE_DISTANCE = 4.0;
    /** Within this distance of a death spot with nothing left on the ground, the spot is forgotten. */
    private static final double CHECK_GROUND_DISTANCE = 24.0;
    /** Within this distance the death spot shows its particle plume. */
    private static final double BEACON_DISTANCE = 160.0;

    /**
     * One pending gather per player, keyed by UUID. A later death replaces the earlier entry.
     */
    private static final Map<UUID, Gather> GATHERING = new HashMap<>();
    /**
     * Players whose fallen line is still due: it is spoken from {@link #tick} on Brik's next turn rather than
     * from the death sweep.
     */
    private static final Set<UUID> ANNOUNCE = new HashSet<>();

    /**
     * until is the game time the sweep window ends. seen is a one-element array so the count can
     * grow inside an otherwise fixed record. kept is filled during the sweep.
     */
    private record Gather(ServerLevel level,
                          BlockPos pos,
                          long until,
                          boolean keep,
                          List<ItemStack> kept,
                          int[] seen) {}

    private Fallen() {}

    /** Starts a gather at the death spot, but only for players who have met Brik. */
    public static void onPlayerDeath(ServerPlayer player) {
        BrikAttachments.BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
        if (!data.met()) {
            return;
        }
        // Without keeping, the gather still runs to count drops, but it leaves them on the ground.
        boolean keep = data.form().keeper() && !data.fractured()
                && BrikConfig.get().keeperEnabled;
        GATHERING.put(player.getUUID(), new Gather(
                player.level(),
                player.blockPosition(),
                player.level().getGameTime() + GATHER_TICKS,
                keep,
                new ArrayList<>(),
                new int[]{0}));
    }

    /** Sweeps each pending death spot for fresh drops, then records the outcome once the gather window ends. */
    public static void tickGathering(MinecraftServer server) {
        Iterator<Map.Entry<UUID, Gather>> it = GATHERING.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Gather> entry = it.next();
            Gather gather = entry.getValue();
            ServerLevel level = gather.level();
            AABB area = new AABB(gather.pos()).inflate(GATHER_RADIUS);
            for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, area,
                    e -> e.isAlive() && e.getAge() < DROP_MAX_AGE)) {
                if (gather.keep()) {
                    gather.kept().add(item.getItem().copy());
                    level.sendParticles(ParticleTypes.END_ROD, item.getX(), item.getY() + 0.2, item.getZ(),
                            3, 0.1, 0.1, 0.1, 0.05);
                    item.discard();
                }
                // Without keeping, the same items are counted again on each tick. Only whether the
                // count is zero matters.
                gather.seen()[0]++;
            }
            // The sweep above runs before this check, so the final tick still collects.
            if (level.getGameTime() < gather.until()) {
                continue;
            }
            it.remove();
            ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
            // An offline player, or a death with no drops, ends the gather without recording a
            // fallen spot. An offline player's kept stacks go back on the ground where they fell.
            if (player == null) {
                for (ItemStack stack : gather.kept()) {
                    level.addFreshEntity(new ItemEntity(level, gather.pos().getX() + 0.5, gather.pos().getY() + 0.5,
                            gather.pos().getZ() + 0.5, stack));
                }
            }
            if (player == null || gather.seen()[0] == 0) {
                continue;
            }
            BrikAttachments.BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
            // New stacks go after any stacks still held from earlier falls.
            List<ItemStack> kept = new ArrayList<>(data.keptItems());
            kept.addAll(gather.kept());
            // Count another fall only when this sweep actually kept something.
            if (!gather.kept().isEmpty()) {
                // The count restarts at 1 when nothing was held before. Otherwise it is the stored
                // count (at least 1) plus one: items held from 2 earlier falls make this 3.
                int falls = data.keptItems().isEmpty() ? 1
                        : Math.max(1, player.getAttachedOrCreate(BrikAttachments.BRIK_KEPT_FALLS)) + 1;
                player.setAttached(BrikAttachments.BRIK_KEPT_FALLS, falls);
            }
            // The spot is recorded even when nothing was kept, so it is still marked and checked
            // for drops.
            player.setAttached(BrikAttachments.BRIK_DATA, data.withFallenAt(Optional.of(
                    GlobalPos.of(level.dimension(), gather.pos()))).withKeptItems(kept));
            if (gather.keep()) {
                level.playSound(null, gather.pos(), SoundEvents.BEACON_POWER_SELECT, SoundSource.NEUTRAL, 0.8F, 1.6F);
            }
            BrikBrain.recordEvent(player, gather.keep()
                    ? "The player died; Brik gathered their " + gather.kept().size()
                            + " dropped stacks to keep safe where they fell"
                    : "The player died and dropped their things where they fell");
            // The line is deferred to tick, which has the Brik entity to speak through.
            ANNOUNCE.add(player.getUUID());
        }
    }

    /**
     * Periodic: speaks the fallen line when it is due, hands the kept items back once the player reaches the
     * death spot, forgets an empty death spot, and otherwise keeps the spot marked.
     */
    public static void tick(ServerPlayer player, BrikEntity brik) {
        BrikAttachments.BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);
        if (data.fallenAt().isEmpty()) {
            // No death spot left, but Brik still holds items: hand them over whenever there's room.
            if (!data.keptItems().isEmpty()) {
                handOverLeftovers(player, brik, data);
            }
            return;
        }
        // Reached only while a fallen spot exists. falls is 0 when nothing is kept.
        if (ANNOUNCE.remove(player.getUUID())) {
            int falls = data.keptItems().isEmpty() ? 0 : player.getAttachedOrCreate(BrikAttachments.BRIK_KEPT_FALLS);
            CompanionManager.say(player, brik, BrikLines.fallenBeacon(player.getRandom(),
                    !data.keptItems().isEmpty(), falls, data.fallenAt().get()), false);
        }
        GlobalPos fallen = data.fallenAt().get();
        ServerLevel level = player.level();
        // In another dimension there is no arrival, no forgetting and no plume. A due line has
        // already been spoken above.
        if (!level.dimension().equals(fallen.dimension())) {
            return;
        }
        Vec3 spot = Vec3.atBottomCenterOf(fallen.pos());
        double distance = player.position().distanceTo(spot);
        double across = Math.hypot(player.getX() - spot.x, player.getZ() - spot.z);
        // With items kept, being close horizontally is enough to count as arriving.
        if (distance <= ARRIVE_DISTANCE || (!data.keptItems().isEmpty()
                && across <= KEEPER_ARRIVE_DISTANCE)) {
            arrive(player, brik, data);
            return;
        }
        // Nothing kept and nothing left on the ground near the spot: forget the death spot.
        if (data.keptItems().isEmpty() && distance <= CHECK_GROUND_DISTANCE
                && level.getEntitiesOfClass(ItemEntity.class, new AABB(fallen.pos()).inflate(GATHER_RADIUS),
                        Entity::isAlive).isEmpty()) {
            player.setAttached(BrikAttachments.BRIK_DATA, data.withFallenAt(Optional.empty()));
            return;
        }
        // Once every 20 ticks, and only within BEACON_DISTANCE.
        if (level.getGameTime() % 20L == 0L && distance <= BEACON_DISTANCE) {
            // A column of particles so the death spot stands out from a long way off.
            for (int i = 0; i < 12; i++) {
                // 12 particles one block apart, from 0.5 to 11.5 blocks above the spot.
                level.sendParticles(ParticleTypes.END_ROD, true, true, spot.x, spot.y + 0.5 + i, spot.z,
                        1, 0.05, 0.3, 0.05, 0.0);
            }
        }
    }

    /** Everything that fits goes back to the player; the rest stays kept. */
    private static void arrive(ServerPlayer player, BrikEntity brik, BrikAttachments.BrikData data) {
        List<ItemStack> kept = data.keptItems();
        if (kept.isEmpty()) {
            player.setAttached(BrikAttachments.BRIK_DATA, data.withFallenAt(Optional.empty()));
            return;
        }
        List<ItemStack> left = give(player, kept);
        // The spot is cleared even when some stacks did not fit. handOverLeftovers hands those
        // over on later ticks.
        player.setAttached(BrikAttachments.BRIK_DATA, data.withFallenAt(Optional.empty()).withKeptItems(left));
        ServerLevel level = player.level();
        level.sendParticles(ParticleTypes.END_ROD, player.getX(), player.getY() + 1.0, player.getZ(),
                30, 0.5, 0.7, 0.5, 0.05);
        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 1.0F, 0.8F);
        if (left.isEmpty()) {
            // The fall count resets only when everything has been returned.
            player.setAttached(BrikAttachments.BRIK_KEPT_FALLS, 0);
            CompanionManager.say(player, brik, BrikLines.keeperReturned(player.getRandom()), false);
        } else {
            CompanionManager.say(player, brik, BrikLines.keeperPocketsFull(left.size()), false);
        }
        // A stack that only partly fit stays in left, so this counts fully returned stacks: 5 kept
        // with 2 left reads "3 of the 5".
        BrikBrain.recordEvent(player, "The player got back to where they fell and Brik handed back "
                + (kept.size() - left.size()) + " of the " + kept.size()
                + " stacks he kept" + (left.isEmpty() ? "" : "; "
                        + "their inventory was full, so he's holding the rest until they make room"));
    }

    /** Hands over items still held once the player has room; speaks only when the last of them is given. */
    private static void handOverLeftovers(ServerPlayer player, BrikEntity brik, BrikAttachments.BrikData data) {
        List<ItemStack> held = data.keptItems();
        List<ItemStack> left = give(player, held);
        // Nothing fit: leave everything as it is.
        if (left.size() == held.size() && sameCounts(left, held)) {
            return;
        }
        player.setAttached(BrikAttachments.BRIK_DATA, data.withKeptItems(left));
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.6F, 1.0F);
        if (left.isEmpty()) {
            player.setAttached(BrikAttachments.BRIK_KEPT_FALLS, 0);
            CompanionManager.say(player, brik, BrikLines.keeperLastOfIt(player.getRandom()), false);
        }
    }

    /** Adds copies of the stacks to the inventory and returns whatever didn't fit. */
    private static List<ItemStack> give(ServerPlayer player, List<ItemStack> stacks) {
        List<ItemStack> left = new ArrayList<>();
        for (ItemStack stack : stacks) {
            // Inventory.add shrinks the stack it is given, so a copy keeps the stored list
            // untouched. What remains in the copy is what didn't fit.
            ItemStack give = stack.copy();
            player.getInventory().add(give);
            if (!give.isEmpty()) {
                left.add(give);
            }
        }
        return left;
    }

    private static boolean sameCounts(List<ItemStack> a, List<ItemStack> b) {
        // Indexes into b by a's positions, so b must be at least as long. The only caller checks
        // equal sizes first.
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getCount() != b.get(i).getCount()) {
                return false;
            }
        }
        return true;
    }

    /** Drops any pending fallen line for the player. */
    public static void forget(ServerPlayer player) {
        ANNOUNCE.remove(player.getUUID());
    }
}
