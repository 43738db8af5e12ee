// Stand-in for Minecraft's ByteBufCodecs: the primitive codecs the payloads use.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (buf, value) -> FriendlyByteBuf.writeVarLong(buf, value & 0xFFFFFFFFL),
            buf -> (int) FriendlyByteBuf.readVarLong(buf, 5));
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(
            FriendlyByteBuf::writeVarLong, buf -> FriendlyByteBuf.readVarLong(buf, 10));

    private ByteBufCodecs() {
    }
}
