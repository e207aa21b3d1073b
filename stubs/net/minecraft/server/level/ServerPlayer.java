// Stand-in for Minecraft: a player on the server - its connection, permission level, travel between levels,
// death (the server respawns it 20 ticks later) and sleep.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    private int permissionLevel;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public MinecraftServer getServer() { return server; }
    public boolean hasDisconnected() { return disconnected; }
    /** Host: the player has left. */
    public void markDisconnected() { disconnected = true; }
    public int getPermissionLevel() { return permissionLevel; }
    public void setPermissionLevel(int level) { permissionLevel = level; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, position(), level(), permissionLevel);
    }

    /** Moves the player, into another level if need be. */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            stopSleeping();
            level.addFreshEntity(this);
        }
        snapTo(x, y, z, yRot, xRot);
        setDeltaMovement(0, 0, 0);
    }

    @Override
    public void die(DamageSource source) {
        boolean wasDead = dead;
        super.die(source);
        if (!wasDead && dead) sendSystemMessage(source.getLocalizedDeathMessage(this));
    }

    @Override
    protected void tickDeath() {
        if (++deathTime == 20) server.respawn(this);
    }

    /** Host: goes to bed where the player stands, if it is night (or thundering) and no monster is near. */
    public boolean trySleep() {
        if (!level().isDarkOutside() && !level().isThundering()) {
            displayClientMessage(Component.literal("You can sleep only at night or during thunderstorms"), true);
            return false;
        }
        if (!level().getEntitiesOfClass(Mob.class, getBoundingBox().inflate(8, 5, 8), m -> m instanceof Enemy && m.isAlive()).isEmpty()) {
            displayClientMessage(Component.literal("You may not rest now; there are monsters nearby"), true);
            return false;
        }
        startSleeping(blockPosition());
        return true;
    }
}
