package com.elriro.brik.companion;

import com.elriro.brik.BrikAttachments;
import com.elriro.brik.entity.BrikEntity;
import com.elriro.brik.progression.BrikForm;
import com.elriro.brik.progression.Progression;

import java.nio.file.Path;
import java.util.function.UnaryOperator;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

import standin.Game;
import standin.Wire;

/** The stand-in server with the mod loaded (by the start) and the player joined, for the rule tests. */
final class Host implements AutoCloseable {
    final MinecraftServer server;
    final ServerPlayer player;
    final ServerLevel level;

    Host(Path dir) throws Exception {
        Game.play(dir.resolve("boot")); // the start loads the mod's entrypoints once
        server = new MinecraftServer(dir.resolve("world"));
        player = server.addPlayer("Player");
        level = player.level();
    }

    /** Brik in this form beside the player, after his first tick (which makes a body mortal). */
    BrikEntity brik(BrikForm form) {
        Progression.setForm(player, form);
        BrikEntity brik = CompanionManager.summon(player);
        server.tick();
        return brik;
    }

    void data(UnaryOperator<BrikAttachments.BrikData> change) {
        player.setAttached(BrikAttachments.BRIK_DATA, change.apply(player.getAttachedOrCreate(BrikAttachments.BRIK_DATA)));
    }

    <T extends Entity> T spawn(EntityType<T> type, double dx, double dy) {
        T entity = type.create(level, EntitySpawnReason.COMMAND);
        entity.snapTo(player.getX() + dx, player.getY() + dy, player.getZ(), 0, 0);
        level.addFreshEntity(entity);
        return entity;
    }

    @Override
    public void close() {
        server.stop();
        Wire.drainClientbound(); // nothing said here reaches a later test's client
    }
}
