// Stand-in for Minecraft: who runs a command, where, and with what permission; feedback goes to the console.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import standin.Console;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final int permission;

    public CommandSourceStack(MinecraftServer server, Entity entity, Vec3 position, ServerLevel level, int permission) {
        this.server = server;
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.permission = permission;
    }

    public MinecraftServer getServer() { return server; }
    public Entity getEntity() { return entity; }
    public Vec3 getPosition() { return position; }
    public ServerLevel getLevel() { return level; }
    public boolean hasPermission(int level) { return permission >= level; }
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }

    public ServerPlayer getPlayerOrException() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer p) return p;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public Entity getEntityOrException() throws CommandSyntaxException {
        if (entity != null) return entity;
        throw new CommandSyntaxException("An entity is required to run this command here");
    }

    /**
     * Always makes a new stack and keeps the position as it is; Minecraft returns this stack for
     * the same level and otherwise scales the position by the two dimensions' coordinate scale.
     */
    public CommandSourceStack withLevel(ServerLevel level) { return new CommandSourceStack(server, entity, position, level, permission); }

    /** Command success feedback (kind "feedback"). */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { Console.line("feedback", message.get().getString()); }

    /** A command failure, shown red (kind "error"). */
    public void sendFailure(Component message) { Console.line("error", message.getString()); }

    public void sendSystemMessage(Component message) { Console.line("system", message.getString()); }
}
