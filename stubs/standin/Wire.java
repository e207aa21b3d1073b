// Stand-in host: the connection between the stand-in server and client. Payloads cross as bytes: each is encoded
// with the StreamCodec registered for its direction and decoded on the receiving side's tick.
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class Wire {
    private record Packet(Identifier id, byte[] bytes) {
    }

    private static final Queue<Packet> CLIENTBOUND = new ConcurrentLinkedQueue<>();
    private static final Queue<Packet> SERVERBOUND = new ConcurrentLinkedQueue<>();

    private Wire() {
    }

    /** Server to the player's client. Throws if the type is not registered clientbound or will not encode. */
    public static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        if (player.hasDisconnected()) return;
        CLIENTBOUND.add(encode(PayloadTypeRegistry.clientboundPlay(), payload, "clientbound"));
    }

    /** Client to the server. Throws if the type is not registered serverbound or will not encode. */
    public static void toServer(CustomPacketPayload payload) {
        SERVERBOUND.add(encode(PayloadTypeRegistry.serverboundPlay(), payload, "serverbound"));
    }

    public static List<CustomPacketPayload> drainClientbound() { return drain(CLIENTBOUND, PayloadTypeRegistry.clientboundPlay()); }

    public static List<CustomPacketPayload> drainServerbound() { return drain(SERVERBOUND, PayloadTypeRegistry.serverboundPlay()); }

    @SuppressWarnings("unchecked")
    private static Packet encode(PayloadTypeRegistry<RegistryFriendlyByteBuf> registry, CustomPacketPayload payload, String way) {
        Identifier id = payload.type().id();
        var codec = (StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registry.codec(id);
        if (codec == null) throw new IllegalStateException("Payload " + id + " is not registered " + way);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        codec.encode(buf, payload);
        return new Packet(id, buf.toByteArray());
    }

    private static List<CustomPacketPayload> drain(Queue<Packet> queue, PayloadTypeRegistry<RegistryFriendlyByteBuf> registry) {
        List<CustomPacketPayload> out = new ArrayList<>();
        Packet p;
        while ((p = queue.poll()) != null) {
            StreamCodec<? super RegistryFriendlyByteBuf, ? extends CustomPacketPayload> codec = registry.codec(p.id());
            RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(p.bytes());
            out.add(codec.decode(buf));
            if (buf.isReadable()) throw new IllegalStateException("Payload " + p.id() + " left " + buf.readableBytes() + " bytes unread");
        }
        return out;
    }
}
