// Stand-in for Minecraft: the basic stream codecs over a netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** VAR_INT is a varint; a string is a varint byte count then UTF-8; a list is a varint count then its items. */
public final class ByteBufCodecs {
    private ByteBufCodecs() {
    }

    public static final int MAX_STRING_LENGTH = 32767;

    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);
    public static final StreamCodec<ByteBuf, Float> FLOAT = StreamCodec.of(ByteBuf::writeFloat, ByteBuf::readFloat);
    public static final StreamCodec<ByteBuf, Double> DOUBLE = StreamCodec.of(ByteBuf::writeDouble, ByteBuf::readDouble);
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(MAX_STRING_LENGTH);

    public static StreamCodec<ByteBuf, String> stringUtf8(int max) {
        return StreamCodec.of((buf, s) -> {
            // Bad sizes throw IllegalArgumentException here and in list; Minecraft throws netty's
            // EncoderException when writing and DecoderException when reading.
            if (s.length() > max) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + max + ")");
            byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
            writeVarInt(buf, bytes.length);
            buf.writeBytes(bytes);
        }, buf -> {
            int length = readVarInt(buf);
            if (length < 0 || length > max * 3)
                throw new IllegalArgumentException("The received encoded string buffer length is not allowed (" + length + " > " + max * 3 + ")");
            if (length > buf.readableBytes()) throw new IndexOutOfBoundsException("String of " + length + " bytes past the end of the buffer");
            String s = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
            if (s.length() > max) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + s.length() + " > " + max + ")");
            return s;
        });
    }

    public static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list(int max) {
        return codec -> StreamCodec.of((buf, list) -> {
            if (list.size() > max) throw new IllegalArgumentException("List too big (" + list.size() + " > " + max + ")");
            writeVarInt(buf, list.size());
            for (V v : list) codec.encode(buf, v);
        }, buf -> {
            int count = readVarInt(buf);
            // Minecraft throws DecoderException for a count out of range.
            if (count < 0 || count > max) throw new IllegalArgumentException("List size " + count + " is out of bounds (max " + max + ")");
            List<V> list = new ArrayList<>(count);
            for (int i = 0; i < count; i++) list.add(codec.decode(buf));
            return list;
        });
    }

    private static void writeVarInt(ByteBuf buf, int value) {
        while ((value & ~0x7F) != 0) {
            buf.writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        buf.writeByte(value);
    }

    private static int readVarInt(ByteBuf buf) {
        int value = 0;
        for (int i = 0; i < 5; i++) {
            byte b = buf.readByte();
            value |= (b & 0x7F) << 7 * i;
            if ((b & 0x80) == 0) return value;
        }
        throw new IllegalArgumentException("VarInt too big");
    }
}
