// Stand-in for Minecraft: the client's copy of the player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import standin.Console;

public class LocalPlayer extends Player {
    /** The server's player this one mirrors (its game mode arrives from there). */
    public final ServerPlayer source;

    public LocalPlayer(ClientLevel level, ServerPlayer source) {
        super(level, source.getScoreboardName());
        this.source = source;
        setId(source.getId());
        setUUID(source.getUUID());
    }

    @Override
    public boolean isSpectator() {
        return source.isSpectator();
    }

    public void sendOverlayMessage(Component message) {
        Console.line("actionbar", message.getString());
    }
}
