// Stand-in for Minecraft: the buffer payloads are written to (a growable netty heap buffer).
package net.minecraft.network;

import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.UnpooledByteBufAllocator;
import io.netty.buffer.UnpooledHeapByteBuf;

public class RegistryFriendlyByteBuf extends UnpooledHeapByteBuf {
    /** An empty buffer. */
    public RegistryFriendlyByteBuf() {
        super(UnpooledByteBufAllocator.DEFAULT, 256, Integer.MAX_VALUE);
    }

    /** A buffer holding a copy of these bytes, ready to read. */
    public RegistryFriendlyByteBuf(byte[] bytes) {
        this();
        writeBytes(bytes);
    }

    /** A copy of the readable bytes. */
    public byte[] toByteArray() {
        return ByteBufUtil.getBytes(this);
    }
}
