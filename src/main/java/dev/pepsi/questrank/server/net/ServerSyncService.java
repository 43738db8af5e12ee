package dev.pepsi.questrank.server.net;

import dev.pepsi.questrank.diagnostics.RankingDiagnostics;
import dev.pepsi.questrank.net.RankingErrorPayload;
import dev.pepsi.questrank.net.RankingRequestPayload;
import dev.pepsi.questrank.net.RankingSnapshotPayload;
import dev.pepsi.questrank.net.RankingSubscribePayload;
import dev.pepsi.questrank.net.RankingUnchangedPayload;
import dev.pepsi.questrank.net.TimeSource;
import dev.pepsi.questrank.server.RankingResult;
import dev.pepsi.questrank.server.RankingService;
import dev.pepsi.questrank.server.ServiceSnapshot;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Per-server-process outbound sync state machine: owns each player's
 * request/subscribe state, per-player rate limiting, subscriber-gated
 * fresh-snapshot pushes, and the count mirroring that tells
 * {@link RankingService} how many players are subscribed.
 *
 * <p>Pure decision-and-state layer over a {@link RankingService} it is
 * constructed with — it never touches the event bus or networking
 * registration, and never sends a packet itself: everything outbound goes
 * through the {@link SyncTransport} handed in. Time is an injected
 * {@link TimeSource}; every limit is a named constant here rather than a
 * config. Not thread-safe — it is expected to be invoked from a single
 * server-thread context (packet handlers and server-tick events).
 *
 * <p>Rate-limited requests are silently dropped (no error response is sent
 * for them). Structurally invalid requests
 * ({@link RankingRequestPayload#isValid} false) are logged at debug level and
 * ignored.
 */
public final class ServerSyncService {

    /** Number of immediate requests accepted before rate limiting applies. */
    public static final int REQUEST_BURST = 3;

    /** Token bucket refill interval: one token per second. */
    public static final long REQUEST_REFILL_MILLIS = 1_000L;

    /** Coalesced: at most one push per 2 seconds per player. */
    public static final long PUSH_INTERVAL_MILLIS = 2_000L;

    /** Silent subscription expiry after this much inactivity. */
    public static final long SUBSCRIPTION_INACTIVITY_MILLIS = 120_000L;

    private static final Logger LOGGER = LoggerFactory.getLogger("QuestRankSync");

    private final RankingService service;
    private final SyncTransport transport;
    private final TimeSource time;
    private final Map<UUID, PlayerState> players = new HashMap<>();
    private ServiceSnapshot latest;
    private int subscribers;
    private long diagDirectSnapshots;
    private long diagUnchanged;
    private long diagErrors;
    private long diagPushesSent;

    public ServerSyncService(RankingService service, SyncTransport transport, TimeSource time) {
        this.service = Objects.requireNonNull(service, "service");
        this.transport = Objects.requireNonNull(transport, "transport");
        this.time = Objects.requireNonNull(time, "time");
        // Installing the listener replaces whatever was set before; the count is reset to zero
        // because this instance starts with no subscribers.
        service.setSnapshotListener(this::onSnapshotPublished);
        service.setSubscriberCount(0);
    }

    /**
     * Logs the diagnostic summary, unhooks this instance's listener from
     * {@link #service} and resets all sync state.
     */
    public void detach() {
        RankingDiagnostics.logSummary(
                RankingDiagnostics.syncSummaryLine(
                        latest == null ? -1L : latest.epoch(), latest == null ? -1L : latest.rev(),
                        diagDirectSnapshots, diagUnchanged, diagErrors, diagPushesSent, subscribers));
        // A no-op listener is installed instead of clearing it, so a later publish from the
        // service cannot reach this detached instance.
        service.setSnapshotListener(snapshot -> {});
        service.setSubscriberCount(0);
        players.clear();
        subscribers = 0;
        latest = null;
        // Diagnostic counters are scoped to one attachment, like every other
        // field in this class.
        diagDirectSnapshots = 0L;
        diagUnchanged = 0L;
        diagErrors = 0L;
        diagPushesSent = 0L;
    }

    /** Number of players currently subscribed; mirrored into the service. */
    int subscriberCount() {
        return subscribers;
    }

    /** Drops all sync state for {@code playerId} (called on logout). */
    public void onPlayerLogout(UUID playerId) {
        PlayerState state = players.remove(playerId);
        if (state != null && state.subscribed) {
            subscribers = Math.max(0, subscribers - 1);
            service.setSubscriberCount(subscribers);
            LOGGER.info("QuestRank sync: subscriber left (subscribers={})", subscribers);
        }
    }

    /**
     * Handles one {@link RankingRequestPayload} from {@code playerId}.
     * Structurally invalid payloads ({@link RankingRequestPayload#isValid}
     * false) are logged and ignored, not processed.
     */
    public void handleRequest(UUID playerId, RankingRequestPayload request) {
        if (!request.isValid()) {
            LOGGER.debug("QuestRank sync: structurally invalid request ignored");
            return;
        }
        PlayerState state = state(playerId);
        long now = time.nowMillis();
        // Activity is recorded before the rate check, so even dropped requests keep a subscription
        // alive.
        state.lastActivityMillis = now;
        if (!state.bucket.tryConsume(now)) {
            LOGGER.debug("QuestRank sync: request over rate limit silently dropped");
            return;
        }
        boolean diag = RankingDiagnostics.enabled();
        long sendStart;
        // requestInFlight exists so synchronous listener callbacks fired
        // *during* requestState below do not push the result of this same
        // request before it has been handed back to this method for a direct
        // reply.
        state.requestInFlight = true;
        RankingResult result;
        try {
            result = service.requestState(request.knownEpochOrNull(), request.knownRev());
        } finally {
            state.requestInFlight = false;
        }
        if (result instanceof RankingResult.Unchanged) {
            diagUnchanged++;
            sendStart = diag ? System.nanoTime() : 0L;
            transport.send(playerId,
                    new RankingUnchangedPayload(request.requestId(), request.knownEpoch(), request.knownRev()));
            if (diag) RankingDiagnostics.directResponse(request.requestId(),
                    request.knownEpoch(), request.knownRev(), "unchanged", System.nanoTime() - sendStart);
        } else if (result instanceof RankingResult.Snapshot snapshotResult) {
            RankingSnapshotPayload payload = toPayload(request.requestId(), snapshotResult.snapshot());
            // A direct snapshot also counts as sent, so a later push of the same epoch and
            // revision is recognised as not newer and skipped.
            state.lastSentEpoch = payload.epoch();
            state.lastSentRev = payload.rev();
            diagDirectSnapshots++;
            sendStart = diag ? System.nanoTime() : 0L;
            transport.send(playerId, payload);
            if (diag) RankingDiagnostics.directResponse(request.requestId(),
                    payload.epoch(), payload.rev(), "snapshot", System.nanoTime() - sendStart);
        } else if (result instanceof RankingResult.Error error) {
            diagErrors++;
            sendStart = diag ? System.nanoTime() : 0L;
            transport.send(playerId, new RankingErrorPayload(request.requestId(), codeFor(error.kind())));
            if (diag) RankingDiagnostics.directResponse(request.requestId(),
                    -1L, -1L, "error", System.nanoTime() - sendStart);
        }
    }

    /** Applies a {@link RankingSubscribePayload} for {@code playerId} (idempotent). */
    public void handleSubscribe(UUID playerId, RankingSubscribePayload payload) {
        PlayerState state = state(playerId);
        state.lastActivityMillis = time.nowMillis();
        // Repeating the current state is a no-op, which keeps the subscriber count from drifting
        // on duplicate packets.
        if (payload.subscribed() == state.subscribed) {
            return;
        }
        state.subscribed = payload.subscribed();
        if (state.subscribed) {
            subscribers++;
        } else {
            subscribers = Math.max(0, subscribers - 1);
            // Unsubscribing cancels any deferred push; lastSent values are kept, so a later direct
            // reply can still compare against them.
            state.pushPending = false;
        }
        service.setSubscriberCount(subscribers);
        LOGGER.info("QuestRank sync: subscription {} (subscribers={})", state.subscribed ? "on" : "off", subscribers);
    }

    /**
     * Periodic bookkeeping, driven once per server tick: silently expires
     * subscriptions inactive longer than
     * {@link #SUBSCRIPTION_INACTIVITY_MILLIS}, then flushes any push that
     * was coalesced-and-deferred when its cooldown expires.
     */
    public void onTick() {
        long now = time.nowMillis();
        for (Map.Entry<UUID, PlayerState> entry : players.entrySet()) {
            PlayerState state = entry.getValue();
            // For example, with the last activity at 0 ms, expiry happens on the first tick at
            // 120000 ms or later; the player entry itself stays in the map until logout.
            if (state.subscribed && now - state.lastActivityMillis >= SUBSCRIPTION_INACTIVITY_MILLIS) {
                state.subscribed = false;
                state.pushPending = false;
                subscribers = Math.max(0, subscribers - 1);
                service.setSubscriberCount(subscribers);
                LOGGER.info("QuestRank sync: subscription expired by inactivity (subscribers={})", subscribers);
            }
            if (state.pushPending) {
                // Sends only when the push is both newer and out of cooldown; if it is newer but
                // still cooling down, the flag stays set for a later tick.
                if (latest != null && isNewer(latest, state)
                        && now - state.lastPushMillis >= PUSH_INTERVAL_MILLIS) {
                    sendPush(entry.getKey(), state, latest, now);
                } else if (latest == null || !isNewer(latest, state)) {
                    // Whatever was pending is no longer newer than what this
                    // player already has -- cancelling instead of sending
                    // avoids a redundant packet.
                    state.pushPending = false;
                }
            }
        }
    }

    private void onSnapshotPublished(ServiceSnapshot snapshot) {
        latest = snapshot;
        long now = time.nowMillis();
        for (Map.Entry<UUID, PlayerState> entry : players.entrySet()) {
            PlayerState state = entry.getValue();
            // Players with a request in progress are skipped; the direct reply records what they
            // received instead.
            if (!state.subscribed || state.requestInFlight || !isNewer(snapshot, state)) {
                continue;
            }
            // With the last push at 1000 ms, a publish at 2500 ms is deferred and the tick at 3000
            // ms or later sends the newest snapshot.
            if (now - state.lastPushMillis >= PUSH_INTERVAL_MILLIS) {
                sendPush(entry.getKey(), state, snapshot, now);
            } else {
                // Coalesced: at most one push per PUSH_INTERVAL_MILLIS per
                // player — the latest revision simply replaces this pending
                // flag, never stacking pushes for intermediate revisions.
                state.pushPending = true;
            }
        }
    }

    private void sendPush(UUID playerId, PlayerState state, ServiceSnapshot snapshot, long now) {
        // Request id 0 marks an unsolicited push, as opposed to the id echoed back in direct
        // replies.
        RankingSnapshotPayload payload = toPayload(0L, snapshot);
        boolean diag = RankingDiagnostics.enabled();
        long sendStart = diag ? System.nanoTime() : 0L;
        diagPushesSent++;
        transport.send(playerId, payload);
        state.lastPushMillis = now;
        state.lastSentEpoch = payload.epoch();
        state.lastSentRev = payload.rev();
        state.pushPending = false;
        if (diag) {
            RankingDiagnostics.push(playerId, payload.epoch(), payload.rev(),
                    payload.participantCount(), System.nanoTime() - sendStart);
        }
        LOGGER.debug("QuestRank sync: push epoch={} rev={}", payload.epoch(), payload.rev());
    }

    private static RankingSnapshotPayload toPayload(long requestId, ServiceSnapshot snapshot) {
        return RankingSnapshotPayload.of(requestId, snapshot.epoch(), snapshot.rev(), snapshot.catalogRevision(),
                snapshot.ranking());
    }

    private static boolean isNewer(ServiceSnapshot snapshot, PlayerState state) {
        // Any change of epoch counts as newer, even a lower one; within the same epoch only a
        // higher revision does.
        return state.lastSentEpoch == null
                || snapshot.epoch() != state.lastSentEpoch
                || snapshot.rev() > state.lastSentRev;
    }

    private static int codeFor(RankingResult.ErrorKind kind) {
        // The switch has no default, so adding an ErrorKind constant breaks compilation until a
        // wire code is assigned here.
        return switch (kind) {
            case CATALOG_UNAVAILABLE -> RankingErrorPayload.CODE_CATALOG_UNAVAILABLE;
            case PARTICIPANTS_UNAVAILABLE -> RankingErrorPayload.CODE_PARTICIPANTS_UNAVAILABLE;
        };
    }

    private PlayerState state(UUID playerId) {
        // The state is created on first contact with full tokens, so a new player can make
        // REQUEST_BURST requests at once.
        return players.computeIfAbsent(playerId, id -> new PlayerState(time.nowMillis()));
    }

    /** Current values of the diagnostic counters. */
    DiagnosticCounters diagnosticCounters() {
        return new DiagnosticCounters(diagDirectSnapshots, diagUnchanged, diagErrors, diagPushesSent);
    }

    String diagnosticSummaryLine() {
        return RankingDiagnostics.syncSummaryLine(
                latest == null ? -1L : latest.epoch(), latest == null ? -1L : latest.rev(),
                diagDirectSnapshots, diagUnchanged, diagErrors, diagPushesSent, subscribers);
    }

    record DiagnosticCounters(long directSnapshots, long unchanged, long errors, long pushesSent) {}

    private static final class PlayerState {

        private final TokenBucket bucket;
        private boolean subscribed;
        private boolean requestInFlight;
        private long lastActivityMillis;
        private long lastPushMillis;
        private boolean pushPending;
        private Long lastSentEpoch;
        private long lastSentRev;

        private PlayerState(long nowMillis) {
            this.bucket = new TokenBucket(REQUEST_BURST, REQUEST_REFILL_MILLIS, nowMillis);
            this.lastActivityMillis = nowMillis;
            // No push has been sent to this player yet, so the first one is
            // never rate limited: lastPushMillis is backdated by the full
            // interval.
            this.lastPushMillis = nowMillis - PUSH_INTERVAL_MILLIS;
        }
    }
}
