package dev.pepsi.questrank.client.net;

import dev.pepsi.questrank.net.RankingErrorPayload;
import dev.pepsi.questrank.net.RankingSnapshotPayload;
import dev.pepsi.questrank.net.RankingUnchangedPayload;
import dev.pepsi.questrank.net.TimeSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client replication state of the ranking.
 *
 * <p>Knows nothing about Minecraft or NeoForge: network I/O goes out through
 * {@link ClientTransport}, time comes in through {@link TimeSource}. The screen never drives the
 * state directly — it reads an immutable {@link ClientSessionView} and sends intents.
 *
 * <p><b>Threading.</b> All methods must be called from a single client thread.
 *
 * <p><b>State rules</b>:
 * <ul>
 *   <li>A snapshot from a foreign epoch is accepted only when tied to one of our requests
 *       ({@code requestId != 0}). An uncorrelated cross-epoch snapshot is discarded and the
 *       session invalidated.</li>
 *   <li>A snapshot from the known epoch whose rev hasn't advanced doesn't touch the data, but
 *       confirms the session if the snapshot was the reply to our own request.</li>
 *   <li>A rev > knownRev is accepted under any requestId; the own pending request is retired.</li>
 *   <li>sessionValid is set only by the server's confirmation (an accepted snapshot or a matching
 *       Unchanged). An invalid Unchanged does not destroy the current epoch/rev: the session is
 *       just invalidated and a new request is sent after a throttle.</li>
 *   <li>Two automatic recoveries in a row that expired without a server response switch on the
 *       error state; a server Error does so right away. Retry, reconnect, close->open or a
 *       confirmed reply clear the error.</li>
 *   <li>While subscribed: a keep-alive subscription every 60 s.</li>
 * </ul>
 */
public final class ClientRankingSession {

    /**
     * A pending request older than 30 s counts as expired; its reply is then uncorrelated.
     */
    public static final long REQUEST_ID_EXPIRY_MILLIS = 30_000L;
    public static final long RECOVERY_THROTTLE_MILLIS = 5_000L;
    public static final long KEEP_ALIVE_INTERVAL_MILLIS = 60_000L;
    /**
     * The error state is set when this many expired automatic recoveries accumulate without a
     * confirmed reply between them.
     */
    public static final int MAX_EXPIRED_AUTO_RECOVERIES = 2;

    private static final Logger LOGGER = LoggerFactory.getLogger("QuestRankClientSync");
    /** The moment that never happened: it does not block a throttle, and a keep-alive fires at a fresh open. */
    private static final long NEVER = Long.MIN_VALUE;

    private final ClientTransport transport;
    private final TimeSource time;
    private final RequestIdGenerator requestIds;

    // --- replication state ---
    private boolean connected;
    /**
     * True while the screen is open; requests and subscriptions are only sent while it is on.
     */
    private boolean demand;
    private boolean subscribed;
    /** Last synced epoch and revision. */
    private Long knownEpoch;
    private long knownRev;
    private RankingSnapshotPayload data;
    private boolean sessionValid;
    private boolean possiblyStale;
    private boolean error;
    /** requestId -> pending request (expiry deadline, automatic flag); cleared on connect/disconnect. */
    private final Map<Long, PendingRequest> pending = new LinkedHashMap<>();

    private long lastAutoRecoveryMillis = NEVER;
    private int expiredAutoRecoveries;
    private long lastSubscribeMillis = NEVER;

    public ClientRankingSession(ClientTransport transport, TimeSource time) {
        this(transport, time, new RequestIdGenerator());
    }

    ClientRankingSession(ClientTransport transport, TimeSource time, RequestIdGenerator requestIds) {
        this.transport = Objects.requireNonNull(transport, "transport");
        this.time = Objects.requireNonNull(time, "time");
        this.requestIds = Objects.requireNonNull(requestIds, "requestIds");
    }

    // --- triggers ---

    /** Screen open: demand on, error and recovery counter cleared, request + subscription (if connected). */
    public void open() {
        // Repeated opens are ignored, so they neither re-request nor reset the error.
        if (demand) {
            return;
        }
        demand = true;
        error = false;
        expiredAutoRecoveries = 0;
        if (connected) {
            long now = time.nowMillis();
            // Only when connected; otherwise onConnect issues the request later because demand is
            // already on.
            issueRequest(false, now);
            setSubscribed(true, now);
        }
    }

    /** Screen close: demand off, unsubscribe. Pending requests are kept for correlation. */
    public void close() {
        if (!demand) {
            return;
        }
        demand = false;
        // Unsubscribe is only sent if a subscribe went out, so the server never sees an unmatched
        // false.
        if (subscribed) {
            transport.sendSubscribe(false);
            subscribed = false;
        }
    }

