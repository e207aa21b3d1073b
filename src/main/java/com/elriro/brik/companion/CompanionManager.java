package com.elriro.brik.companion;

import com.elriro.brik.BrikAttachments;
import com.elriro.brik.BrikEntities;
import com.elriro.brik.entity.BrikEntity;
import com.elriro.brik.network.BrikNetwork;
import com.elriro.brik.progression.Progression;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Owns each player's companion: it is summoned once the player has met Brik,
 * summoned again whenever it is missing, and sent to rest while the player
 * rests.
 */
public final class CompanionManager {
    private CompanionManager() {
    }

    /**
     * The whole companion loop, including every ability tick below, runs once every 10 server
     * ticks.
     */
    private static final int CHECK_INTERVAL = 10;

    /** Session-only: which companion entity belongs to which player. */
    private static final Map<UUID, UUID> ACTIVE = new HashMap<>();

    public static void tick(MinecraftServer server) {
        if (server.getTickCount() % CHECK_INTERVAL != 0) {
            return;
        }
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            BrikEntity brik = ensurePresent(player);
            if (brik != null) {
                Vitality.tick(player, brik);
                Fallen.tick(player, brik);
                Champion.tick(player, brik);
                // Progression is given the 10-tick interval because it only runs this often.
                Progression.tick(player, brik, CHECK_INTERVAL);
                DangerSense.scan(player, brik);
                SparkAbilities.tick(player, brik);
            }
        }
    }

    /** Summons Brik when needed; returns null while he is absent or resting. */
    private static @Nullable BrikEntity ensurePresent(ServerPlayer player) {
        // Spectators and dead players get no companion and no ability ticks.
        if (player.isSpectator() || !player.isAlive()) {
            return null;
        }
        BrikAttachments.BrikData data = player.getAttachedOrCreate(BrikAttachments.BRIK_DATA);

        if (!data.met()) {
            // The first meeting waits for dark, or happens at once where time is fixed.
            if (!player.level().isDarkOutside() && !player.level().dimensionType().hasFixedTime()) {
                return null;
            }
            // met is stored before summoning, so the first-meeting line is only ever spoken once
            // per player.
            player.setAttached(BrikAttachments.BRIK_DATA, data.withMet(true));
            BrikEntity brik = summon(player);
            say(player, brik, BrikLines.firstMeeting(player.getRandom()), false);
            return brik;
        }

        BrikEntity brik = find(player);
        // While the player rests this returns null, so no abilities run and a missing Brik is not
        // summoned.
        if (Resting.isResting(player)) {
            // While the player rests, Brik rests too.
            if (brik != null) {
                brik.beginRest();
            }
            return null;
        }
        if (brik == null) {
            // A missing or dead companion is replaced at full health on the next check.
            brik = summon(player);
        }
        return brik;
    }

    /** The player's current companion, if it still exists. */
    private static @Nullable BrikEntity find(ServerPlayer player) {
        UUID id = ACTIVE.get(player.getUUID());
        if (id == null) {
            return null;
        }
        // The lookup searches only the player's current level. After the player changes dimension,
        // the old companion counts as stale, is discarded, and a new one is summoned beside them.
        Entity entity = player.level().getEntity(id);
        if (entity instanceof BrikEntity brik && brik.isAlive()) {
            return brik;
        }
        // Stale mapping: discard the entity wherever it is and forget it.
        discard(player.level().getServer(), id);
        ACTIVE.remove(player.getUUID());
        return null;
    }

    /** Creates a fresh companion for the player at full health, replacing any existing one. */
    public static BrikEntity summon(ServerPlayer player) {
        // Dismissing first keeps at most one companion per player in ACTIVE.
        dismiss(player);
        ServerLevel level = player.level();
        BrikEntity brik = BrikEntities.BRIK.create(level, EntitySpawnReason.EVENT);
        if (brik == null) {
            throw new IllegalStateException("Could not create Brik");
        }
        brik.setOwner(player);
        brik.setForm(player.getAttachedOrCreate(BrikAttachments.BRIK_DATA).activeForm());
        brik.setHealth(brik.getMaxHealth());
        Vec3 spot = brik.spawnPointNear(player);
        brik.snapTo(spot.x, spot.y, spot.z, player.getYRot(), 0);
        level.addFreshEntity(brik);
        ACTIVE.put(player.getUUID(), brik.getUUID());
        return brik;
    }

    /** Whether this entity is the owner's current companion. */
    public static boolean isCurrent(ServerPlayer owner, BrikEntity brik) {
        // This is false when the owner has no mapping, since equals(null) is false.
        return brik.getUUID().equals(ACTIVE.get(owner.getUUID()));
    }

    /** The player's companion, if it still exists. */
    public static @Nullable BrikEntity get(ServerPlayer player) {
        return find(player);
    }

    public static void dismiss(ServerPlayer player) {
        UUID id = ACTIVE.remove(player.getUUID());
        if (id != null) {
            discard(player.level().getServer(), id);
        }
    }

    /**
     * Every level is searched because the entity may be in a different dimension from the player.
     * The search stops at the first match.
     */
    private static void discard(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity != null) {
                entity.discard();
                return;
            }
        }
    }

    /** Delivers a companion line to its player. */
    public static void say(ServerPlayer player, BrikEntity brik, String line, boolean urgent) {
        // Address the player the way the kin knows them.
        line = Kin.get(player).address(line);
        // The kin address is applied first, so holdLine sees the final text. noteSpoke runs only
        // for a line that is actually delivered.
        if (brik.holdLine(line, urgent)) {
            // Held back; not delivered.
            return;
        }
        brik.noteSpoke(line);
        ServerPlayNetworking.send(player, new BrikNetwork.SpeechPayload(brik.getId(), line, urgent));
    }
}
