// Stand-in for Minecraft: a level on the server - it ticks its entities, fires ENTITY_LOAD, prints sounds and
// skips the night once every player has slept.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import standin.Console;

public class ServerLevel extends Level {
    private final MinecraftServer server;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    public List<ServerPlayer> players() {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && present(p)) players.add(p);
        return players;
    }

    public Entity getEntity(UUID uuid) {
        for (Entity e : entities) if (e.getUUID().equals(uuid) && present(e)) return e;
        return null;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        // Always gives true here, even when the level already holds an entity with the same UUID,
        // unlike Minecraft, which refuses such an entity and gives false.
        super.addFreshEntity(entity);
        for (ServerEntityEvents.Load l : ServerEntityEvents.ENTITY_LOAD.listeners()) l.onLoad(entity, this);
        return true;
    }

    /** Time moves on, every entity ticks, removed ones go; a night slept through by all players ends. */
    public void tick() {
        gameTime++;
        if (!dimensionType().hasFixedTime()) dayTime++;
        List<ServerPlayer> players = players();
        if (!players.isEmpty() && players.stream().allMatch(p -> p.isSleeping() && p.getSleepTimer() >= 100)) {
            dayTime += 24000 - dayTime % 24000;
            setWeather(false, false);
            players.forEach(ServerPlayer::stopSleeping);
        }
        for (Entity e : new ArrayList<>(entities)) if (!e.isRemoved() && e.level() == this) e.tick();
        entities.removeIf(e -> e.isRemoved() || e.level() != this);
    }

    @Override
    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Only prints the sound's id and position and sends nothing to players, unlike Minecraft,
        // which sends the sound to nearby players; except, source, volume and pitch are ignored.
        Console.line("sound", String.format(Locale.ROOT, "%s at %.1f %.1f %.1f", sound.location(), x, y, z));
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        // Sends nothing and just gives back count, unlike Minecraft, which sends particles to
        // players in range.
        return count;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, boolean force, boolean important, double x, double y,
                                                         double z, int count, double dx, double dy, double dz, double speed) {
        return count;
    }

    /** Host: an explosion of the given power: it hurts and pushes everything within twice that distance. */
    public void explode(Entity direct, Entity causing, double x, double y, double z, float power) {
        playSound(null, x, y, z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 4.0F, 1.0F);
        double r = power * 2.0;
        DamageSource source = damageSources().explosion(direct, causing);
        for (Entity e : getEntitiesOfClass(Entity.class, new AABB(x - r, y - r, z - r, x + r, y + r, z + r),
                e -> e != direct && e.isAlive())) {
            double d = Math.sqrt(e.distanceToSqr(x, y, z)) / r;
            if (d > 1.0) continue;
            double impact = 1.0 - d;
            e.hurtServer(this, source, (float) ((impact * impact + impact) / 2.0 * 7.0 * r + 1.0));
            e.setDeltaMovement(e.getDeltaMovement().add(e.position().subtract(new Vec3(x, y, z)).normalize().scale(impact)));
        }
    }
}