    /** Manual refresh ("retry"): the error is cleared and counters reset — an explicit act by the user. */
    public void refresh() {
        if (!connected) {
            return;
        }
        error = false;
        expiredAutoRecoveries = 0;
        issueRequest(false, time.nowMillis());
    }

    /** Successful login: a new session that has to be confirmed by the server again. */
    public void onConnect() {
        connected = true;
        sessionValid = false;
        // Existing data survives reconnect but is flagged until the server confirms it.
        possiblyStale = data != null;
        pending.clear();
        expiredAutoRecoveries = 0;
        error = false;
        // Resetting the throttle lets the first recovery after reconnect fire immediately.
        lastAutoRecoveryMillis = NEVER;
        if (demand) {
            long now = time.nowMillis();
            issueRequest(false, now);
            setSubscribed(true, now);
        }
    }

    /** Disconnect: pending requests are dropped; the data is kept but marked possibly stale. */
    public void onDisconnect() {
        connected = false;
        // No unsubscribe is sent: the connection is gone, and onConnect resubscribes when demand
        // is still on.
        subscribed = false;
        pending.clear();
        sessionValid = false;
        possiblyStale = data != null;
        expiredAutoRecoveries = 0;
    }

    /** Client tick: expires requests, auto-recovery after a throttle, keep-alive subscription. */
    public void onTick() {
        long now = time.nowMillis();
        List<PendingRequest> expired = new ArrayList<>();
        // Expiry is collected first so the recovery decision below sees both what expired and what
        // is still pending.
        pending.entrySet().removeIf(entry -> {
            if (entry.getValue().deadlineMillis() <= now) {
                expired.add(entry.getValue());
                return true;
            }
            return false;
        });
        // Counts only when nothing is left in flight; a still-pending request may yet answer.
        // Manual requests expiring never raise the count.
        if (!expired.isEmpty() && pending.isEmpty() && connected && demand && !error && !sessionValid) {
            boolean automatic = false;
            for (PendingRequest request : expired) {
                if (request.automatic()) {
                    automatic = true;
                    break;
                }
            }
            if (automatic) {
                expiredAutoRecoveries++;
                if (expiredAutoRecoveries >= MAX_EXPIRED_AUTO_RECOVERIES) {
                    // Automatic recoveries in a row without a response: the error stops the
                    // automatic flow; retry (an explicit user action) clears it and resumes
                    // recovery.
                    error = true;
                    LOGGER.info("QuestRank client: two consecutive automatic recoveries expired; error with retry");
                }
            }
        }
        if (!error) {
            maybeAutoRecover(now);
        }
        // Runs even in the error state so the server subscription stays alive while the screen
        // shows the error.
        maybeKeepAlive(now);
    }

    // --- server messages ---

    public enum SnapshotOutcome {
        APPLIED,
        IGNORED_REVISION,
        DISCARDED_UNKNOWN_EPOCH,
        DISCARDED_FOREIGN_EPOCH
    }

    public SnapshotOutcome onSnapshot(RankingSnapshotPayload payload) {
        // Called first so the request is retired whatever the outcome, and a duplicate reply
        // cannot correlate twice.
        boolean correlated = finalizeRequest(payload.requestId());
        Long epoch = knownEpoch;
        if (epoch == null) {
            // No known epoch yet: only a reply to our own request is adopted.
            if (correlated) {
                adopt(payload);
                return SnapshotOutcome.APPLIED;
            }
            return SnapshotOutcome.DISCARDED_UNKNOWN_EPOCH;
        }
        // Long is unboxed here, so this compares values, not references.
        if (payload.epoch() == epoch) {
            boolean advanced = payload.rev() > knownRev;
            if (advanced) {
                knownRev = payload.rev();
                data = payload;
            }
            // Only a higher rev replaces the data, so a late reply to an old request can't roll
            // knownRev back. The session is confirmed by our own reply or by an advancing rev;
            // only our own reply clears the error.
            if (correlated) {
                // Our own reply confirms even without a newer rev, e.g. epoch 3 rev 7 answering a
                // request made with rev 7.
                confirmSession(true);
            } else if (advanced) {
                confirmSession(false);
            }
            return advanced ? SnapshotOutcome.APPLIED : SnapshotOutcome.IGNORED_REVISION;
        }
        if (correlated) {
            adopt(payload);
            return SnapshotOutcome.APPLIED;
        }
        // An unrequested push from another epoch means our epoch is out of date; recovery will
        // fetch the new one.
        invalidate(true);
        LOGGER.debug("QuestRank client: push with foreign epoch discarded");
        return SnapshotOutcome.DISCARDED_FOREIGN_EPOCH;
    }

