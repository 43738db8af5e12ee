/*
 * Unit tests for `ClientRankingSession` with a fake transport that records every send as a string
 * and a clock read from the field `now`. Each test drives connect, open, refresh and tick calls,
 * feeds server replies by request id, epoch and revision, and then checks both what was sent and
 * the resulting view. They pin down three things: which replies are adopted, ignored or
 * invalidate, how recovery is throttled and escalates to an error, and when the subscription is
 * renewed.
 */
package dev.pepsi.questrank.client.net;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.pepsi.questrank.client.net.ClientRankingSession.SnapshotOutcome;
import dev.pepsi.questrank.net.RankingErrorPayload;
import dev.pepsi.questrank.net.RankingSnapshotPayload;
import dev.pepsi.questrank.net.RankingUnchangedPayload;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClientRankingSessionTest {
    /**
     * Sends are logged in order; `drain()` hands them out and resets the log so each assertion
     * sees only new traffic.
     */
    private final List<String> sent = new ArrayList<>();
    /**
     * Fake milliseconds, starting at 0, moved by hand to cross the throttle, expiry and keep-alive
     * thresholds.
     */
    private long now;
    private final ClientRankingSession session = newSession(new RequestIdGenerator());

    private ClientRankingSession newSession(RequestIdGenerator ids) {
        return new ClientRankingSession(new ClientTransport() {
            @Override
            public void sendRequest(long requestId, Long knownEpoch, long knownRev) {
                sent.add("request " + requestId + " " + knownEpoch + " " + knownRev);
            }

            @Override
            public void sendSubscribe(boolean subscribed) {
                sent.add("subscribe " + subscribed);
            }
        }, () -> now, ids);
    }

    /**
     * Arguments after the revision are fixed; none of these tests looks at them.
     */
    private static RankingSnapshotPayload snapshot(long requestId, long epoch, long rev) {
        return new RankingSnapshotPayload(requestId, epoch, rev, 1, 0, 0, false, List.of());
    }

    private List<String> drain() {
        List<String> copy = List.copyOf(sent);
        sent.clear();
        return copy;
    }

    /**
     * Leaves the session adopted at epoch 7, revision 3, with request id 1 used and the log empty.
     */
    private void connectAndAdopt() {
        session.onConnect();
        session.open();
        session.onSnapshot(snapshot(1, 7, 3));
        drain();
    }

    @Test
    void openAdoptsTheRepliedSnapshotAndRefreshConfirmsWithUnchanged() {
        session.onConnect();
        session.open();
        // Nothing is known yet, so the first request carries a null epoch and revision 0; the
        // subscription follows it.
        assertEquals(List.of("request 1 null 0", "subscribe true"), drain());
        assertTrue(session.view().loading());
        assertEquals(SnapshotOutcome.APPLIED, session.onSnapshot(snapshot(1, 7, 3)));
        assertTrue(session.view().sessionValid());

        // An unrequested push of another epoch is dropped and leaves the data marked stale.
        assertEquals(SnapshotOutcome.DISCARDED_FOREIGN_EPOCH, session.onSnapshot(snapshot(0, 8, 1)));
        assertFalse(session.view().sessionValid());
        assertTrue(session.view().possiblyStale());

        session.refresh();
        // The refresh takes the next id, 2, and reports the state it still holds, epoch 7 and
        // revision 3, even though the session was marked invalid.
        assertEquals(List.of("request 2 7 3"), drain());
        session.onUnchanged(new RankingUnchangedPayload(2, 7, 3));
        assertTrue(session.view().sessionValid());
        assertFalse(session.view().possiblyStale());
        assertEquals(3, session.view().knownRev());
    }

    @Test
    void snapshotsAndUnchangedOnlyMoveTheSessionForward() {
        // Per the later comment, the generator made with 3 allows ids 1 to 3 only.
        ClientRankingSession session = newSession(new RequestIdGenerator(3));
        session.onConnect();
        // A push that arrives before anything was opened or adopted has no epoch to compare
        // against and is dropped.
        assertEquals(SnapshotOutcome.DISCARDED_UNKNOWN_EPOCH, session.onSnapshot(snapshot(0, 7, 1)));
        session.open();
        session.onSnapshot(snapshot(1, 7, 3));
        RankingSnapshotPayload adopted = session.view().data();

        // Pushes in the adopted epoch are applied only above the known revision: 2 is below 3 and
        // leaves the same data object, while 4 replaces it.
        assertEquals(SnapshotOutcome.IGNORED_REVISION, session.onSnapshot(snapshot(0, 7, 2)));
        assertSame(adopted, session.view().data());
        assertEquals(SnapshotOutcome.APPLIED, session.onSnapshot(snapshot(0, 7, 4)));
        assertEquals(4, session.view().knownRev());

        // An unchanged nobody asked for is ignored; one that names another revision invalidates, keeping epoch and rev.
        session.onUnchanged(new RankingUnchangedPayload(9, 7, 1));
        assertTrue(session.view().sessionValid());
        session.refresh();
        // The refresh used id 2. Its answer names revision 1 while the session holds 4, so the
        // session becomes invalid.
        session.onUnchanged(new RankingUnchangedPayload(2, 7, 1));
        assertFalse(session.view().sessionValid());
        assertEquals(7L, session.view().knownEpoch());
        assertEquals(4, session.view().knownRev());

        // A server error counts only for our own request.
        session.onError(new RankingErrorPayload(2, RankingErrorPayload.CODE_CATALOG_UNAVAILABLE));
        // Id 2 was already answered at the step before, so this error no longer matches an open
        // request.
        assertFalse(session.view().error());
        session.refresh();
        session.onError(new RankingErrorPayload(3, RankingErrorPayload.CODE_PARTICIPANTS_UNAVAILABLE));
        assertTrue(session.view().error());
        // Ids 1 to 3 were the whole id space: nothing more is sent.
        assertTrue(session.view().requestIdsExhausted());
        drain();
        // With all ids spent, a refresh sends nothing at all.
        session.refresh();
        assertEquals(List.of(), drain());
    }

    @Test
    void recoveryIsThrottledAndTwoExpiredRecoveriesRaiseTheError() {
        connectAndAdopt();
        session.refresh();
        drain();
        session.onUnchanged(new RankingUnchangedPayload(2, 7, 1));
        // The refresh was manual, so the first recovery goes out at once; its invalid answer waits out the throttle.
        session.onTick();
        assertEquals(List.of("request 3 7 3"), drain());
        session.onUnchanged(new RankingUnchangedPayload(3, 7, 1));
        now += ClientRankingSession.RECOVERY_THROTTLE_MILLIS - 1;
        session.onTick();
        assertEquals(List.of(), drain());
        now += 1;
        session.onTick();
        assertEquals(List.of("request 4 7 3"), drain());

        now += ClientRankingSession.REQUEST_ID_EXPIRY_MILLIS;
        session.onTick();
        assertFalse(session.view().error());
        assertEquals(List.of("request 5 7 3"), drain());
        now += ClientRankingSession.REQUEST_ID_EXPIRY_MILLIS;
        session.onTick();
        assertTrue(session.view().error());
        assertEquals(List.of("subscribe true"), drain());

        session.refresh();
        assertFalse(session.view().error());
        assertEquals(List.of("request 6 7 3"), drain());
    }

    @Test
    void keepAliveAndReconnectResubscribe() {
        connectAndAdopt();
        now += ClientRankingSession.KEEP_ALIVE_INTERVAL_MILLIS - 1;
        session.onTick();
        assertEquals(List.of(), drain());
        now += 1;
        session.onTick();
        assertEquals(List.of("subscribe true"), drain());

        session.onDisconnect();
        assertTrue(session.view().possiblyStale());
        session.onConnect();
        assertEquals(List.of("request 2 7 3", "subscribe true"), drain());
        session.close();
        assertEquals(List.of("subscribe false"), drain());
    }
}
