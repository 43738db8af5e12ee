package dev.pepsi.questrank.client.net;

import dev.pepsi.questrank.net.RankingSnapshotPayload;

/**
 * An immutable client replication session state snapshot: connection, demand, sync data and UI
 * flags. The screen never drives the state directly — it reads an immutable view and sends "intents"
 * (open/close/retry). {@code loading} = no data yet while a request is pending or recovery is due.
 * {@code error} = a server error reply or two automatic recoveries in a row that expired without a
 * response.
 */
public record ClientSessionView(boolean connected,
                                boolean demand,
                                Long knownEpoch,
                                long knownRev,
                                RankingSnapshotPayload data,
                                boolean sessionValid,
                                boolean possiblyStale,
                                boolean loading,
                                boolean error,
                                boolean requestIdsExhausted) {
    /**
     * Data may exist while loading is false and sessionValid is false, e.g. after a disconnect.
     */
    public boolean hasData() {
        return data != null;
    }
}
