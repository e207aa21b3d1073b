// Stand-in for Fabric API: the source of a client-side command; feedback and errors go to the console.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

import standin.Console;

public class FabricClientCommandSource {
    private final Minecraft client;

    public FabricClientCommandSource(Minecraft client) {
        this.client = client;
    }

    public void sendFeedback(Component message) {
        Console.line("feedback", message.getString());
    }

    public void sendError(Component message) {
        Console.line("error", message.getString());
    }

    public Minecraft getClient() {
        return client;
    }

    public LocalPlayer getPlayer() {
        return client.player;
    }
}
