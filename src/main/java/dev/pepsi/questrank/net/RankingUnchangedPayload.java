/*
 * Server-to-client reply carrying a request id plus an epoch and revision, written as three
 * var-longs; QuestRankNetworking routes it to ClientReceiverHook, which passes it to the installed
 * receiver's onUnchanged.
 */
package dev.pepsi.questrank.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Tells the client that the snapshot identified by epoch and revision is still current. */
public record RankingUnchangedPayload(long requestId, long epoch, long rev) implements CustomPacketPayload {
    public static final Type<RankingUnchangedPayload> TYPE =
            new Type<>(QuestRankChannel.UNCHANGED_ID);

    /**
     * The argument order in composite fixes the wire order as requestId, epoch, rev; changing it
     * on one side only would make the other side read the fields into the wrong places.
     */
    public static final StreamCodec<ByteBuf, RankingUnchangedPayload> CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_LONG,
                    RankingUnchangedPayload::requestId,
                    ByteBufCodecs.VAR_LONG,
                    RankingUnchangedPayload::epoch,
                    ByteBufCodecs.VAR_LONG,
                    RankingUnchangedPayload::rev,
                    RankingUnchangedPayload::new
            );

    @Override
    public Type<RankingUnchangedPayload> type() {
        return TYPE;
    }
}
