/*
 * Carries a request id and a numeric error code from server to client, encoded as a var-long
 * followed by a var-int.
 */
package dev.pepsi.questrank.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Bounded server-authored error diagnostic, never player-controlled text. */
public record RankingErrorPayload(long requestId, int code) implements CustomPacketPayload {
    /**
     * Codes 0 and 1 are the only values defined here, but the codec accepts any int, so a receiver
     * sees whatever number was sent.
     */
    public static final int CODE_CATALOG_UNAVAILABLE = 0;
    public static final int CODE_PARTICIPANTS_UNAVAILABLE = 1;

    public static final Type<RankingErrorPayload> TYPE =
            new Type<>(QuestRankChannel.ERROR_ID);

    public static final StreamCodec<ByteBuf, RankingErrorPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_LONG,
                    RankingErrorPayload::requestId,
                    ByteBufCodecs.VAR_INT,
                    RankingErrorPayload::code,
                    RankingErrorPayload::new
            );

    @Override
    public Type<RankingErrorPayload> type() {
        return TYPE;
    }
}
