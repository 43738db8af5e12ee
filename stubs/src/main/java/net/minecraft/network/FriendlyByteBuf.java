// Stand-in for Minecraft's FriendlyByteBuf: a Netty buffer with VarInt/VarLong and bounded UTF strings.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;
import io.netty.handler.codec.DecoderException;

import java.nio.charset.StandardCharsets;

@SuppressWarnings("deprecation")
public class FriendlyByteBuf extends DuplicatedByteBuf {
    /**
     * This shares the source's bytes but keeps its own reader and writer indices, whereas
     * Minecraft's FriendlyByteBuf forwards every call, indices included, to the source.
     */
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }

    public static void writeVarLong(ByteBuf buf, long value) {
        while ((value & ~0x7FL) != 0) {
            buf.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        buf.writeByte((int) value);
    }

    public static long readVarLong(ByteBuf buf, int maxBytes) {
        long value = 0;
        for (int i = 0; i < maxBytes; i++) {
            byte b = buf.readByte();
            value |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) {
                return value;
            }
        }
        throw new DecoderException("VarInt/VarLong too big");
    }

    public FriendlyByteBuf writeVarInt(int value) {
        writeVarLong(this, value & 0xFFFFFFFFL);
        return this;
    }

    public FriendlyByteBuf writeVarLong(long value) {
        writeVarLong(this, value);
        return this;
    }

    public int readVarInt() {
        return (int) readVarLong(this, 5);
    }

    public long readVarLong() {
        return readVarLong(this, 10);
    }

    public FriendlyByteBuf writeUtf(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too long (" + value.length() + " > " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        writeBytes(bytes);
        return this;
    }

    public String readUtf(int maxLength) {
        int length = readVarInt();
        if (length < 0 || length > maxLength * 3) {
            throw new DecoderException("Encoded string length " + length + " is out of bounds for " + maxLength);
        }
        String value = toString(readerIndex(), length, StandardCharsets.UTF_8);
        skipBytes(length);
        if (value.length() > maxLength) {
            throw new DecoderException("String length " + value.length() + " is longer than " + maxLength);
        }
        return value;
    }
}
