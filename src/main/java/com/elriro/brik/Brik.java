/*
 * Sets up the mod on the server: it wires the companion subsystems to Fabric's tick, damage,
 * death, sleep, entity-load, connection and command events, and routes each client packet to a
 * handler for the player who sent it. Server ticks drive the companion manager and the gathering
 * of the fallen on every tick, and the brain on every twentieth. Death events feed progression and
 * the brain's event log, crediting a kill only when Brik made it or stood near the killing player.
 * On disconnect, eight subsystems drop that player's state.
 */
package com.elriro.brik;

import com.elriro.brik.ai.BrikBrain;
import com.elriro.brik.ai.BrikConfig;
import com.elriro.brik.command.BrikCommand;
import com.elriro.brik.companion.Champion;
import com.elriro.brik.companion.CompanionManager;
import com.elriro.brik.companion.DangerSense;
import com.elriro.brik.companion.Fallen;
import com.elriro.brik.companion.Kin;
import com.elriro.brik.companion.Resting;
import com.elriro.brik.companion.ShieldWall;
import com.elriro.brik.companion.SparkAbilities;
import com.elriro.brik.companion.Vitality;
import com.elriro.brik.companion.WorldSetting;
import com.elriro.brik.entity.BrikEntity;
import com.elriro.brik.network.BrikNetwork;
import com.elriro.brik.progression.Progression;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.EntitySleepEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.monster.Enemy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Brik implements ModInitializer {
    /**
     * Serves both as the namespace for every identifier built by id() and as the logger's name.
     */
    public static final String MOD_ID = "brik";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Builds an identifier in the mod's namespace, so id("brik") yields brik:brik.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // The configuration is fetched first, before any of the handlers below are registered.
        BrikConfig.get();
        BrikEntities.register();
        BrikAttachments.register();
        WorldSetting.register();
        Kin.register();
        BrikNetwork.register();
        ServerTickEvents.END_SERVER_TICK.register(CompanionManager::tick);
        ServerTickEvents.END_SERVER_TICK.register(Fallen::tickGathering);

        // Damage and death interception
        ServerLivingEntityEvents.ALLOW_DAMAGE.register(ShieldWall::allowDamage);
        ServerLivingEntityEvents.ALLOW_DEATH.register(Champion::allowDeath);

        // Brik's brain runs once a second
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // With the modulo test, tick 40 runs the brain and ticks 41 to 59 are skipped, so it
            // runs once every 20 ticks.
            if (server.getTickCount() % 20 == 0) BrikBrain.tick(server);
        });
        // Each receiver acts on context.player(), the player whose client sent the packet.
        ServerPlayNetworking.registerGlobalReceiver(
                BrikNetwork.TalkPayload.TYPE,
                (payload, context) -> BrikBrain.onPlayerTalk(context.player(), payload.text()));

        ServerPlayNetworking.registerGlobalReceiver(
                BrikNetwork.SetOreSensePayload.TYPE,
                (payload, context) -> SparkAbilities.setOreSense(context.player(), payload.on(), true));

        ServerPlayNetworking.registerGlobalReceiver(
                BrikNetwork.SetRestingPayload.TYPE,
                (payload, context) -> {
                    ServerPlayer player = context.player();
                    // A true rest flag sends Brik to rest; false calls him back.
                    if (payload.rest()) Resting.rest(player, true);
                    else Resting.call(player, true);
                });

        // The kin arrives as a name string and is resolved through Kin.byName before it is set.
        ServerPlayNetworking.registerGlobalReceiver(
                BrikNetwork.SetKinPayload.TYPE,
                (payload, context) -> Kin.set(context.player(), Kin.byName(payload.kin()), true));

        // Send the resting state to a joining player
        ServerPlayConnectionEvents.JOIN.register(
                (handler, sender, server) -> Resting.sync(handler.getPlayer()));

        // A subsystem that keeps per-player state needs its forget call here, or that state
        // outlives the player's connection.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            ServerPlayer player = handler.getPlayer();
            CompanionManager.dismiss(player);
            DangerSense.forget(player);
            SparkAbilities.forget(player);
            Progression.forget(player);
            BrikBrain.forget(player);
            ShieldWall.forget(player);
            Fallen.forget(player);
            Champion.forget(player);
        });

        ServerEntityEvents.ENTITY_LOAD.register(SparkAbilities::onEntityLoad);

        EntitySleepEvents.STOP_SLEEPING.register((entity, sleepingPos) -> {
            // This event fires for any living entity that stops sleeping, so only players are
            // passed on to Vitality.
            if (entity instanceof ServerPlayer player) Vitality.onPlayerWoke(player);
        });

        // Progression: team kills, the dragon, and the player's own death
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
            // Only hostile entities count as kills for progression and the event log.
            if (entity instanceof Enemy) {
                // Brik made the kill himself
                if (source.getEntity() instanceof BrikEntity brik && brik.getOwner() != null) {
                    ServerPlayer owner = brik.getOwner();
                    Progression.onTeamKill(owner);
                    BrikBrain.recordEvent(owner, "Brik killed a "
                            + entity.getType().getDescription().getString());
                }

                // The player made the kill with Brik close by
                if (source.getEntity() instanceof ServerPlayer player) {
                    BrikEntity brik = CompanionManager.get(player);
                    // With TEAM_KILL_RANGE at 24, a kill made 20 blocks from Brik counts as a team
                    // kill and one made 30 blocks away does not; a player with no active companion
                    // gets no credit.
                    if (brik != null && brik.distanceTo(player) <= TEAM_KILL_RANGE) {
                        Progression.onTeamKill(player);
                        BrikBrain.recordEvent(player, "The player killed a "
                                + entity.getType().getDescription().getString() + " with Brik nearby");
                    }
                }
            }
            // Every player in the dragon's level who has a companion and is within 256 blocks of
            // the dragon is credited, so a player 300 blocks away gets nothing.
            if (entity instanceof EnderDragon dragon && dragon.level() instanceof ServerLevel level) {
                for (ServerPlayer player : level.players()) {
                    BrikEntity brik = CompanionManager.get(player);
                    if (brik != null && player.distanceTo(dragon) <= 256) {
                        Progression.onDragonSlain(player, brik);
                    }
                }
            }
            // The death message is turned into a plain string for the brain's log before Fallen
            // handles the player's fall.
            if (entity instanceof ServerPlayer player) {
                BrikBrain.recordEvent(player, "The player died: "
                        + source.getLocalizedDeathMessage(player).getString());
                Fallen.onPlayerDeath(player);
            }
        });

        // Commands are added through the callback, so they are registered each time a command
        // dispatcher is built.
        CommandRegistrationCallback.EVENT.register(
                (dispatcher, registryAccess, environment) -> BrikCommand.register(dispatcher));

        LOGGER.info("Brik stirs.");
    }

    /** The distance within which a player's kill counts as a team kill. */
    private static final double TEAM_KILL_RANGE = 24.0;
}
