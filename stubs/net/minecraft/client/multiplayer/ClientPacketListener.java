// Stand-in for Minecraft: the client's end of the connection (the payloads go through standin.Wire).
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
