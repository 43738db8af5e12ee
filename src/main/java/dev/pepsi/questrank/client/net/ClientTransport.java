package dev.pepsi.questrank.client.net;

/**
 * The transport ports of the client replication state: what {@link ClientRankingSession} can ask for
 * from the outside world.
 */
public interface ClientTransport {

    /**
     * Sends a request with a correlation id. {@code knownEpoch == null} means no epoch is known
     * yet.
     */
    void sendRequest(long requestId, Long knownEpoch, long knownRev);

    /** Subscription ({@code true}) or unsubscription ({@code false}). */
    void sendSubscribe(boolean subscribed);
}
