/*
 * Tests ServerSyncService with a recording transport and a clock the test moves by hand. The first
 * test covers ignored invalid requests, rate limiting and the payload that answers each outcome.
 * The second covers push spacing per player and subscriptions ending by inactivity or logout.
 */
package dev.pepsi.questrank.server.net;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.pepsi.questrank.net.RankingErrorPayload;
import dev.pepsi.questrank.net.RankingRequestPayload;
import dev.pepsi.questrank.net.RankingSnapshotPayload;
import dev.pepsi.questrank.net.RankingSubscribePayload;
import dev.pepsi.questrank.net.RankingUnchangedPayload;
import dev.pepsi.questrank.server.RankingService;
import dev.pepsi.questrank.server.ServiceFixture;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.junit.jupiter.api.Test;

class ServerSyncServiceTest {
    private static final UUID PLAYER = new UUID(7, 7);
    private final ServiceFixture fixture = new ServiceFixture();
    private final List<String> sent = new ArrayList<>();
    private long now = 10_000;
    /**
     * The transport records each payload as a short string in send order. The clock lambda reads
     * now on each call, so the test steps time by assigning it.
     */
    private final ServerSyncService sync = new ServerSyncService(fixture.service, new SyncTransport() {
        @Override
        public void send(UUID playerId, RankingSnapshotPayload payload) {
            sent.add("snapshot " + payload.requestId() + " rev " + payload.rev());
        }

        @Override
        public void send(UUID playerId, RankingUnchangedPayload payload) {
            sent.add("unchanged " + payload.requestId());
        }

        @Override
        public void send(UUID playerId, RankingErrorPayload payload) {
            sent.add("error " + payload.requestId() + " code " + payload.code());
        }
    }, () -> now);

    private void request(long requestId, Long knownEpoch, long knownRev) {
        sync.handleRequest(PLAYER, RankingRequestPayload.of(requestId, knownEpoch, knownRev));
    }

    private List<String> drain() {
        List<String> copy = List.copyOf(sent);
        sent.clear();
        return copy;
    }

    @Test
    void requestsAreRateLimitedAnsweredWithTheirKindAndInvalidOnesIgnored() {
        fixture.catalog = Optional.empty();
        request(1, null, 0);
        fixture.catalog = new ServiceFixture().catalog;
        // Request id 0 and revision -1 get no answer at all, not even an error.
        request(0, null, 0);
        request(2, null, -1);
        request(2, null, 0);
        request(3, 5L, 1);
        // Request 4 gets no answer, because by this point the rate limit is spent.
        request(4, 5L, 1);
        // Error code 0 answers the unavailable catalog, and code 1 below answers unavailable
        // participants.
        assertEquals(List.of("error 1 code 0", "snapshot 2 rev 1", "unchanged 3"), drain());

        // One refill interval allows exactly one more answer: request 5 is answered and request 6
        // dropped.
        now += ServerSyncService.REQUEST_REFILL_MILLIS;
        fixture.participants = Optional.empty();
        // These ticks let the participant memo expire, so the empty participants are actually
        // read.
        fixture.tick(RankingService.DISPLAY_MEMO_TICKS);
        request(5, 5L, 1);
        request(6, 5L, 1);
        assertEquals(List.of("error 5 code 1"), drain());
    }

    @Test
    void pushesAreCoalescedPerPlayerAndSubscriptionsEndByInactivityOrLogout() {
        request(1, null, 0);
        sync.handleSubscribe(PLAYER, new RankingSubscribePayload(true));
        assertEquals(1, sync.subscriberCount());
        drain();

        fixture.kaiCompleted(1L, 2L);
        fixture.service.onProgressChanged();
        fixture.tick(RankingService.EVENT_DEBOUNCE_TICKS);
        // Pushes carry request id 0. This first one is sent during the service's ticks, with no
        // sync.onTick call.
        assertEquals(List.of("snapshot 0 rev 2"), drain());

        now += 500;
        fixture.kaiCompleted(1L, 2L, 3L);
        fixture.service.onProgressChanged();
        fixture.tick(RankingService.EVENT_DEBOUNCE_TICKS);
        sync.onTick();
        // Only 500 ms after the last push, the new revision is held back.
        assertEquals(List.of(), drain());
        now += ServerSyncService.PUSH_INTERVAL_MILLIS - 500;
        sync.onTick();
        sync.onTick();
        // Once the push interval has passed since the last push, one tick sends the latest
        // revision and the next sends nothing more.
        assertEquals(List.of("snapshot 0 rev 3"), drain());

        sync.handleSubscribe(PLAYER, new RankingSubscribePayload(true));
        // Subscribing again restarts the inactivity clock. The subscription ends exactly when the
        // full inactivity span has passed.
        now += ServerSyncService.SUBSCRIPTION_INACTIVITY_MILLIS - 1;
        sync.onTick();
        assertEquals(1, sync.subscriberCount());
        now += 1;
        sync.onTick();
        assertEquals(0, sync.subscriberCount());

        sync.handleSubscribe(PLAYER, new RankingSubscribePayload(true));
        sync.handleSubscribe(PLAYER, new RankingSubscribePayload(true));
        // Subscribing twice still counts one subscriber, and logout removes it at once.
        assertEquals(1, sync.subscriberCount());
        sync.onPlayerLogout(PLAYER);
        assertEquals(0, sync.subscriberCount());
    }
}
