/*
 * Client-to-server request carrying its own id and, optionally, the epoch and revision the client
 * already holds, written as var-long, boolean, var-long, var-long in that order.
 */
package dev.pepsi.questrank.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Client-originated ranking request.
 */
public record RankingRequestPayload(
        long requestId,
        boolean hasKnownEpoch,
        long knownEpoch,
        long knownRev
) implements CustomPacketPayload {

    public static final Type<RankingRequestPayload> TYPE =
            new Type<>(QuestRankChannel.REQUEST_ID);

    public static final StreamCodec<ByteBuf, RankingRequestPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_LONG,
                    RankingRequestPayload::requestId,
                    ByteBufCodecs.BOOL,
                    RankingRequestPayload::hasKnownEpoch,
                    ByteBufCodecs.VAR_LONG,
                    RankingRequestPayload::knownEpoch,
                    ByteBufCodecs.VAR_LONG,
                    RankingRequestPayload::knownRev,
                    RankingRequestPayload::new
            );

    /**
     * Folds a nullable epoch into the flag-plus-value pair, so of(5, null, 0) gives hasKnownEpoch
     * false and knownEpoch 0, and knownEpochOrNull turns that pair back into null.
     */
    public static RankingRequestPayload of(long requestId, Long knownEpoch, long knownRev) {
        return new RankingRequestPayload(
                requestId,
                knownEpoch != null,
                knownEpoch != null ? knownEpoch : 0L,
                knownRev
        );
    }

    /**
     * Rejects a requestId of 0 or below and a negative knownRev, so of(0, null, 0) is invalid;
     * knownEpoch and hasKnownEpoch are not checked, so any epoch value passes.
     */
    public boolean isValid() {
        return requestId >= 1 && knownRev >= 0;
    }

    public Long knownEpochOrNull() {
        return hasKnownEpoch ? knownEpoch : null;
    }

    @Override
    public Type<RankingRequestPayload> type() {
        return TYPE;
    }
}
