/*
 * Client-to-server flag saying whether the sender wants ranking updates, encoded as a single
 * boolean by mapping the BOOL codec to and from the record.
 */
package dev.pepsi.questrank.net;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Client declaration of whether it wants ranking updates. */
public record RankingSubscribePayload(boolean subscribed) implements CustomPacketPayload {
    public static final Type<RankingSubscribePayload> TYPE =
            new Type<>(QuestRankChannel.SUBSCRIBE_ID);

    /**
     * map's first function builds the record when decoding and the second extracts the boolean
     * when encoding.
     */
    public static final StreamCodec<ByteBuf, RankingSubscribePayload> CODEC =
            ByteBufCodecs.BOOL.map(RankingSubscribePayload::new, RankingSubscribePayload::subscribed);

    @Override
    public Type<RankingSubscribePayload> type() {
        return TYPE;
    }
}