    public void onUnchanged(RankingUnchangedPayload payload) {
        if (!finalizeRequest(payload.requestId())) {
            // An Unchanged we did not ask for does not confirm anything.
            return;
        }
        Long epoch = knownEpoch;
        // Mismatch example: we know epoch 3 rev 7, reply says epoch 3 rev 6; session invalid,
        // epoch and rev kept.
        if (epoch == null || payload.epoch() != epoch || payload.rev() != knownRev) {
            // The reply doesn't match what we know: invalidate and let recovery request again.
            // A foreign epoch also marks the current data as possibly stale.
            sessionValid = false;
            if (epoch != null && payload.epoch() != epoch && data != null) {
                possiblyStale = true;
            }
            LOGGER.debug("QuestRank client: invalid Unchanged discarded; recovery armed");
            return;
        }
        confirmSession(true);
    }

    public void onError(RankingErrorPayload payload) {
        // Only a correlated error counts; an error for an expired or unknown id is ignored.
        if (finalizeRequest(payload.requestId())) {
            error = true;
            LOGGER.info("QuestRank client: server error (code={}); error state with retry", payload.code());
        }
    }

    // --- view for the screen ---

    public ClientSessionView view() {
        boolean recoveryWindow = connected && demand && !error && !sessionValid;
        // Loading only without data; with data the screen keeps showing it and uses the stale flag
        // instead.
        boolean loading = data == null && (!pending.isEmpty() || recoveryWindow);
        return new ClientSessionView(connected, demand, knownEpoch, knownRev, data,
                sessionValid, possiblyStale, loading, error, requestIds.isExhausted());
    }

    // --- internals ---

    private void issueRequest(boolean automatic, long now) {
        // After exhaustion no request is sent at all; the view exposes this through
        // requestIdsExhausted.
        if (!connected || requestIds.isExhausted()) {
            return;
        }
        long requestId = requestIds.take();
        pending.put(requestId, new PendingRequest(now + REQUEST_ID_EXPIRY_MILLIS, automatic));
        if (automatic) {
            // Only automatic requests start the throttle, so a manual refresh never delays the
            // next recovery.
            lastAutoRecoveryMillis = now;
        }
        // knownEpoch may be null before the first adopted snapshot.
        transport.sendRequest(requestId, knownEpoch, knownRev);
        LOGGER.debug("QuestRank client: {} request id={} (knownEpoch={}, knownRev={})",
                automatic ? "recovery" : "manual", requestId, knownEpoch, knownRev);
    }

    private void maybeAutoRecover(long now) {
        // A request still in flight blocks recovery, so at most one automatic request waits at a
        // time.
        if (!connected || !demand || error || sessionValid || !pending.isEmpty()) {
            return;
        }
        if (lastAutoRecoveryMillis != NEVER && now - lastAutoRecoveryMillis < RECOVERY_THROTTLE_MILLIS) {
            return;
        }
        issueRequest(true, now);
    }

    private void maybeKeepAlive(long now) {
        if (!connected || !subscribed) {
            return;
        }
        if (lastSubscribeMillis != NEVER && now - lastSubscribeMillis < KEEP_ALIVE_INTERVAL_MILLIS) {
            return;
        }
        transport.sendSubscribe(true);
        lastSubscribeMillis = now;
        LOGGER.debug("QuestRank client: subscription keep-alive");
    }

    private void setSubscribed(boolean value, long now) {
        if (subscribed == value) {
            return;
        }
        subscribed = value;
        transport.sendSubscribe(value);
        if (value) {
            // Starts the keep-alive interval from the initial subscribe, so the first keep-alive
            // is 60 s later.
            lastSubscribeMillis = now;
        }
    }

    private boolean finalizeRequest(long requestId) {
        // Id 0 is never issued, so it never correlates even if present.
        return requestId != 0L && pending.remove(requestId) != null;
    }

    /**
     * Used when the epoch is new or unknown: replaces epoch, rev and data, whatever the rev order.
     */
    private void adopt(RankingSnapshotPayload payload) {
        knownEpoch = payload.epoch();
        knownRev = payload.rev();
        data = payload;
        sessionValid = true;
        possiblyStale = false;
        error = false;
        expiredAutoRecoveries = 0;
        LOGGER.info("QuestRank client: session established (epoch={}, rev={})",
                payload.epoch(), payload.rev());
    }

    private void confirmSession(boolean clearError) {
        sessionValid = true;
        possiblyStale = false;
        expiredAutoRecoveries = 0;
        if (clearError) {
            error = false;
        }
    }

    private void invalidate(boolean stale) {
        sessionValid = false;
        if (stale && data != null) {
            possiblyStale = true;
        }
        LOGGER.debug("QuestRank client: session invalidated; recovery armed");
    }

    private record PendingRequest(long deadlineMillis, boolean automatic) {
    }
}
