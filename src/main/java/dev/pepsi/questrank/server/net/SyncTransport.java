package dev.pepsi.questrank.server.net;

import dev.pepsi.questrank.net.RankingErrorPayload;
import dev.pepsi.questrank.net.RankingSnapshotPayload;
import dev.pepsi.questrank.net.RankingUnchangedPayload;

import java.util.UUID;

/**
 * Outbound seam for {@link ServerSyncService}: the only thing that actually
 * sends a packet to a player. Keeping this to a small interface (rather than
 * reaching for {@code PacketDistributor} directly in the state machine) lets
 * the sync state machine be driven with a recording, in-memory
 * implementation.
 */
public interface SyncTransport {

    /** Delivers a snapshot (requested or pushed) to {@code playerId}. */
    void send(UUID playerId, RankingSnapshotPayload payload);

    /** Delivers a direct unchanged response to {@code playerId}. */
    void send(UUID playerId, RankingUnchangedPayload payload);

    /** Delivers a direct error response to {@code playerId}. */
    void send(UUID playerId, RankingErrorPayload payload);
}
